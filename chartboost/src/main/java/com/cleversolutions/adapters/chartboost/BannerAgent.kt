/*
 * Loads a Chartboost banner sized from sizeId and exposes it as the view the framework places.
 * Showing is deferred: requestAd arms pendingShow, the next resume calls show and arms
 * pendingClear, and impressionComplete or disposeAd then clears the banner's cache once. The
 * creative identifier starts as the location and is replaced by the SDK ad id whenever a load or
 * impression supplies one.
 */
package com.cleversolutions.adapters.chartboost

import android.view.View
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.callbacks.BannerCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.cleversolutions.ads.mediation.MediationBannerAgent

internal class BannerAgent(
    private val location: String,
    private val mediation: Mediation
) : MediationBannerAgent(), BannerCallback {
    private var banner: Banner? = null
    private var pendingShow = false
    private var pendingClear = false
    /**
     * Starts as the location so an identifier is available before any SDK callback.
     */
    private var creativeIdentifier: String? = location

    // Size id 1 is a leaderboard, 2 is a medium rectangle, anything else a standard banner
    private fun bannerSize(): Banner.BannerSize {
        return when (sizeId) {
            1 -> Banner.BannerSize.LEADERBOARD
            2 -> Banner.BannerSize.MEDIUM
            else -> Banner.BannerSize.STANDARD
        }
    }

    override fun getCreativeIdentifier(): String? = creativeIdentifier

    override fun getVersionInfo(): String = Chartboost.getSDKVersion()

    override fun requestAd() {
        // Armed on every request so the next resume shows the new banner.
        pendingShow = true
        // Built with the application context rather than the agent's context.
        val banner = Banner(
            context.applicationContext,
            location,
            bannerSize(),
            this, mediation
        )

        setBanner(banner)
        if (banner.isCached) {
            onAdLoaded()
        } else {
            banner.cache()
        }
    }

    override fun resume() {
        super.resume()
        // The flags flip once per request, so repeated resume calls do not show the banner again.
        if (pendingShow) {
            pendingShow = false
            pendingClear = true
            getBanner()?.show()
        }
    }

    /**
     * Clears the cache only after resume has issued a show; otherwise it does nothing.
     */
    override fun impressionComplete() {
        if (pendingClear) {
            pendingClear = false
            getBanner()?.clearCache()
        }
    }

    override fun disposeAd() {
        // Destroys the view through the main-thread path, clears the cache if a show was issued,
        // then drops the reference.
        super.disposeAd()
        destroyMainThread(getBanner())
        impressionComplete()
        setBanner(null)
    }

    /**
     * Only Banner targets are detached; any other target goes only through the base handling.
     */
    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is Banner)
            target.detach()
    }

    override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
        creativeIdentifier = event.adID ?: location
        CacheErrors.handleLoadError(this, error)
    }

    override fun onAdRequestedToShow(event: ShowEvent) {
    }

    /**
     * Show errors are only logged as warnings here, whereas the full-screen agents report
     * showFailed.
     */
    override fun onAdShown(event: ShowEvent, error: ShowError?) {
        if (error != null)
            warning("Show failed: " + error.code.name)
    }

    override fun onAdClicked(event: ClickEvent, error: ClickError?) {
        if (error == null)
            onAdClicked()
        else
            warning("Ad Click failed: " + error.code.name)
    }

    /**
     * Only updates the identifier; unlike AdAgent, no onAdShown is sent here.
     */
    override fun onImpressionRecorded(event: ImpressionEvent) {
        creativeIdentifier = event.adID ?: location
    }

    override fun getView(): View? = getBanner()

    fun getBanner(): Banner? = this.banner

    fun setBanner(banner: Banner?) {
        this.banner = banner
    }
}
