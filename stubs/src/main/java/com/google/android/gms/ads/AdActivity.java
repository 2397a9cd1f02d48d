// Stand-in for the Google Mobile Ads SDK activity that shows full-screen ads (not in the repository).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
