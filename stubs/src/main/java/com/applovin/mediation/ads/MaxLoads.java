// Stand-in for the AppLovin MAX loading shared by its ad objects (not in the repository): answers
// on the main looper with an ad of the demand set by serveDemand (until then AppLovin's own, whose
// price MAX does not disclose); an empty ad unit id is refused.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

import java.util.function.Consumer;

public final class MaxLoads {
    private static long lastCreative;
    private static String demandNetwork = "AppLovin";
    private static Double demandRevenue;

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
        // Every load with an ad unit id fills; MAX can also fail a load with no fill or a network
        // error.
        MaxAd ad = new MaxAd(demandNetwork, demandRevenue == null ? 0.0 : demandRevenue, adUnitId + "-" + (++lastCreative));
        post(() -> {
            keep.accept(ad);
            listener.onAdLoaded(ad);
        });
    }

    // ---- Set by the tests and the example (not part of the SDK) ----

    /** The demand that fills the loads: the network's name and its revenue per impression (null: undisclosed). */
    public static void serveDemand(String network, Double revenue) {
        demandNetwork = network;
        demandRevenue = revenue;
    }
}
