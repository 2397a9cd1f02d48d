// Stand-in for the Pangle SDK rewarded video ad (not in the repository): a show reports shown,
// click, completion and close on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message);

        void onSkippedVideo();
    }

    private RewardAdInteractionListener listener;
    private boolean showDownLoadBar = true;

    TTRewardVideoAd() {
    }

    public void setShowDownLoadBar(boolean value) {
        showDownLoadBar = value;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener value) {
        listener = value;
    }

    /**
     * Fires every event at once and never calls onRewardVerify, which Pangle calls when the reward
     * is earned.
     */
    public void showRewardVideoAd(Activity activity) {
        TTAdSdk.post(() -> {
            listener.onAdShow();
            listener.onAdVideoBarClick();
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
