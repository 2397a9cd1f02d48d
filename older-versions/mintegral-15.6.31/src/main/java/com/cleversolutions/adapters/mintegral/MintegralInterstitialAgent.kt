/*
 * Loads and shows a Mintegral interstitial video from a won bid token. requestAd moves the work to
 * the main thread, where a bid handler is built from the bid parameters, muted if settings ask for
 * it, and loaded with the token. SDK callbacks become mediation events; only the video-load
 * callback counts as loaded. The handler is the shared state that readiness, caching and showing
 * depend on, and disposeAd detaches the listener and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialAgent(
    private val params: CommonBidRequestParams,
    private val token: String
) : MediationAgent(), InterstitialVideoListener {

    override val versionInfo: String
        get() = "MAL_15.6.31"
    private var handler: MBBidInterstitialVideoHandler? = null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = MBBidInterstitialVideoHandler(params.getmPlacementId(), params.getmUnitId())
        ad.setInterstitialVideoListener(this)
        // Muting is decided once, at load time, from the ad settings.
        if (adSettings.mutedAdSounds) {
            ad.playVideoMute(1)
        }
        handler = ad
        ad.loadFromBid(token)
    }

    override fun isAdReady(): Boolean {
        // Readiness also needs the SDK handler to report its bid ad ready, not only the base
        // state.
        return super.isAdReady() && handler?.isBidReady == true
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && handler != null
    }

    override fun showAd() {
        // Throws if called before a request or after disposeAd has cleared the handler.
        handler!!.showFromBid()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener stops late SDK callbacks from reaching a disposed agent.
        handler?.setInterstitialVideoListener(null)
        handler = null
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {
        // Not needs
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        // Loaded is reported only when the video has loaded; onLoadSuccess is ignored.
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, msg: String) {
        onAdFailedToLoad(msg)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo?) {
        // Any reward info is ignored, because this agent reports only the close.
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String) {
        showFailed(msg)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
        // Not used
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
        // Not used
    }

    override fun onAdCloseWithIVReward(ids: MBridgeIds?, reward: RewardInfo?) {
        // Not used
    }
}
