/*
 * Loads and shows a Mintegral interstitial video from a won bid token and relays the handler's
 * callbacks as mediation agent events. requestAd moves the work to the main thread, where the
 * handler is built, configured and loaded; showAd and disposeAd then act on that same handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class InterstitialVideoAgent(
    private val bidParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAgent(), InterstitialVideoListener {

    private var handler: MBBidInterstitialVideoHandler? = null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val handler = MBBidInterstitialVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId())
        handler.setInterstitialVideoListener(this)
        if (adSettings.mutedAdSounds)
            handler.playVideoMute(1)
        // Stored before loadFromBid so that isAdReady and isAdCached can see the handler if a load
        // callback arrives at once.
        this.handler = handler
        handler.loadFromBid(bidToken)
    }

    override fun isShowWithoutNetwork(): Boolean {
        return false
    }

    override fun isAdReady(): Boolean {
        // A null handler, as after disposeAd, gives false.
        return super.isAdReady() && handler?.isBidReady ?: false
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && handler != null
    }

    override fun showAd() {
        // Throws if called after disposeAd or before onRequestMainThread has run.
        handler!!.showFromBid()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener keeps late handler callbacks from reaching a disposed agent.
        handler?.setInterstitialVideoListener(null)
        handler = null
    }

    override fun getVersionInfo(): String {
        return "MAL_15.7.21"
    }

    /**
     * Only onVideoLoadSuccess counts as loaded; this earlier signal is ignored.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String) {
        onAdFailedToLoad(error)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String) {
        showFailed(error)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onAdCloseWithIVReward(ids: MBridgeIds?, rewardInfo: RewardInfo?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}
}
