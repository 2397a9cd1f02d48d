/*
 * Loads and shows a Mintegral interstitial video through bidding. Each request runs on the main
 * thread and asks BidListener for a token. Only when a token is stored does it build a handler
 * that loads from it. Load callbacks report the bid as won or lost and pass the result to the
 * mediation agent. Show, click and close callbacks are forwarded directly.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

class InterstitialAgent(placementId: String, unitId: Int) : MediationAgent(), InterstitialVideoListener {

    private val bidParams = CommonBidRequestParams(placementId, unitId.toString())
    private val bidListener = BidListener(this)

    private var interstitialHandler: MBBidInterstitialVideoHandler? = null

    init {
        setRtbMode(true)
    }

    override fun getVersionInfo() = "MAL_15.5.31"

    override fun requestAd() = requestMainThread()

    override fun onRequestMainThread() {
        // Without a stored token, this call only starts the bid and creates no handler.
        val bid = bidListener.fetchBidToken(bidParams)
        if (bid != null) {
            val handler = MBBidInterstitialVideoHandler(bidParams.getmPlacementId(), bidParams.getmUnitId())
            handler.setInterstitialVideoListener(this)
            // Muting follows the mediation ad settings and is applied before loading.
            if (adSettings.mutedAdSounds) handler.playVideoMute(1)
            interstitialHandler = handler
            handler.loadFromBid(bid)
        }
    }

    /**
     * Ready only when the base checks pass and the handler also reports its bid as ready.
     */
    override fun isAdReady() = super.isAdReady() && interstitialHandler?.isBidReady == true

    override fun isAdCached() = super.isAdCached() && interstitialHandler != null

    /**
     * Needs the handler created by onRequestMainThread; disposeAd sets it to null.
     */
    override fun showAd() = interstitialHandler!!.showFromBid()

    override fun onExpiring() {
        // The unused bid is reported lost before the base agent handles expiry.
        bidListener.notifyLoss(context)
        super.onExpiring()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener stops late SDK callbacks from reaching this agent.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }

    /**
     * Loaded is reported only from onVideoLoadSuccess, not from this callback.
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
     * alreadyReward is ignored; every close is forwarded.
     */
    override fun onAdClose(alreadyReward: Boolean) = onAdClosed()

    override fun onAdCloseWithIVReward(converted: Boolean, rewardID: Int) {}
}
