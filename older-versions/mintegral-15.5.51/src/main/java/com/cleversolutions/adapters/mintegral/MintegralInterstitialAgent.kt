/*
 * Loads and shows a bidding interstitial video. onRequestMainThread gets a payload from
 * MintegralBidHelper, creates an MBBidInterstitialVideoHandler with this agent as listener, and
 * loads it from that payload. SDK callbacks map to the base agent's loaded, failed, shown, clicked
 * and closed events. Readiness needs both the base state and the handler's own bid readiness.
 * disposeAd detaches the listener so no later callbacks reach this agent.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialAgent(placement: String, unitId: Int) : MediationAgent(), InterstitialVideoListener {

    private var videoHandler: MBBidInterstitialVideoHandler? = null

    override val versionInfo: String
        get() = "MAL_15.5.51"

    private val bidHelper = MintegralBidHelper(this)
    private val bidParams = CommonBidRequestParams(placement, unitId.toString())

    init {
        rtbMode = true
    }

    override fun requestAd() {
        // Loading always moves to the main thread. Unlike the banner, there is no early return for
        // an ad that is already ready.
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val payload = bidHelper.getBidPayload(bidParams)
        // With no payload, no handler is created, so the readiness checks stay false.
        if (payload != null) {
            val videoHandler = MBBidInterstitialVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId())
            videoHandler.setInterstitialVideoListener(this)
            // Muting is set only when the ad settings ask for it.
            if (adSettings.mutedAdSounds) videoHandler.playVideoMute(1)
            this.videoHandler = videoHandler
            videoHandler.loadFromBid(payload)
        }
    }

    override fun isAdReady(): Boolean {
        // A null handler makes the comparison false, so the ad is never ready before a handler
        // exists.
        return super.isAdReady() && videoHandler?.isBidReady == true
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && videoHandler != null
    }

    override fun showAd() {
        // Expects a non-null handler; both readiness checks require one.
        videoHandler!!.showFromBid()
    }

    override fun onExpiring() {
        // The bid is reset before the base expiry handling, so the next request fetches a new
        // payload.
        bidHelper.resetBid(context)
        super.onExpiring()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached before the reference is dropped, so late SDK callbacks do not
        // reach a disposed agent.
        videoHandler?.setInterstitialVideoListener(null)
        videoHandler = null
    }

    // --------------------------- Mediation Events --------------------------->

    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    /**
     * Only the video load counts as loaded; onLoadSuccess is ignored.
     */
    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        bidHelper.onBidLoaded(context)
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String) {
        onAdFailedToLoad(error)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String) {
        showFailed(error, 0L)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onAdCloseWithIVReward(ids: MBridgeIds?, info: RewardInfo?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }
}
