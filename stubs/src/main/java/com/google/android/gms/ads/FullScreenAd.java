// Stand-in for the Google Mobile Ads SDK full-screen ads (not in the repository): loads answer
// through the callback on the main looper, an empty ad unit is refused; shown once: shown, clicked,
// the reward listener told, dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public abstract class FullScreenAd {
    private static final Map<String, Integer> responses = new HashMap<>();
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    /**
     * Any non-empty ad unit loads here with no network request, unlike the SDK's interstitial and
     * rewarded ads, which can fail with no fill.
     */
    protected static void load(String adUnitId, String format, Consumer<LoadAdError> failed, Consumer<ResponseInfo> loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
                failed.accept(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty", "com.google.android.gms.ads"));
            else
                loaded.accept(new ResponseInfo(format + "-" + responses.merge(format, 1, Integer::sum), AdMobAdapter.class.getName()));
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback value) {
        fullScreenContentCallback = value;
    }

    protected void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (again) {
                if (callback != null)
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
                return;
            }
            if (callback != null) callback.onAdShowedFullScreenContent();
            // Every first show brings a click and a reward here with no user action, unlike the
            // SDK.
            if (callback != null) callback.onAdClicked();
            rewardListener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
