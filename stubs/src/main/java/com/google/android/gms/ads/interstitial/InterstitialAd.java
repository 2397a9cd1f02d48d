// Stand-in for the Google Mobile Ads SDK interstitial ad (not in the repository): loads answer
// through the callback on the main looper, an empty ad unit is refused; shown once: shown, clicked,
// dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.ResponseInfo;

public final class InterstitialAd extends FullScreenAd {
    private InterstitialAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Context and request are not passed on, unlike the SDK, which loads with both.
        load(adUnitId, "interstitial", error -> callback.onAdFailedToLoad(error), info -> callback.onAdLoaded(new InterstitialAd(info)));
    }

    public void show(Activity activity) {
        show(activity, reward -> { });
    }
}
