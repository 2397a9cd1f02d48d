// Stand-in for the IronSource SDK 7.3 full-screen ad activity (not in the repository).
package com.ironsource.sdk.controller;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
