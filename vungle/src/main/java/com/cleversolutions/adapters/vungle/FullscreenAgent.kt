/*
 * Drives one Vungle interstitial or rewarded placement through the SDK's static load and play
 * calls. requestAd reports loaded at once when the SDK can already play the placement; otherwise
 * it loads with this agent as the callback. showAd plays the ad with the configured mute setting.
 * Callbacks for this placement map start to shown, reward to completed, and the single-argument
 * end to closed.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.MediationAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

internal class FullscreenAgent internal constructor(
    private val placement: String,
    private val adMarkup: String?
) : MediationAgent(), LoadAdCallback, PlayAdCallback {

    override fun getVersionInfo(): String =
        "6.10.5"

    override fun requestAd() {
        if (Vungle.canPlayAd(placement, adMarkup))
            onAdLoaded()
        else
            Vungle.loadAd(placement, adMarkup, AdConfig(), this)
    }

    /**
     * The base state and the SDK must both agree, so an ad the SDK can no longer play is not
     * reported as ready.
     */
    override fun isAdReady(): Boolean {
        return super.isAdReady() && Vungle.canPlayAd(placement, adMarkup)
    }

    override fun showAd() {
        val adConfig = AdConfig()
        adConfig.setMuted(adSettings.mutedAdSounds)
        Vungle.playAd(placement, adMarkup, adConfig, this)
    }

    override fun onAdLoad(placementId: String?) {
        if (placementId == placement) {
            onAdLoaded()
        }
    }

    override fun onAdLeftApplication(placementId: String?) {
        // Not Use
    }

    override fun onAdClick(placementId: String?) {
        if (placementId == placement) {
            onAdClicked()
        }
    }

    override fun onAdRewarded(placementId: String?) {
        if (placementId == placement) {
            onAdCompleted()
        }
    }

    override fun onAdStart(placementId: String?) {
        if (placementId == placement) {
            onAdShown()
        }
    }

    override fun onAdEnd(placementId: String?, completed: Boolean, isCTAClicked: Boolean) {
        // Not Use
    }

    /**
     * Only this overload reports closing, and the three-argument overload is left empty.
     */
    override fun onAdEnd(placementId: String?) {
        if (placementId == placement) {
            onAdClosed()
        }
    }

    override fun creativeId(creativeId: String?) {
        // Not Use
    }

    override fun onError(placementId: String?, exception: VungleException?) {
        if (placementId == placement) {
            if (exception == null) {
                onAdFailedToLoad("Unknown error")
                return
            }
            // Uses the same mapping as the banner agents: 13 and 1 fail with fixed messages, 8 is
            // only logged, and other codes fail with the SDK message.
            when (exception.exceptionCode) {
                13 -> onAdFailedToLoad("Placement not found", 500f)
                1 -> onAdFailedToLoad("No Fill")
                8 -> log(exception.localizedMessage!!)
                else -> onAdFailedToLoad(exception.localizedMessage)
            }
        }
    }

    override fun onAdViewed(placementId: String?) {
        // Not Use
    }
}
