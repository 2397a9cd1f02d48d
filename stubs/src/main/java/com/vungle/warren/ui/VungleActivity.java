// Stand-in for the Vungle 6.10 SDK full-screen activity (not in the repository).
package com.vungle.warren.ui;

import android.app.Activity;

public class VungleActivity extends Activity {
}
