/*
 * Base for full-screen Chartboost formats. A subclass supplies the ad object through createAd, and
 * this class caches, shows and disposes it while turning SDK callbacks into the framework's load,
 * show, click and close events. requestAd must run before showAd, and the single ad field it fills
 * is cleared by disposeAd.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.callbacks.DismissibleAdCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.cleversolutions.ads.mediation.MediationAgent

internal abstract class AdAgent : MediationAgent(), DismissibleAdCallback {
    private var ad: Ad? = null
    private var creativeIdentifier: String? = null

    override fun getCreativeIdentifier(): String? = creativeIdentifier

    override fun getVersionInfo(): String = Chartboost.getSDKVersion()

    protected abstract fun createAd(): Ad

    /**
     * Each request creates a new ad that replaces the held reference. An ad that is already cached
     * reports loaded at once, without another cache call.
     */
    override fun requestAd() {
        val ad = createAd()
        this.ad = ad
        if (ad.isCached) {
            onAdLoaded()
        } else {
            ad.cache()
        }
    }

    /**
     * Needs both the framework's own loaded state and a held ad object.
     */
    final override fun isAdCached(): Boolean {
        return super.isAdCached() && ad != null
    }

    final override fun showAd() {
        val ad = this.ad
        if (ad != null && ad.isCached)
            ad.show()
        else showFailed("Ad not ready")
    }

    final override fun disposeAd() {
        super.disposeAd()
        ad?.clearCache()
        ad = null
    }

    /**
     * Cache results go through CacheErrors, which calls onAdLoaded or onAdFailedToLoad on this
     * agent.
     */
    final override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        CacheErrors.handleLoadError(this, error)
    }

    final override fun onAdRequestedToShow(event: ShowEvent) {
    }

    final override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error != null)
            showFailed(error.code.name + ' ' + error.exception)
    }

    /**
     * The creative id prefers the SDK ad id and falls back to the ad's location. The impression,
     * not the show callback, reports the ad as shown.
     */
    final override fun onImpressionRecorded(event: ImpressionEvent) {
        creativeIdentifier = event.adID ?: event.ad.location
        onAdShown()
    }

    final override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        if (error == null) onAdClicked() else
            warning("Ad click failed: " + error.code.name)
    }

    final override fun onAdDismiss(event: DismissEvent) {
        onAdClosed()
    }
}
