/*
 * Loads and shows a Mintegral interstitial video from a bid token through
 * MBBidInterstitialVideoHandler. onRequestMainThread builds the handler from the placement and
 * unit ids, sets this agent as listener and stores it before loadFromBid. Readiness needs both the
 * base check and the handler's isBidReady. SDK callbacks forward to the base agent's events. Only
 * onVideoLoadSuccess counts as loaded; onLoadSuccess is ignored. disposeAd detaches the listener
 * so a disposed agent receives no further callbacks.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class MintegralInterstitialVideoAgent(
    private val params: CommonBidRequestParams,
    private val token: String
) : MediationAgent(), InterstitialVideoListener {

    override val creativeIdentifier: String? get() = handler?.requestId
    override val versionInfo: String get() = "MAL_16.1.81"

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = MBBidInterstitialVideoHandler(params.mPlacementId, params.mUnitId)
        ad.setInterstitialVideoListener(this)
        handler = ad
        ad.loadFromBid(token)
    }

    /**
     * Reporting false declares that this ad cannot be shown without a network connection.
     */
    override val isShowWithoutNetwork: Boolean get() = false

    override fun isAdReady(): Boolean {
        return super.isAdReady() && handler?.isBidReady == true
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && handler != null
    }

    override fun showAd() {
        // showAd expects a handler; called before a request or after disposeAd, the !! throws.
        val ad = handler!!
        // Muting is applied just before showing, not when loading.
        if (adSettings.mutedAdSounds) {
            ad.playVideoMute(1)
        }
        ad.showFromBid()
    }

    override fun disposeAd() {
        super.disposeAd()
        handler?.setInterstitialVideoListener(null)
        handler = null
    }

    private var handler: MBBidInterstitialVideoHandler? = null

    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, msg: String) {
        val error = MintegralErrorMapper.toBiddingError(msg)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        // Closing never reports a completed view, and onAdCloseWithIVReward is ignored.
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String) {
        showFailed(msg)
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}
    override fun onAdCloseWithIVReward(ids: MBridgeIds?, info: RewardInfo?) {}
    override fun onEndcardShow(ids: MBridgeIds?) {}

}
