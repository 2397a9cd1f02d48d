package com.cleversolutions.adapters.mobfox

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mobfox.android.MobfoxSDK

/**
 * If floorPrice is above 0 it is sent as is. If it is below 0, floorEcpm is used when that is
 * positive. Exactly 0 sends no floor.
 */
class MobfoxBannerAgent(private val adId: String, private val floorPrice: Float) :
    MediationBannerAgent(), MobfoxSDK.MFXBannerListener {

    var layout: FrameLayout? = null
    private var banner: MobfoxSDK.MFXBanner? = null

    override fun getView(): View? {
        return layout
    }

    override fun getVersionInfo(): String {
        return MobfoxSDK.getSdkVersion()
    }

    override fun requestAd() {
        // A banner that is already loaded is reported again without a new network request.
        if (isAdReady) {
            onAdLoaded()
            return
        }
        // loadedSize must be set before the main-thread request, which reads it with !!.
        loadedSize = size
        requestMainThread()
        super.requestAd()
    }

    override fun onRequestMainThread() {
        val context = context ?: contextService.context
        val createBanner = MobfoxSDK.createBanner(
            context, loadedSize!!.getWidth(), loadedSize!!.height, adId, this
        )
        this.banner = createBanner
        MobfoxSDK.setBannerRefresh(createBanner, 0)
        if (floorPrice > 0.0f) {
            MobfoxSDK.setBannerFloorPrice(createBanner, floorPrice)
        } else if (floorPrice < 0.0f && floorEcpm > 0.0) {
            MobfoxSDK.setBannerFloorPrice(createBanner, floorEcpm.toFloat())
        }
        MobfoxSDK.loadBanner(createBanner)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(banner)
        layout = null
        banner = null
    }

    override fun onDestroyMainThread(`object`: Any) {
        super.onDestroyMainThread(`object`)
        if (`object` is MobfoxSDK.MFXBanner) {
            MobfoxSDK.releaseBanner(`object`)
        }
    }

    override fun onBannerShown(mFXBanner: MobfoxSDK.MFXBanner?) {}

    override fun onBannerFinished(mFXBanner: MobfoxSDK.MFXBanner?) {}

    override fun onBannerClosed(mFXBanner: MobfoxSDK.MFXBanner?) {}

    override fun onBannerLoaded(mFXBanner: MobfoxSDK.MFXBanner?) {
        try {
            // The container is created only when the SDK reports a load, so getView returns null
            // until then.
            layout = FrameLayout(contextService.context)
            layout!!.setLayoutParams(
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            MobfoxSDK.addBannerViewTo(banner, layout)
            onAdLoaded()
        } catch (th: Throwable) {
            // If attaching fails, the banner is released and the load is reported as failed. A
            // release error is only logged.
            try {
                MobfoxSDK.releaseBanner(banner)
            } catch (th2: Throwable) {
                warning("Destroy wrong view error: " + th2.localizedMessage)
            }
            onAdFailedToLoad(th.toString())
        }
    }

    override fun onBannerLoadFailed(mFXBanner: MobfoxSDK.MFXBanner?, str: String?) {
        onAdFailedToLoad(str)
    }

    override fun onBannerClicked(mFXBanner: MobfoxSDK.MFXBanner?, str: String?) {
        onAdClicked()
    }
}
