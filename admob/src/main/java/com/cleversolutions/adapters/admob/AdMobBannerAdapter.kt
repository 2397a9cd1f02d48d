/*
 * Wraps an AdMob AdView as a mediation banner agent. requestAd builds the view once and reuses it,
 * sets the refresh mode and asks for main-thread work, and onRequestMainThread attaches an
 * AdListener that turns SDK events into agent calls and starts the load. A failed load or
 * disposeAd destroys the view on the main thread and nulls adView, so the next requestAd builds a
 * fresh view with the current size.
 */
package com.cleversolutions.adapters.admob

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import androidx.annotation.MainThread
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

internal class AdMobBannerAdapter(
    private val adUnitId: String,
    private val adRequestBuilder: AdRequest.Builder,
    private val isManualRefresh: Boolean
) : MediationBannerAgent(isManualRefresh) {

    var adView: AdView? = null

    /**
     * The three fixed sizes map one to one, adaptive sizes get an anchored adaptive size for the
     * given width, and any other size falls back to BANNER.
     */
    private fun resolveAdSize(size: com.cleversolutions.ads.AdSize, service: ContextService): AdSize {
        when {
            size == com.cleversolutions.ads.AdSize.BANNER -> return AdSize.BANNER
            size == com.cleversolutions.ads.AdSize.LEADERBOARD -> return AdSize.LEADERBOARD
            size == com.cleversolutions.ads.AdSize.MEDIUM_RECTANGLE -> return AdSize.MEDIUM_RECTANGLE
            size.isAdaptive -> return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                service.context,
                size.width
            )
            else -> return AdSize.BANNER
        }
    }

    /**
     * Runs on the main thread: attaches the listener and starts loading the banner.
     */
    @SuppressLint("MissingPermission")
    @MainThread
    override fun onRequestMainThread() {
        // adView must already have been set by requestAd; otherwise the non-null assertion throws.
        val loadingView = adView!!.also {
            it.visibility = View.VISIBLE
            // If the system does not let the view become visible, loading is aborted with an
            // Error.
            if (it.visibility != View.VISIBLE) throw Error("Ad blocked by OS")
            it.pause()
            it.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // A load reported by AdMob still goes through checkMediationAdapter, which may
                    // turn it into a failure.
                    checkMediationAdapter(it.responseInfo)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    reportLoadError(error)
                }

                override fun onAdOpened() {
                    onAdShown()
                }

                override fun onAdClicked() {
                    this@AdMobBannerAdapter.onAdClicked()
                }

                override fun onAdClosed() {
                    this@AdMobBannerAdapter.onAdClosed()
                }
            }
        }
        loadingView.loadAd(adRequestBuilder.build())
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(adView)
        adView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AdView) target.destroy()
    }

    override fun onAdFailedToLoad(message: String?, failureInterval: Float) {
        // The view is destroyed before the base class handles the failure, so the next request
        // starts with a new view.
        destroyMainThread(adView)
        adView = null
        super.onAdFailedToLoad(message, failureInterval)
    }

    override fun resume() {
        super.resume()
        adView?.resume()
    }

    /**
     * The view is paused before the base class, the reverse of resume, where the base class runs
     * first.
     */
    override fun pause() {
        adView?.pause()
        super.pause()
    }

    override fun getCreativeIdentifier(): String? {
        return adView?.responseInfo?.responseId
    }

    override fun requestAd() {
        // The view is created only while adView is null; later requests reuse it with its original
        // size and unit id.
        if (adView == null) {
            destroyMainThread(adView)
            AdView(contextService.context).also {
                adView = it
                it.setBackgroundColor(Color.TRANSPARENT)
                it.setAdSize(resolveAdSize(size, contextService))
                it.adUnitId = adUnitId
            }
        }

        if (!isManualRefresh) {
            // With automatic refresh the banner is refreshable when overpriced or when the
            // configured interval is under 30, e.g. an interval of 20 makes it refreshable even
            // when not overpriced.
            val refreshable = isOverpriced() || adSettings.bannerRefreshInterval < 30
            setRefreshable(refreshable)
        }

        requestMainThread()
    }

    /**
     * Retrieve plugin version for health check and troubleshoot.
     */
    override fun getVersionInfo(): String = "21.0.0"

    override fun getView(): View? = adView
}
