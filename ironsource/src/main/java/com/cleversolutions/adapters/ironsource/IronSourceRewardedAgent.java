/*
 * Loads and shows an IronSource rewarded video via the full-screen agent base, registered as the
 * manual LevelPlay listener; showing reports failure when no video is available.
 */
package com.cleversolutions.adapters.ironsource;

import android.app.Activity;
import android.content.Context;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.IronSource;

public final class IronSourceRewardedAgent extends IronSourceFullScreenAgent {
    @Override
    protected void requestAd() {
        setAdInfo(null);
        // Registered on each request so this agent receives the load callbacks.
        IronSource.setLevelPlayRewardedVideoManualListener(this);
        IronSource.loadRewardedVideo();
    }

    @Override
    protected void showAd() {
        if (IronSource.isRewardedVideoAvailable())  {
            Context activityOrCtx = getContext();
            // Only an Activity is passed to the context provider before showing.
            Activity activity = activityOrCtx instanceof Activity ?
                    (Activity) activityOrCtx : null;

            if (activity != null) {
                ContextProvider.getInstance().updateActivity(activity);
            }
            IronSource.showRewardedVideo();
        } else {
            showFailed("Ad not ready");
        }
    }
}
