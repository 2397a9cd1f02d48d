/*
 * Shows a Unity banner placement. On the main thread it creates a BannerView at the agent's size
 * and loads it, keeping it in bannerView so getView can return it. The view is passed to
 * destroyMainThread when the agent is disposed or loading fails, and onDestroyMainThread destroys
 * it. Listener callbacks forward clicks, loads and load failures.
 */
package com.cleversolutions.adapters.unity

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

internal class UnityBannerAgent(private val placement: String) : MediationBannerAgent(),
    BannerView.IListener {

    /**
     * Null before the first request and after disposal or a failed load, and getView returns null
     * in those states.
     */
    var bannerView: BannerView? = null

    override fun getCreativeIdentifier(): String = placement

    override fun getVersionInfo(): String {
        return UnityAds.getVersion()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val banner = BannerView(findActivity(), placement, UnityBannerSize(size.width, size.height))
        bannerView = banner
        // The listener is attached before load so that load results reach this agent.
        banner.listener = this
        banner.load()
    }

    override fun getView(): View? {
        return bannerView
    }

    override fun disposeAd() {
        super.disposeAd()
        // The old view goes to destroyMainThread before the field is cleared, so the reference is
        // still available for the destroy step below.
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? BannerView)?.destroy()
    }

    override fun onBannerClick(banner: BannerView?) {
        onAdClicked()
    }

    override fun onBannerLeftApplication(banner: BannerView?) {
    }

    override fun onBannerLoaded(banner: BannerView?) {
        onAdLoaded()
    }

    override fun onBannerFailedToLoad(banner: BannerView?, errorInfo: BannerErrorInfo?) {
        // The failed view is released first. A null errorInfo gives "Unknown error" with code 0,
        // NO_FILL gives code 3 like the full-screen agent, and any other code keeps the SDK
        // message with code 0.
        destroyMainThread(bannerView)
        bannerView = null
        if (errorInfo == null)
            onAdFailedToLoad("Unknown error", 0)
        else if (errorInfo.errorCode == BannerErrorCode.NO_FILL)
            onAdFailedToLoad("No Fill", 3)
        else onAdFailedToLoad(errorInfo.errorMessage, 0)
    }

}
