/*
 * Loads and shows a Unity banner for one placement. requestAd reports an ad that is already ready,
 * or else moves to the main thread, where a BannerView is created if none exists, this agent
 * becomes its listener, and loading starts. The listener callbacks turn Unity results into
 * onAdLoaded, onAdClicked or onAdFailedToLoad. On failure the view is destroyed and dropped, so
 * the next request builds a new one.
 */
package com.cleversolutions.adapters.unity

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.BannerView.IListener
import com.unity3d.services.banners.UnityBannerSize
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.properties.SdkProperties

class UnityBannerAgent(private val placement: String) :
    MediationBannerAgent(), IListener {

    /**
     * Null until the first request, and again after dispose or a failed load. getView returns it.
     */
    private var banner: BannerView? = null

    override fun getVersionInfo(): String {
        return SdkProperties.getVersionName()
    }

    override fun requestAd() {
        if (isAdReady)
            onAdLoaded()
        else requestMainThread()
    }

    override fun onRequestMainThread() {
        // Reuses the existing view. size must be set before this point, or the !! throws.
        val banner = banner ?: BannerView(
            findActivity(),
            placement,
            UnityBannerSize(size!!.width, size!!.height)
        ).also {
            this.banner = it
        }
        banner.listener = this
        banner.load()
    }

    override fun resume() {
        // Refresh the activity tracked by the Unity SDK
        ClientProperties.setActivity(findActivity())
        super.resume()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Destruction goes through destroyMainThread, which leads to onDestroyMainThread below.
        // The field is cleared so getView stops returning the view.
        destroyMainThread(banner)
        banner = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? BannerView)?.destroy()
    }

    override fun onBannerClick(view: BannerView?) {
        onAdClicked()
    }

    override fun onBannerLoaded(view: BannerView?) {
        onAdLoaded()
    }

    override fun onBannerFailedToLoad(
        view: BannerView?,
        info: BannerErrorInfo?
    ) {
        destroyMainThread(banner)
        banner = null
        // A null info still reports a failure, with a generic message.
        if (info == null) {
            onAdFailedToLoad("Unknown error")
        } else when (info.errorCode) {
            // NO_FILL gets a fixed message. Other codes report the code name and message together
            // with the extra 120f argument.
            BannerErrorCode.NO_FILL -> {
                onAdFailedToLoad("No Fill")
            }
            else -> {
                onAdFailedToLoad(
                    "${info.errorCode.name}: ${info.errorMessage}",
                    120f
                )
            }
        }
    }

    override fun onBannerLeftApplication(view: BannerView?) {
        // Not Used
    }

    override fun getView(): View? {
        return banner
    }
}
