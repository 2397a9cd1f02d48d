/*
 * Creates a new MaxInterstitialAd on each request and loads it with the shared fullscreen
 * callbacks. It shows the ad only when ready and destroys it on dispose.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.ads.MaxInterstitialAd

class AppLovinMaxInterstitialAgent(unit: AppLovinBiddingUnit)
    : AppLovinMaxFullscreenAgent(unit) {

    private var interstitialAd: MaxInterstitialAd? = null

    override fun isAdCached(): Boolean = super.isAdCached() && interstitialAd != null

    override fun requestAd() {
        // Create and load an ad instance
        MaxInterstitialAd(
            unit.unitId,        // Max ad unit ID
            unit.sdk,           // AppLovin SDK instance
            findActivity()      // Activity instance
        ).also {
            it.setListener(this)
            interstitialAd = it
            // The unit's banner retries are disabled before each load, as the banner and rewarded
            // agents also do.
            unit.disableBannerRetries()
            it.loadAd()
        }
    }

    override fun showAd() {
        interstitialAd?.let {
            if (it.isReady) {
                it.showAd()
                return
            }
        }
        showFailed("Ad not ready")
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitialAd?.destroy()
        interstitialAd = null
    }
}
