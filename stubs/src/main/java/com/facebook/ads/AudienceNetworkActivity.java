// Stand-in for the Facebook Audience Network SDK 6.11 full-screen ad activity (not in the repository).
package com.facebook.ads;

import android.app.Activity;

/**
 * This activity is empty, unlike the SDK activity that shows full-screen ads.
 */
public class AudienceNetworkActivity extends Activity {
}
