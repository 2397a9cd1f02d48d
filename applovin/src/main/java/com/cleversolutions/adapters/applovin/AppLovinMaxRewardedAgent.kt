/*
 * Loads MAX rewarded ads through MaxRewardedAd.getInstance for the unit, using the shared
 * fullscreen callbacks plus the reward callback. Ads are shown only once ready.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class AppLovinMaxRewardedAgent(unit: AppLovinBiddingUnit)
    : AppLovinMaxFullscreenAgent(unit), MaxRewardedAdListener {

    private var rewardedAd: MaxRewardedAd? = null

    override fun isAdCached(): Boolean = super.isAdCached() && rewardedAd != null

    override fun requestAd() {
        // Create and load an ad instance
        MaxRewardedAd.getInstance(
            unit.unitId,        // Max ad unit ID
            unit.sdk,           // AppLovin SDK instance
            findActivity()      // Activity instance
        ).also {
            it.setListener(this)
            rewardedAd = it
            unit.disableBannerRetries()
            it.loadAd()
        }
    }

    override fun showAd() {
        rewardedAd?.let {
            if (it.isReady) {
                // The ad's activity is updated to the current one right before showing, since the
                // instance was obtained with the activity found at request time.
                MaxRewardedAd.updateActivity(findActivity())
                it.showAd()
                return
            }
        }
        showFailed("Ad not ready")
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {
    }

    /**
     * Only the reward grant completes the ad; the video start and completion callbacks above are
     * ignored.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        onAdCompleted()
    }
}
