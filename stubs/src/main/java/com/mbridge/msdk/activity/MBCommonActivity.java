// Stand-in for the Mintegral SDK 16.2 full-screen activity (not in the repository).
package com.mbridge.msdk.activity;

import android.app.Activity;

public class MBCommonActivity extends Activity {
}
