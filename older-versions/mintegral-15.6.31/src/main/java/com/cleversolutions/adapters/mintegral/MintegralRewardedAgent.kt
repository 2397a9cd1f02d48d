/*
 * Loads and shows a Mintegral rewarded video from a won bid token. requestAd moves the work to the
 * main thread, where a bid handler is built, muted if settings ask for it, and loaded with the
 * token. Readiness needs the handler to report its bid ready. SDK callbacks become mediation
 * events, and the reward is granted only for a complete view. disposeAd detaches the listener and
 * drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class MintegralRewardedAgent(
    private val params: CommonBidRequestParams,
    private val token: String
) : MediationAgent(), RewardVideoListener {

    override val versionInfo: String
        get() = "MAL_15.6.31"
    private var handler: MBBidRewardVideoHandler? = null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val ad = MBBidRewardVideoHandler(params.getmPlacementId(), params.getmUnitId())
        ad.setRewardVideoListener(this)
        if (adSettings.mutedAdSounds) {
            // Muting is decided once, at load time, from the ad settings.
            ad.playVideoMute(1)
        }
        handler = ad
        ad.loadFromBid(token)
    }

    override fun isAdReady(): Boolean {
        return super.isAdReady() && handler?.isBidReady == true
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && handler != null
    }

    override fun showAd() {
        // Throws if called before a request or after disposeAd has cleared the handler.
        handler!!.showFromBid("")
    }

    override fun disposeAd() {
        super.disposeAd()
        // Detaching the listener stops late SDK callbacks from reaching a disposed agent.
        handler?.setRewardVideoListener(null)
        handler = null
    }

    override fun onLoadSuccess(ids: MBridgeIds?) {
        // Not needs
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, msg: String?) {
        // A null message is passed on as it is here, while a null show-failure message becomes
        // "Internal".
        onAdFailedToLoad(msg)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, reward: RewardInfo) {
        // Completion is reported before close, and only when the SDK marks the view complete; a
        // skipped video just closes.
        if (reward.isCompleteView) onAdCompleted()
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String?) {
        showFailed(msg ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
        // Not used
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
        // Not used
    }
}
