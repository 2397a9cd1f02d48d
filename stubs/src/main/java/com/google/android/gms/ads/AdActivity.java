// Stand-in for the Google Mobile Ads SDK ad activity (not in the repository).
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * This activity is empty, unlike the SDK activity that shows full-screen ads.
 */
public class AdActivity extends Activity {
}
