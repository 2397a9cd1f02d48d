// Stand-in for the AppLovin MAX full-screen ads (not in the repository): loads answered through the
// listener on the main looper; a show of the ready ad reports its display, a click and its end, a
// show before the load reports a display failure.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

abstract class MaxFullscreenAd<L extends MaxAdListener> {
    private final String adUnitId;
    L listener;
    MaxAd ad;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxLoads.load(adUnitId, listener, loaded -> ad = loaded);
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        // Each show of a loaded ad reports a click, unlike MAX, which reports one only when the
        // user taps the ad.
        MaxLoads.post(() -> {
            if (shown == null) {
                listener.onAdDisplayFailed(null, new MaxError(MaxErrorCode.UNSPECIFIED, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(shown);
            listener.onAdClicked(shown);
            reward(shown);
            listener.onAdHidden(shown);
        });
    }

    void reward(MaxAd shown) {
    }
}
