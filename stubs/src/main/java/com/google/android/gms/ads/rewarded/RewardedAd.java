// Stand-in for the Google Mobile Ads SDK rewarded ad (not in the repository): loads answer through
// the callback on the main looper, an empty ad unit is refused; shown once: shown, clicked, reward
// earned, dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public final class RewardedAd extends FullScreenAd {
    private RewardedAd(ResponseInfo responseInfo) {
        super(responseInfo);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        // Context and request are dropped here; the SDK's load uses both.
        load(adUnitId, "rewarded", error -> callback.onAdFailedToLoad(error), info -> callback.onAdLoaded(new RewardedAd(info)));
    }

    @Override
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        super.show(activity, rewardListener);
    }
}
