// Stand-in for the Unity Ads SDK full screen activity (not in the repository).
package com.unity3d.services.ads.adunit;

import android.app.Activity;

public class AdUnitActivity extends Activity {
}
