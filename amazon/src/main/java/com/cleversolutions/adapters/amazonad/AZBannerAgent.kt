/*
 * Loads and shows Amazon banner ads for one mediation slot, creating a new AdLayout on the main
 * thread for each request. A load picks the size from loadedSizeIndex, applies a floor price and
 * the CCPA option, then starts loading the layout. Before loading, the agent registers itself in
 * the adapter's bannerAgents map under that layout so that the adapter's shared listener can route
 * load results back to it. showAd, disposeAd and onDestroyMainThread keep that map in step with
 * the current view.
 */
package com.cleversolutions.adapters.amazonad

import android.widget.RelativeLayout
import com.amazon.device.ads.AdLayout
import com.amazon.device.ads.AdSize
import com.amazon.device.ads.AdTargetingOptions
import com.cleversolutions.ads.mediation.MediationBannerAgent
import org.json.JSONObject

class AZBannerAgent(floor: Double, private val provider: AmazonAdapter) : MediationBannerAgent() {
    /**
     * Converts the configured floor to the unit passed to setFloorPrice: 0.75 becomes 750000. A
     * negative floor becomes -1, meaning the live floorEcpm is read at each load. Zero or NaN
     * becomes 0, meaning no floor is set.
     */
    private val mFloor: Long = if (floor < 0) -1 else if (floor > 0.0) (floor * 1000000).toLong() else 0
    private var view: AdLayout? = null
    override fun getView(): AdLayout? = view

    override fun getVersionInfo(): String = "6.0.0"

    override fun requestAd() {
        if (!validateSize()) return
        if (isAdReady) {
            onAdLoaded()
        } else {
            requestMainThread()
            super.requestAd()
        }
    }

    override fun onRequestMainThread() {
        try {
            // Any previous layout is destroyed first, so each request starts from a fresh
            // AdLayout.
            view?.destroy()
        } catch (th: Throwable) {
            warning("Destroy before load error:" + th.localizedMessage)
        }
        val adSize = azSize
        if (adSize == null) {
            onAdWrongSize()
        } else {
            val context = context ?: contextService.getContext()
            val newView = AdLayout(context, adSize)
            newView.disableAutoShow()
            val density = context.resources.displayMetrics.density
            // Converts dp to pixels: a 320x50 size at density 2.0 gives 640x100.
            val bannerWidth = (adSize.width * density).toInt()
            val bannerHeight = (adSize.height * density).toInt()
            newView.layoutParams = RelativeLayout.LayoutParams(bannerWidth, bannerHeight)
            val options = AdTargetingOptions()
            if (mFloor > 0) {
                options.setFloorPrice(mFloor)
            } else if (mFloor < 0) {
                val ecpm = floorEcpm
                if (ecpm > 0) options.setFloorPrice((ecpm * 1000000).toLong())
            }
            val ccpa = adSettings.ccpaStatus
            // 0: CCPA status unknown, 1: user opted out of sale
            if (ccpa != 0) {
                val pjObject = JSONObject()
                try {
                    if (ccpa == 1) {
                        // A status of 1 gets the first value; any other nonzero status gets the
                        // second.
                        pjObject.put("us_privacy", "1NY-")
                    } else {
                        pjObject.put("us_privacy", "1NN-")
                    }
                } catch (ignored: Throwable) {
                }
                options.setAdvancedOption("pj", pjObject.toString())
            }
            val oldBanner = view
            if (oldBanner != null) {
                // Unmapping the old layout stops its late callbacks from reaching this agent.
                if (provider.bannerAgents.containsKey(oldBanner)) provider.bannerAgents.remove(oldBanner)
            }
            newView.listener = provider
            view = newView
            // The mapping must exist before loadAd, or an early callback would find no agent.
            provider.bannerAgents[newView] = this
            newView.loadAd(options)
        }
    }

    private val azSize: AdSize?
        get() = when (loadedSizeIndex) {
            0 -> AdSize.SIZE_320x50
            1 -> AdSize.SIZE_728x90
            2 -> AdSize.SIZE_300x250
            else -> null
        }

    override fun showAd() {
        val banner = view!!
        if (!banner.isShowing) {
            // Throwing on a failed show lets the caller handle the error. On a show failure, the
            // layout is destroyed and view cleared so the next request builds a new one.
            if (banner.isLoading) throw Exception("The banner ad cannot be shown because it is still loading.")
            if (!banner.showAd()) {
                onDestroyMainThread(banner)
                this.view = null
                throw Exception("Show failed")
            }
        }
        super.showAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        val banner = view
        if (banner != null) {
            destroyMainThread(banner)
            view = null
        }
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AdLayout) {
            target.destroy()
            // This keeps the shared map from holding destroyed layouts.
            if (provider.bannerAgents.containsKey(target)) provider.bannerAgents.remove(target)
        }
    }
}
