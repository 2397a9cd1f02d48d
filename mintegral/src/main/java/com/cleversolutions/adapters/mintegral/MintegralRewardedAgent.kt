/*
 * Loads and shows one bid rewarded video through the SDK's reward video handler, in the same way
 * as the interstitial agent. It requests on the main thread with optional mute and a bid token
 * load, checks readiness before showing, and detaches its listener on dispose. It differs by
 * returning false from isShowWithoutNetwork and by reporting completion when the close callback
 * says the video was fully viewed. Video load success, not the earlier load success, marks the ad
 * loaded.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class MintegralRewardedAgent(
    private val ids: MBridgeIds
) : MediationAgent(), RewardVideoListener {

    private var rewardVideoHandler: MBBidRewardVideoHandler? = null

    override fun getVersionInfo(): String = "MAL_16.2.61"

    override fun getCreativeIdentifier(): String? = rewardVideoHandler?.requestId

    /**
     * Returns false, whereas the interstitial agent leaves the base value in place.
     */
    override fun isShowWithoutNetwork(): Boolean = false

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val handler = MBBidRewardVideoHandler(context, ids.placementId, ids.unitId)
        handler.setRewardVideoListener(this)
        if (adSettings.mutedAdSounds) {
            handler.playVideoMute(1)
        }
        handler.loadFromBid(ids.bidToken)
        rewardVideoHandler = handler
    }

    /**
     * Cached only while the base agent agrees and a handler is held.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && rewardVideoHandler != null

    /**
     * Shows only a bid the handler reports ready; otherwise the show fails with Ad not ready.
     */
    override fun showAd() {
        rewardVideoHandler?.let {
            if (it.isBidReady) {
                it.showFromBid()
                return
            }
        }
        showFailed("Ad not ready")
    }

    override fun disposeAd() {
        super.disposeAd()
        rewardVideoHandler?.setRewardVideoListener(null)
        rewardVideoHandler = null
    }

    /**
     * The first load success is not reported; onVideoLoadSuccess signals the load.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {}

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, message: String?) {
        val error = MintegralErrorMapper.toBiddingError(message)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        // Completion is reported before the close and only for a fully viewed video, so a skipped
        // video closes without onAdCompleted.
        if (info.isCompleteView) {
            onAdCompleted()
        }
        onAdClosed()
    }

    override fun onShowFail(ids: MBridgeIds?, message: String?) {
        // A null message becomes Internal.
        showFailed(message ?: "Internal")
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}
}
