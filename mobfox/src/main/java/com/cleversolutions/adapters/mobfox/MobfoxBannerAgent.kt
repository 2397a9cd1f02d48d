/*
 * Wraps one MobFox banner as a CAS banner agent. requestAd fixes loadedSize and moves creation to
 * the main thread, where onRequestMainThread builds the SDK banner with the chosen floor and
 * starts loading. The SDK listener callbacks then build the FrameLayout returned by getView and
 * report load, failure or click. disposeAd hands the banner to destroyMainThread, whose
 * onDestroyMainThread releases it in the SDK.
 */
package com.cleversolutions.adapters.mobfox

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mobfox.android.MobfoxSDK

class MobfoxBannerAgent(private val adId: String, private val floorPrice: Float) :
    MediationBannerAgent(), MobfoxSDK.MFXBannerListener {

    /**
     * Null until onBannerLoaded succeeds and again after disposeAd, so getView returns null for an
     * unloaded agent.
     */
    var layout: FrameLayout? = null
    private var banner: MobfoxSDK.MFXBanner? = null

    override fun getView(): View? {
        return layout
    }

    override fun getVersionInfo(): String {
        return MobfoxSDK.getSdkVersion()
    }

    override fun requestAd() {
        // An already loaded banner is reported as loaded again without a new SDK request.
        if (isAdReady) {
            onAdLoaded()
            return
        }
        // The size is captured now because onRequestMainThread later reads loadedSize with !!.
        loadedSize = size
        requestMainThread()
        super.requestAd()
    }

    override fun onRequestMainThread() {
        val context = context ?: contextService.context
        val newBanner = MobfoxSDK.createBanner(
            context, loadedSize!!.width, loadedSize!!.height, adId, this
        )
        this.banner = newBanner
        MobfoxSDK.setBannerRefresh(newBanner, 0)
        // A positive floorPrice from settings is used first. A negative one (the -1 default) falls
        // back to floorEcpm if that is positive; for example, -1 with floorEcpm 0.8 sets 0.8. A
        // floorPrice of 0 sets no floor.
        if (floorPrice > 0.0f) {
            MobfoxSDK.setBannerFloorPrice(newBanner, floorPrice)
        } else if (floorPrice < 0.0f && floorEcpm > 0.0) {
            MobfoxSDK.setBannerFloorPrice(newBanner, floorEcpm.toFloat())
        }
        MobfoxSDK.loadBanner(newBanner)
    }

    override fun disposeAd() {
        super.disposeAd()
        // The banner reference is passed on before both fields are cleared, so the release step
        // still receives it.
        destroyMainThread(banner)
        layout = null
        banner = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MobfoxSDK.MFXBanner) {
            MobfoxSDK.releaseBanner(target)
        }
    }

    override fun onBannerShown(banner: MobfoxSDK.MFXBanner?) {}

    override fun onBannerFinished(banner: MobfoxSDK.MFXBanner?) {}

    override fun onBannerClosed(banner: MobfoxSDK.MFXBanner?) {}

    override fun onBannerLoaded(loadedBanner: MobfoxSDK.MFXBanner?) {
        try {
            // The layout is built only once the ad has loaded, and the stored banner field, not
            // the callback argument, is attached to it.
            layout = FrameLayout(contextService.context)
            layout!!.setLayoutParams(
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            MobfoxSDK.addBannerViewTo(banner, layout)
            onAdLoaded()
        } catch (e: Throwable) {
            // Release errors only produce a warning, so the load failure below is still reported.
            try {
                MobfoxSDK.releaseBanner(banner)
            } catch (releaseError: Throwable) {
                warning("Destroy wrong view error: " + releaseError.localizedMessage)
            }
            onAdFailedToLoad(e.toString())
        }
    }

    override fun onBannerLoadFailed(banner: MobfoxSDK.MFXBanner?, error: String?) {
        onAdFailedToLoad(error)
    }

    override fun onBannerClicked(banner: MobfoxSDK.MFXBanner?, url: String?) {
        onAdClicked()
    }
}
