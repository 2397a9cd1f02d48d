/*
 * Loads and shows a Mintegral rewarded video through bidding, in the same way as the interstitial
 * agent. A main-thread request first gets a token from BidListener, then creates a handler that
 * loads from it. Load results settle the bid as won or lost. Show, click and close callbacks go to
 * the mediation agent, and a close after a full view also reports completion.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.RewardVideoListener

class RewardedAgent(placementId: String, unitId: Int) : MediationAgent(), RewardVideoListener {

    private val bidParams = CommonBidRequestParams(placementId, unitId.toString())
    private val bidListener = BidListener(this)

    private var rewardedHandler: MBBidRewardVideoHandler? = null

    init {
        setRtbMode(true)
    }

    override fun getVersionInfo() = "MAL_15.5.31"

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        // A null token means a bid was only just started, so no handler is created on this pass.
        val bid = bidListener.fetchBidToken(bidParams)
        if (bid != null) {
            val handler = MBBidRewardVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId())
            handler.setRewardVideoListener(this)
            // Mute is applied from the ad settings before the load begins.
            if (adSettings.mutedAdSounds) handler.playVideoMute(1)
            rewardedHandler = handler
            handler.loadFromBid(bid)
        }
    }

    /**
     * Both the base checks and the handler's bid readiness must hold.
     */
    override fun isAdReady() = super.isAdReady() && rewardedHandler?.isBidReady == true

    override fun isAdCached() = super.isAdCached() && rewardedHandler != null

    /**
     * Relies on a handler from an earlier load; it is null after disposeAd.
     */
    override fun showAd() = rewardedHandler!!.showFromBid("")

    override fun onExpiring() {
        // Reports the stored, unused bid as lost before the base agent expires the ad.
        bidListener.notifyLoss(context)
        super.onExpiring()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Removes the listener so that callbacks arriving after disposal are ignored.
        rewardedHandler?.setRewardVideoListener(null)
        rewardedHandler = null
    }

    /**
     * Only onVideoLoadSuccess marks the ad as loaded.
     */
    override fun onLoadSuccess(placementId: String?, unitId: String?) {}

    override fun onVideoLoadSuccess(placementId: String?, unitId: String?) {
        bidListener.notifyWin(context)
        onAdLoaded()
    }

    override fun onVideoLoadFail(errorMsg: String) {
        // The spent bid is reported lost and cleared, so the next request bids again.
        bidListener.notifyLoss(context)
        onAdFailedToLoad(errorMsg)
    }

    override fun onAdShow() = onAdShown()

    override fun onVideoAdClicked(placementId: String, unitId: String) = onAdClicked()

    override fun onShowFail(errorMsg: String) = showFailed(errorMsg, 0L)

    override fun onVideoComplete(placementId: String, unitId: String) {}

    override fun onEndcardShow(placementId: String, unitId: String) {}

    /**
     * Completion is reported only when the video was fully viewed, and always before the close.
     * The reward name and amount are not used.
     */
    override fun onAdClose(isCompleteView: Boolean, rewardName: String?, rewardAmount: Float) {
        if (isCompleteView) onAdCompleted()
        onAdClosed()
    }
}
