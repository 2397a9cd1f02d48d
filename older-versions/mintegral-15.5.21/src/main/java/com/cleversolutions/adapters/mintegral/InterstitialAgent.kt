/*
 * Loads and shows a Mintegral interstitial video through a bidding round. requestAd moves to the
 * main thread. There, a held bid token builds an MBBidInterstitialVideoHandler and loads from it;
 * without a token, BidRequester starts a bid and the handler is built on a later call. Video load
 * success sends the win notice before reporting the load, and expiry or load failure declines the
 * held bid.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

class InterstitialAgent(
    placementId: String,
    unitId: Int
) : MediationAgent(), InterstitialVideoListener {

    private val bidRequester = BidRequester(this)
    private val bidParams = CommonBidRequestParams(placementId, unitId.toString())
    private var videoHandler: MBBidInterstitialVideoHandler? = null

    init {
        setRtbMode(true)
    }

    override fun getVersionInfo() = "MAL_15.5.21"

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        bidRequester.requestBidToken(bidParams)?.let {
            val handler = MBBidInterstitialVideoHandler(
                bidParams.getmPlacementId(), bidParams.getmUnitId()
            )
            handler.setInterstitialVideoListener(this)
            // playVideoMute is called only when the ad settings ask for muted sounds.
            if (adSettings.mutedAdSounds)
                handler.playVideoMute(1)
            videoHandler = handler
            handler.loadFromBid(it)
        }
    }

    override fun isAdReady(): Boolean {
        // Ready only when the base state agrees and the handler reports its bid ready; false while
        // no handler exists.
        return super.isAdReady() && videoHandler?.isBidReady == true
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && videoHandler != null
    }

    override fun showAd() {
        // Must only run while a handler exists; the !! throws before the first load or after
        // disposeAd.
        videoHandler!!.showFromBid()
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
        videoHandler?.setInterstitialVideoListener(null)
        videoHandler = null
    }

    // Interstitial Video Listener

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

    override fun onAdClose(isCompleteView: Boolean) {
        // Closing is reported whether or not the video was watched to the end.
        onAdClosed()
    }

    override fun onShowFail(errorMsg: String) {
        showFailed(errorMsg, 0)
    }

    override fun onVideoAdClicked(placementId: String, unitId: String) {
        onAdClicked()
    }

    override fun onVideoComplete(placementId: String, unitId: String) {}
    override fun onAdCloseWithIVReward(
        isCompleteView: Boolean, params: Int
    ) {
    }

    override fun onEndcardShow(placementId: String, unitId: String) {}
}
