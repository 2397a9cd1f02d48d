/*
 * Loads and shows an IronSource interstitial via the full-screen agent base, which registers
 * itself as the LevelPlay listener; showing reports failure when no ad is ready.
 */
package com.cleversolutions.adapters.ironsource;

import android.app.Activity;
import android.content.Context;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.IronSource;

public final class IronSourceInterstitialAgent extends IronSourceFullScreenAgent {
    @Override
    protected void requestAd() {
        setAdInfo(null);
        // Set on every request so load callbacks reach this agent.
        IronSource.setLevelPlayInterstitialListener(this);
        IronSource.loadInterstitial();
    }

    @Override
    protected void showAd() {
        if (IronSource.isInterstitialReady())  {
            Context activityOrCtx = getContext();
            // A non-Activity context yields null; the show still proceeds.
            Activity activity = activityOrCtx instanceof Activity ?
                    (Activity) activityOrCtx : null;

            if (activity != null) {
                ContextProvider.getInstance().updateActivity(activity);
            }
            IronSource.showInterstitial();
        } else {
            showFailed("Ad not ready");
        }
    }
}
