/*
 * Loads and shows a bidding rewarded video, following the same flow as the interstitial agent. A
 * bid payload from MintegralBidHelper drives an MBBidRewardVideoHandler, and its listener
 * callbacks map to base agent events. On close, the reward is granted only for a complete view.
 * Readiness needs both the base state and the handler's bid readiness. disposeAd detaches the
 * listener.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedAgent(placement: String, unitId: Int) : MediationAgent(), RewardVideoListener {

    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    override val versionInfo: String
        get() = "MAL_15.5.51"

    private val bidHelper = MintegralBidHelper(this)
    private val bidParams = CommonBidRequestParams(placement, unitId.toString())

    init {
        rtbMode = true
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val payload = bidHelper.getBidPayload(bidParams)
        // With no payload, no handler is created and the readiness checks stay false.
        if (payload != null) {
            val videoHandler = MBBidRewardVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId())
            videoHandler.setRewardVideoListener(this)
            if (adSettings.mutedAdSounds) videoHandler.playVideoMute(1)
            this.rewardVideoHandler = videoHandler
            videoHandler.loadFromBid(payload)
        }
    }

    override fun isAdReady(): Boolean {
        // isBidReady must be exactly true; a null handler yields false.
        return super.isAdReady() && rewardVideoHandler?.isBidReady == true
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && rewardVideoHandler != null
    }

    override fun showAd() {
        // Expects a non-null handler; both readiness checks require one.
        rewardVideoHandler!!.showFromBid("")
    }

    override fun onExpiring() {
        // Resets the bid before the base expiry handling so a fresh payload is fetched next time.
        bidHelper.resetBid(context)
        super.onExpiring()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener first keeps late SDK callbacks away from a disposed agent.
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    // --------------------------- Mediation Events --------------------------->

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        // Only the video load counts as loaded. The helper is notified before onAdLoaded.
        bidHelper.onBidLoaded(context)
        onAdLoaded()
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, error: String?) {
        // The error may be null and is passed on unchanged.
        onAdFailedToLoad(error)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo) {
        // The reward fires only when the SDK reports a complete view, and it is sent before
        // onAdClosed. A skipped video just closes.
        if (rewardInfo.isCompleteView) onAdCompleted()
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, error: String?) {
        // A null error becomes the text Null, so showFailed always receives a message.
        showFailed(error ?: "Null", 0L)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }
}
