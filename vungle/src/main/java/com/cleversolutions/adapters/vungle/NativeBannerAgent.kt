/*
 * Shows a Vungle medium rectangle as a native ad inside a container view. requestAd loads with a
 * muted MREC config. onAdLoad then fetches the native ad with the same config and checks that it
 * can render a view. It keeps the ad and creates the container before it reports loaded. The ad
 * view is rendered into the container on resume and removed on pause, and disposeAd passes the ad
 * to a main-thread destroy that calls finishDisplayingAd.
 */
package com.cleversolutions.adapters.vungle

import android.view.View
import android.widget.RelativeLayout
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleNativeAd
import com.vungle.warren.error.VungleException

internal class NativeBannerAgent(
    private val placement: String,
    private val adMarkup: String?
) : MediationBannerAgent(), LoadAdCallback, PlayAdCallback {

    /**
     * Null until a successful load. getView returns it, so no view is offered before then.
     */
    var container: RelativeLayout? = null
    private var nativeAd: VungleNativeAd? = null

    override fun getVersionInfo(): String =
        "6.10.5"

    override fun getView(): View? {
        return container
    }

    override fun requestAd() {
        Vungle.loadAd(placement, adMarkup, buildAdConfig(), this)
    }

    /**
     * Built fresh for both the load and the fetch, so both use the same muted MREC size.
     */
    private fun buildAdConfig() = AdConfig().apply {
        setMuted(true)
        setAdSize(AdConfig.AdSize.VUNGLE_MREC)
    }

    override fun resume() {
        super.resume()
        // Renders only after a successful load. Each resume renders and adds a view, and pause
        // removes all views, so one resume/pause pair adds and removes one view.
        container?.addView(nativeAd?.renderNativeView() ?: return)
    }

    override fun pause() {
        super.pause()
        // Clears the container even when nothing was added, which keeps it empty between a pause
        // and the next resume.
        container?.removeAllViews()
    }

    override fun onAdLoad(placementId: String?) {
        // Exceptions thrown while fetching or rendering the ad become a load failure that carries
        // the exception text.
        runCatching {
            if (placementId == placement) {
                // If the SDK returns no ad or no view, the load fails.
                val nativeAd = Vungle.getNativeAd(placement, adMarkup, buildAdConfig(), this)
                    ?: return onAdFailedToLoad("No native ad for the placement")
                val nativeAdView = nativeAd.renderNativeView() ?: return onAdFailedToLoad("No native ad view")

                // The ad is stored only after both checks pass, so a failed load leaves nativeAd
                // unchanged for resume.
                this.nativeAd = nativeAd.apply {
                    setAdVisibility(true)
                }
                // Gives the checked view wrap-content size, centered both horizontally and
                // vertically within a RelativeLayout.
                nativeAdView.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                    addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                }
                container = RelativeLayout(context).apply {
                    layoutParams = createLayoutParams()
                }
                onAdLoaded()
            } else {
                // A load event for another placement is only logged, and this agent keeps waiting.
                warning("Loaded wrong Ad format placement: $placementId")
            }
        }.getOrElse {
            onAdFailedToLoad(it.toString())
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
        // Not Use
    }

    override fun onAdEnd(placementId: String?, completed: Boolean, isCTAClicked: Boolean) {
        // Not Use
    }

    override fun onAdEnd(placementId: String?) {
        // Not Use
    }

    override fun creativeId(creativeId: String?) {
        // Not Use
    }

    override fun onAdStart(placementId: String?) {
        // Not Use
    }

    override fun onError(placementId: String?, exception: VungleException?) {
        if (placementId == placement) {
            if (exception == null) {
                onAdFailedToLoad("Unknown error")
                return
            }
            // As in the other agents, 13 and 1 fail with fixed messages, 8 is only logged, and
            // other codes fail with the SDK message.
            when (exception.exceptionCode) {
                13 -> onAdFailedToLoad("Placement not found", 500F)
                1 -> onAdFailedToLoad("No Fill")
                8 -> log(exception.localizedMessage!!)
                else -> onAdFailedToLoad(exception.localizedMessage)
            }
        }
    }

    override fun onAdViewed(placementId: String?) {
        // Not Use
    }

    override fun disposeAd() {
        super.disposeAd()
        // Only the ad is released here. destroyMainThread calls onDestroyMainThread below, which
        // ends the display.
        destroyMainThread(nativeAd)
        nativeAd = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is VungleNativeAd) {
            target.finishDisplayingAd()
        }
    }
}
