/*
 * Loads one Pangle express banner and exposes it as the agent's view. requestAd builds a slot
 * sized from loadedSizeIndex and starts the load with this agent as the listener.
 * onNativeExpressAdLoad renders the first returned ad. Only onRenderSuccess stores the view and
 * reports the ad as loaded. Load and render errors report failure, and disposeAd drops the view.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cleversolutions.ads.mediation.MediationBannerAgent

internal class PangleBannerAgent(
    private val unitId: String,
    private val adm: String?
) : MediationBannerAgent(), TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener {

    override fun getVersionInfo() = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val params = AdSlot.Builder().setCodeId(unitId).setAdCount(1).withBid(adm)
        // Index 2 requests a 300x250 slot, and every other index asks for 320x50.
        if (loadedSizeIndex == 2) {
            params.setExpressViewAcceptedSize(300F, 250F)
        } else {
            params.setExpressViewAcceptedSize(320F, 50F)
        }
        TTAdSdk.getAdManager().createAdNative(context)
            .loadBannerExpressAd(params.build(), this)
        super.requestAd()
    }

    private var view: View? = null
    override fun getView(): View? = view

    override fun disposeAd() {
        super.disposeAd()
        view = null
    }

    override fun onError(code: Int, message: String?) {
        // Error code -16 passes 5 as the second argument to onAdFailedToLoad, and every other code
        // passes -1.
        onAdFailedToLoad("$message Code: $code", if (code == -16) 5f else -1f)
    }

    override fun onNativeExpressAdLoad(bannerAds: MutableList<TTNativeExpressAd>?) {
        // A null or empty list fails the load.
        if (bannerAds.isNullOrEmpty()) return onAdFailedToLoad("No banner ads")
        // Only the first ad in the list is used, and its interaction listener is attached after
        // render() is called.
        bannerAds[0].render()
        bannerAds[0].setExpressInteractionListener(this)
    }

    override fun onAdDismiss() {}
    override fun onAdClicked(bannerView: View?, type: Int) {
        onAdClicked()
    }

    override fun onAdShow(bannerView: View?, type: Int) {}
    override fun onRenderFail(bannerView: View?, msg: String?, code: Int) {
        onAdFailedToLoad(msg)
    }

    override fun onRenderSuccess(bannerView: View, width: Float, height: Float) {
        view = bannerView
        onAdLoaded()
    }
}
