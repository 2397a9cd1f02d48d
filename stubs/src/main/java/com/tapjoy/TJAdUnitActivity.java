// Stand-in for the Tapjoy SDK activity that shows the content (not in the repository).
package com.tapjoy;

import android.app.Activity;

public class TJAdUnitActivity extends Activity {
}
