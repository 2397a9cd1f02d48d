/*
 * Loads an AppLovin interstitial through the ad service, by interstitial size when the zone is
 * empty and by zone id otherwise, and keeps the received ad. At show time it displays that ad in a
 * newly created AppLovinInterstitialAd, with this agent listening for display and clicks.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

class AppLovinInterstitialAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationAgent(), AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener {

    private var ad: AppLovinAd? = null

    override fun getVersionInfo(): String = AppLovinSdk.VERSION

    /**
     * Reports the loaded ad's id, or the zone while no ad is held.
     */
    override fun getCreativeIdentifier(): String = ad?.adIdNumber?.toString() ?: zone

    /**
     * Also false when adReceived delivered a null ad, because the ad field then stays null.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && ad != null

    override fun requestAd() {
        // Ask the SDK to load an ad
        if (zone.isEmpty()) {
            sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    override fun showAd() {
        // A new display object is built on each show with the current context. The ad comes only
        // from the last adReceived.
        AppLovinInterstitialAd.create(sdk, context).also {
            it.setAdClickListener(this)
            it.setAdDisplayListener(this)
            it.showAndRender(ad)
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        ad = null
    }

    // Ad load callback
    override fun adReceived(ad: AppLovinAd?) {
        this.ad = ad
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinUtils.reportError(this, errorCode)
    }

    // Ad display listener
    override fun adDisplayed(ad: AppLovinAd?) {
        onAdShown()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun adHidden(ad: AppLovinAd?) {
        onAdClosed()
    }
}
