/*
 * Loads and shows a Mintegral rewarded video from a won bid token and maps the handler's callbacks
 * to mediation agent events. requestAd creates and loads the handler on the main thread; showAd
 * then uses it and disposeAd releases it.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class RewardVideoAgent(
    private val bidParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAgent(), RewardVideoListener {

    private var handler: MBBidRewardVideoHandler? = null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val handler = MBBidRewardVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId())
        handler.setRewardVideoListener(this)
        if (adSettings.mutedAdSounds)
            handler.playVideoMute(1)
        // Assigned before loadFromBid so readiness checks can see the handler while it loads.
        this.handler = handler
        handler.loadFromBid(bidToken)
    }

    override fun isShowWithoutNetwork(): Boolean {
        return false
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && handler?.isBidReady ?: false
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && handler != null
    }

    override fun showAd() {
        // Throws if called after disposeAd or before the handler was built.
        handler!!.showFromBid("")
    }

    override fun disposeAd() {
        super.disposeAd()
        // Clearing the listener stops callbacks from a released handler from reaching this agent.
        handler?.setRewardVideoListener(null)
        handler = null
    }

    override fun getVersionInfo(): String {
        return "MAL_15.7.21"
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoLoadFail(ids: MBridgeIds?, reason: String?) {
        onAdFailedToLoad(reason)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, result: RewardInfo) {
        // Completion is reported before closing, and only when the view was complete; a video that
        // was not fully watched only closes.
        if (result.isCompleteView)
            onAdCompleted()
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, reason: String?) {
        // A null reason becomes "Internal" so showFailed always gets text.
        showFailed(reason ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}
}
