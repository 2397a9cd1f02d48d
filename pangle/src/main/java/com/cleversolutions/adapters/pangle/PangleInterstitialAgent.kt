/*
 * Loads and shows a Pangle full-screen video ad. requestAd takes the slot orientation from the
 * current activity, keeps the TTAdNative it creates, and loads with this agent as the listener.
 * onFullScreenVideoAdLoad stores the ad, registers for its interaction events and reports it as
 * loaded. Those events are passed on as shown, clicked, closed and completed. disposeAd clears
 * both references.
 */
package com.cleversolutions.adapters.pangle

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

internal class PangleInterstitialAgent(
    private val unitId: String,
    private val adm: String?
) : MediationAgent(), TTAdNative.FullScreenVideoAdListener,
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private var adNative: TTAdNative? = null
    private var fullScreenVideoAd: TTFullScreenVideoAd? = null

    override fun getVersionInfo() = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val activity = findActivity()
        // Pangle orientation: 2 = horizontal, 1 = vertical
        val params = AdSlot.Builder().setCodeId(unitId).setOrientation(
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                2
            else 1
        ).withBid(adm).build()
        val native = TTAdSdk.getAdManager().createAdNative(activity)
        adNative = native
        native.loadFullScreenVideoAd(params, this)
    }

    /**
     * The ad counts as cached only while the base check passes and a loaded ad is held, so
     * disposal makes this false.
     */
    override fun isAdCached(): Boolean {
        return super.isAdCached() && fullScreenVideoAd != null
    }

    /**
     * Expects a loaded ad, so calling it before onFullScreenVideoAdLoad or after disposeAd meets a
     * null reference.
     */
    override fun showAd() {
        fullScreenVideoAd!!.showFullScreenVideoAd(findActivity())
    }

    override fun disposeAd() {
        super.disposeAd()
        adNative = null
        fullScreenVideoAd = null
    }

    override fun onError(code: Int, message: String?) {
        // Code -16 passes 5 to onAdFailedToLoad, and any other code passes -1.
        onAdFailedToLoad("$message Code: $code", if (code == -16) 5f else -1f)
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        fullScreenVideoAd = ad
        ad.setFullScreenVideoAdInteractionListener(this)
        onAdLoaded()
    }

    /**
     * Caching and skipping send nothing to the mediation layer.
     */
    override fun onFullScreenVideoCached() {
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onAdClose() {
        onAdClosed()
    }

    override fun onVideoComplete() {
        onAdCompleted()
    }

    override fun onSkippedVideo() {
    }

}
