/*
 * Loads and shows one bid interstitial through the SDK's new interstitial handler. requestAd moves
 * to the main thread, where the handler is created with the bid ids, muted if the ad settings ask,
 * loaded with the bid token and kept in interstitialHandler. Listener callbacks report loaded,
 * failed, shown, clicked and closed events to the base agent. The agent counts as cached only
 * while the base agent agrees and a handler is held, and showAd plays the ad only when the handler
 * reports the bid ready.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitialAgent(
    private val ids: MBridgeIds
) : MediationAgent(), NewInterstitialListener {

    private var interstitialHandler: MBBidNewInterstitialHandler? = null

    override fun getVersionInfo(): String = "MAL_16.2.61"

    override fun getCreativeIdentifier(): String? = interstitialHandler?.requestId

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val handler = MBBidNewInterstitialHandler(context, ids.placementId, ids.unitId)
        handler.setInterstitialVideoListener(this)
        // Mute is requested only when the ad settings mute sounds; otherwise the handler keeps its
        // default.
        if (adSettings.mutedAdSounds) {
            handler.playVideoMute(1)
        }
        handler.loadFromBid(ids.bidToken)
        interstitialHandler = handler
    }

    /**
     * Both conditions must hold, so a disposed agent never reports cached.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && interstitialHandler != null

    /**
     * With no handler, or with a bid that is not ready, the show fails with Ad not ready.
     */
    override fun showAd() {
        interstitialHandler?.let {
            if (it.isBidReady) {
                it.showFromBid()
                return
            }
        }
        showFailed("Ad not ready")
    }

    override fun disposeAd() {
        super.disposeAd()
        // The listener is detached before the handler is dropped, so this agent is no longer the
        // handler's listener.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }

    /**
     * Campaign success alone is not reported; onResourceLoadSuccess signals the load once
     * resources finish.
     */
    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {}

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        onAdLoaded()
    }

    /**
     * The failure text goes through MintegralErrorMapper to get its code.
     */
    override fun onResourceLoadFail(ids: MBridgeIds?, message: String?) {
        val error = MintegralErrorMapper.toBiddingError(message)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onAdShow(ids: MBridgeIds?) {
        onAdShown()
    }

    /**
     * The reward info is ignored for interstitials, and closing only reports onAdClosed.
     */
    override fun onAdClose(ids: MBridgeIds?, rewardInfo: RewardInfo?) {
        onAdClosed()
    }

    override fun onShowFail(
        ids: MBridgeIds?,
        message: String?
    ) {
        // A null message is reported as Internal.
        showFailed(message ?: "Internal")
    }

    override fun onVideoComplete(ids: MBridgeIds?) {}

    override fun onAdClicked(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {}

    override fun onEndcardShow(ids: MBridgeIds?) {}
}
