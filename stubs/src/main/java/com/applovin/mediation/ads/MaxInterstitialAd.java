// Stand-in for the AppLovin MAX interstitial (not in the repository): answers loads through the
// listener on the main looper; a show of the ready ad reports its display, a click and its end,
// a show before the load reports a display failure.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (destroyed) return;
        MaxLoads.load(adUnitId, listener, loaded -> ad = loaded);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        MaxLoads.post(() -> {
            if (shown == null) {
                listener.onAdDisplayFailed(null, new MaxError(MaxErrorCode.UNSPECIFIED, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(shown);
            listener.onAdClicked(shown);
            listener.onAdHidden(shown);
        });
    }

    public void destroy() {
        destroyed = true;
        ad = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
