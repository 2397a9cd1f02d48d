/*
 * Loads and shows IronSource rewarded video through the manual-load listener, with all callbacks,
 * including the reward, handled by the shared full-screen base.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource

class RewardedVideoAgent : IronSourceFullScreenAgent() {

    override fun requestAd() {
        setAdInfo(null)
        IronSource.setLevelPlayRewardedVideoManualListener(this)
        IronSource.loadRewardedVideo()
    }

    override fun showAd() {
        // Availability is checked at show time. If no ad is available, the show fails without
        // calling the SDK, and no impression listener is added.
        if (IronSource.isRewardedVideoAvailable()) {
            (context as? Activity)?.let {
                ContextProvider.getInstance().updateActivity(it)
            }
            IronSource.addImpressionDataListener(this)
            IronSource.showRewardedVideo()
        } else showFailed("Ad not ready")
    }
}
