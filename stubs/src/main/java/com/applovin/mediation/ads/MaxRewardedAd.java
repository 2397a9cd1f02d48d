// Stand-in for the AppLovin MAX rewarded ad (not in the repository): one instance per ad unit id,
// loads answered through the listener on the main looper; a show of the ready ad reports its
// display, a click, the reward and its end, a show before the load reports a display failure.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd<MaxRewardedAdListener> {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity current) {
        updateActivity(current);
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null) instances.put(adUnitId, instance = new MaxRewardedAd(adUnitId));
        return instance;
    }

    public static void updateActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static Activity getActivity() {
        return activity.get();
    }

    @Override
    void reward(MaxAd shown) {
        // The reward carries no label or amount here, unlike MAX's reward.
        listener.onUserRewarded(shown, new MaxReward());
    }

    /** Forgets the instances and the demand of an earlier run. */
    public static void reset() {
        instances.clear();
        MaxLoads.serveDemand("AppLovin", null);
    }
}
