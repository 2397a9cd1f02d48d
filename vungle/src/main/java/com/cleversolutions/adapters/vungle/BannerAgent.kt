/*
 * Loads and shows one Vungle banner for one placement. requestAd asks the SDK to load, with a size
 * chosen from loadedSizeIndex. onAdLoad then fetches the banner, wraps it in a new container and
 * marks it ready, and the next resume attaches and renders it. SDK callbacks are checked against
 * this placement, so events for other placements are ignored or only logged. disposeAd hands the
 * banner to a main-thread destroy that ends in destroyAd.
 */
package com.cleversolutions.adapters.vungle

import android.view.View
import android.widget.RelativeLayout
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

internal class BannerAgent(
    private val placement: String,
    private val adMarkup: String?
) : MediationBannerAgent(), LoadAdCallback, PlayAdCallback {

    /**
     * True from a successful load until the first resume renders the banner, so later resumes do
     * not add the same view again.
     */
    private var adReadyToRender = false
    /**
     * Created in onAdLoad, and resume expects it to exist whenever the banner does.
     */
    var container: RelativeLayout? = null
    private var banner: VungleBanner? = null

    override fun getVersionInfo(): String =
        "6.10.5"

    override fun getView(): View? {
        return container
    }

    override fun requestAd() {
        createAdConfig().run {
            Banners.loadBanner(placement, adMarkup, this, this@BannerAgent)
        }
    }

    private fun createAdConfig(): BannerAdConfig {
        // Index 1 gives a leaderboard, 0 a standard banner, and any other index the short banner.
        // The same config is used to load and to fetch the banner, so both see one size.
        val size = when (loadedSizeIndex) {
            1 -> AdConfig.AdSize.BANNER_LEADERBOARD
            0 -> AdConfig.AdSize.BANNER
            else -> AdConfig.AdSize.BANNER_SHORT
        }
        return BannerAdConfig(size)
    }

    override fun resume() {
        super.resume()
        val banner = banner
        if (banner != null) {
            if (adReadyToRender) {
                // Visibility and wrap-content layout are set before the banner is added to the
                // container and rendered.
                container!!.run {
                    banner.setAdVisibility(true)
                    banner.layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    addView(banner)
                    banner.renderAd()
                }
                adReadyToRender = false
            }
        }
    }

    override fun onAdLoad(placementId: String?) {
        // Any exception thrown while fetching the banner or building the container becomes a load
        // failure that carries the exception text.
        runCatching {
            if (placementId == placement) {
                banner =
                    Banners.getBanner(placement, adMarkup, createAdConfig(), this)
                val bannerAd = banner ?: return onAdFailedToLoad("No banner for the placement")
                // Turns off the SDK's own lifecycle handling, which leaves visibility and
                // rendering to resume and disposeAd.
                bannerAd.disableLifeCycleManagement(true)
                container = RelativeLayout(context).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                }
                adReadyToRender = true
                onAdLoaded()
            } else {
                // A load for another placement neither loads this agent nor fails it.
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
            // Code 13 reports "Placement not found" with an extra 500 argument, and code 1 reports
            // no fill. Code 8 is only logged and does not fail the load. Other codes fail with the
            // SDK message.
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

    override fun disposeAd() {
        super.disposeAd()
        // Destruction goes through destroyMainThread, which calls onDestroyMainThread below with
        // the banner. The fields are then cleared, so resume finds nothing to render.
        destroyMainThread(banner)
        container = null
        banner = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is VungleBanner) {
            target.destroyAd()
        }
    }
}
