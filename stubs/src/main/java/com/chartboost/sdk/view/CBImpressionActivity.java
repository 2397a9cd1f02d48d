// Stand-in for the Chartboost 9 SDK activity that shows full-screen ads (not in the repository).
package com.chartboost.sdk.view;

import android.app.Activity;

/**
 * Empty here, so it displays nothing.
 */
public class CBImpressionActivity extends Activity {
}
