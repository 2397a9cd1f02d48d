// Stand-in for the AppLovin MAX loading shared by its ad objects (not in the repository): answers
// on the main looper with an ad of AppLovin's own demand, whose price MAX does not disclose; an
// empty ad unit id is refused.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

import java.util.function.Consumer;

final class MaxLoads {
    private static long lastCreative;

    private MaxLoads() {
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    static void load(String adUnitId, MaxAdListener listener, Consumer<MaxAd> keep) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            post(() -> listener.onAdLoadFailed(adUnitId, new MaxError(MaxErrorCode.UNSPECIFIED, "Ad unit id is empty")));
            return;
        }
        MaxAd ad = new MaxAd("AppLovin", 0.0, adUnitId + "-" + (++lastCreative));
        post(() -> {
            keep.accept(ad);
            listener.onAdLoaded(ad);
        });
    }
}
