/*
 * Loads and shows a Mintegral rewarded video from a bid token through MBBidRewardVideoHandler.
 * onRequestMainThread builds the handler from the placement and unit ids, sets the listener,
 * applies muting from the ad settings and stores the handler, then calls loadFromBid. isAdReady
 * needs both the base check and isBidReady, and isAdCached only needs a stored handler. SDK
 * callbacks forward to the base agent's events; onLoadSuccess is ignored. disposeAd detaches the
 * listener and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardVideoAgent(
    private val params: CommonBidRequestParams,
    private val token: String
) : MediationAgent(), RewardVideoListener {

    override val creativeIdentifier: String? get() = handler?.requestId

    override val versionInfo: String get() = "MAL_16.1.81"

    override val isShowWithoutNetwork: Boolean get() = false

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = MBBidRewardVideoHandler(params.mPlacementId, params.mUnitId)
        ad.setRewardVideoListener(this)
        // Muting is set before loading, so it affects the ad from this load onward.
        if (adSettings.mutedAdSounds) ad.playVideoMute(1)
        handler = ad
        ad.loadFromBid(token)
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && handler != null
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && handler?.isBidReady == true
    }

    override fun showAd() {
        // Throws if no handler is stored, for example after disposeAd.
        handler!!.showFromBid()
    }

    override fun disposeAd() {
        super.disposeAd()
        handler?.setRewardVideoListener(null)
        handler = null
    }

    private var handler: MBBidRewardVideoHandler? = null

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {

    }

    override fun onVideoLoadFail(ids: MBridgeIds?, msg: String?) {
        val error = MintegralErrorMapper.toBiddingError(msg)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        // Completion is reported before the close, and only when the SDK marks the view as
        // complete; a skipped video produces only onAdClosed.
        if (info.isCompleteView) {
            onAdCompleted()
        }
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String?) {
        // A null message is reported as "Internal".
        showFailed(msg ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}
    override fun onEndcardShow(ids: MBridgeIds?) {}

}
