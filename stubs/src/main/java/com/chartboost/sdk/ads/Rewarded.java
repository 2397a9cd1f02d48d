// Stand-in for the Chartboost 9 SDK rewarded ad (not in the repository): the reward is earned at
// the end of the show, before the dismiss.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.RewardEvent;

public class Rewarded extends FullscreenAd {
    private final RewardedCallback callback;

    public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
        super(location, callback, mediation);
        this.callback = callback;
    }

    @Override
    void onShowEnded() {
        // Every show earns the reward here, even one cut short.
        callback.onRewardEarned(new RewardEvent(null, this));
    }
}
