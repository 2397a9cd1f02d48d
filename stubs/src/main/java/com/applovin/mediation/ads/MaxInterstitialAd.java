// Stand-in for the AppLovin MAX interstitial (not in the repository): answers loads through the
// listener on the main looper; a show of the ready ad reports its display, a click and its end,
// a show before the load reports a display failure.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends MaxFullscreenAd<MaxAdListener> {
    private boolean destroyed;

    /**
     * The SDK and the activity are ignored here.
     */
    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId);
    }

    @Override
    public void loadAd() {
        if (!destroyed) super.loadAd();
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }
}
