// Stand-in for one of the MobFox SDK's own activities (not in the repository).
package com.mobfox.android.core;

import android.app.Activity;

public class CoreActivity extends Activity {
}
