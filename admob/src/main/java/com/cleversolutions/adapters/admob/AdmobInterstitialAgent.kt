/*
 * Loads one AdMob interstitial per request and shows it at most once. requestAd builds a new
 * request from the shared builder on every call and keeps the loaded ad and its response id.
 * showAd takes the kept ad, clears the field and attaches AdMobAgentContentCallback, which
 * forwards the SDK's shown, clicked, dismissed and failed-to-show events to the agent. disposeAd
 * drops a loaded ad that was never shown.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdmobInterstitialAgent(
    private val adUnitId: String,
    private val adRequestBuilder: AdRequest.Builder
) : MediationAgent() {

    /**
     * Response id of the last loaded ad. Neither showAd nor disposeAd clears it, so after the show
     * it still names the creative that was shown.
     */
    private var creativeId: String? = null
    private var interstitialAd: InterstitialAd? = null

    override fun requestAd() {
        InterstitialAd.load(
            context,
            adUnitId,
            adRequestBuilder.build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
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
        // With no kept ad, because none has loaded or it was already shown, the show fails at once
        // and nothing below runs.
        val ad = interstitialAd ?: return showFailed("Ad is not ready")
        // Cleared before showing so the same ad is never shown twice.
        interstitialAd = null
        // The callback is attached before show so that every event of this showing reaches the
        // agent.
        ad.fullScreenContentCallback = AdMobAgentContentCallback(this)
        ad.show(findActivity())
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitialAd = null
    }

    override fun getCreativeIdentifier(): String? = creativeId

    override fun getVersionInfo(): String = "21.0.0"
}

/**
 * Forwards the SDK's full-screen events of an interstitial or rewarded ad to the agent.
 */
internal class AdMobAgentContentCallback(
    private val agent: MediationAgent
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        agent.onAdShown()
    }

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        agent.onAdClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        agent.showFailed(error.message)
    }
}
