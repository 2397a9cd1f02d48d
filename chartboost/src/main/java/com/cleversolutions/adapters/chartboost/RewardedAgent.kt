/*
 * Supplies AdAgent with a Chartboost rewarded ad for its location and adds one step: the SDK's
 * reward event marks the ad as completed.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.RewardEvent

internal class RewardedAgent(
    private val location: String,
    private val mediation: Mediation
) : AdAgent(), RewardedCallback {
    override fun createAd(): Ad {
        return Rewarded(location, this, mediation)
    }

    override fun onRewardEarned(event: RewardEvent) {
        onAdCompleted()
    }
}
