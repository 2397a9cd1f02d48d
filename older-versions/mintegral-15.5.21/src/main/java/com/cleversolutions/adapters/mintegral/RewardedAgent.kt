/*
 * Loads and shows a Mintegral rewarded video through a bidding round. requestAd moves to the main
 * thread. There, a held bid token builds an MBBidRewardVideoHandler and loads from it; without a
 * token, BidRequester starts a bid and the handler is built on a later call. Video load success
 * sends the win notice before reporting the load, and expiry or load failure declines the held
 * bid. On close, completion is reported only for a fully watched video.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.RewardVideoListener

class RewardedAgent(
    placementId: String,
    unitId: Int
) : MediationAgent(), RewardVideoListener {

    private val bidRequester = BidRequester(this)
    private val bidParams = CommonBidRequestParams(placementId, unitId.toString())
    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    init {
        setRtbMode(true)
    }

    override fun getVersionInfo() = "MAL_15.5.21"

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        bidRequester.requestBidToken(bidParams)?.let {
            val handler = MBBidRewardVideoHandler(
                bidParams.getmPlacementId(), bidParams.getmUnitId()
            )
            handler.setRewardVideoListener(this)
            // playVideoMute is called only when the ad settings ask for muted sounds.
            if (adSettings.mutedAdSounds)
                handler.playVideoMute(1)
            rewardVideoHandler = handler
            handler.loadFromBid(it)
        }
    }

    override fun isAdReady(): Boolean {
        // Ready only when the base state agrees and the handler reports its bid ready; false while
        // no handler exists.
        return super.isAdReady() && rewardVideoHandler?.isBidReady == true
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && rewardVideoHandler != null
    }

    override fun showAd() {
        // Must only run while a handler exists; the !! throws before the first load or after
        // disposeAd.
        rewardVideoHandler!!.showFromBid("")
    }

    override fun onExpiring() {
        // Declining the held bid first means a request after expiry bids again.
        bidRequester.cancelBid(context)
        super.onExpiring()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener first keeps callbacks from the dropped handler away from this
        // agent.
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    // Reward Video Listener

    override fun onLoadSuccess(placementId: String?, unitId: String?) {}

    /**
     * The bid is settled and the load reported here, not in onLoadSuccess, which does nothing.
     */
    override fun onVideoLoadSuccess(placementId: String?, unitId: String?) {
        bidRequester.notifyWin(context)
        onAdLoaded()
    }

    override fun onVideoLoadFail(errorMsg: String) {
        // The spent bid is declined, so the next request bids again.
        bidRequester.cancelBid(context)
        onAdFailedToLoad(errorMsg)
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdClose(
        isCompleteView: Boolean, rewardName: String?, rewardAmount: Float
    ) {
        // Completion is reported before closing, and only when the video was watched through; a
        // video closed early gives onAdClosed alone.
        if (isCompleteView)
            onAdCompleted()
        onAdClosed()
    }

    override fun onShowFail(errorMsg: String) {
        showFailed(errorMsg, 0)
    }

    override fun onVideoAdClicked(placementId: String, unitId: String) {
        onAdClicked()
    }

    override fun onVideoComplete(placementId: String, unitId: String) {}
    override fun onEndcardShow(placementId: String, unitId: String) {}

}
