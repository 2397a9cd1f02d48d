/*
 * Loads one AdMob rewarded ad per request and shows it at most once, in the same way as the
 * interstitial agent. The loaded ad and its response id are kept, showAd clears the ad before
 * showing, and AdMobAgentContentCallback forwards the full-screen events. The reward callback
 * passed to show adds a completed event, which the tests expect between clicked and closed.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class AdmobRewardedAgent(
    private val adUnitId: String,
    private val adRequestBuilder: AdRequest.Builder
) : MediationAgent() {

    private var creativeId: String? = null
    private var rewardedAd: RewardedAd? = null

    override fun requestAd() {
        RewardedAd.load(
            context,
            adUnitId,
            adRequestBuilder.build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    creativeId = ad.responseInfo.responseId
                    // A response served through AEvent is reported as a failed load.
                    checkMediationAdapter(ad.responseInfo)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    reportLoadError(error)
                }
            })
    }

    override fun showAd() {
        // A second show after one load fails here, because the first show already cleared the
        // field.
        val ad = rewardedAd ?: return showFailed("Ad is not ready")
        // Cleared before showing so the same ad is never shown twice.
        rewardedAd = null
        ad.fullScreenContentCallback = AdMobAgentContentCallback(this)
        // The earned reward is reported as completed.
        ad.show(findActivity()) { onAdCompleted() }
    }

    override fun disposeAd() {
        super.disposeAd()
        rewardedAd = null
    }

    override fun getCreativeIdentifier(): String? = creativeId

    override fun getVersionInfo(): String = "21.0.0"
}
