/*
 * Loads and shows a single Pangle rewarded video. requestAd sets an ad count of one and an
 * orientation taken from the current activity, keeps the TTAdNative, and loads with this agent as
 * the listener. onRewardVideoAdLoad stores the ad, hides its download bar, registers for
 * interaction events and reports it as loaded. Show, click, close and completion events are passed
 * on, and a playback error reports a failed show.
 */
package com.cleversolutions.adapters.pangle

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.mediation.MediationAgent

internal class PangleRewardedAgent(
    private val unitId: String,
    private val adm: String?
) : MediationAgent(), TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private var adNative: TTAdNative? = null
    private var rewardVideoAd: TTRewardVideoAd? = null

    override fun getVersionInfo() = TTAdSdk.getAdManager().sdkVersion

    override fun requestAd() {
        val activity = findActivity()
        // Pangle orientation: 2 = horizontal, 1 = vertical
        val params = AdSlot.Builder().setCodeId(unitId).setAdCount(1).setOrientation(
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                2
            else 1
        ).withBid(adm).build()
        val native = TTAdSdk.getAdManager().createAdNative(activity)
        adNative = native
        native.loadRewardVideoAd(params, this)
    }

    /**
     * Expects onRewardVideoAdLoad to have stored an ad first.
     */
    override fun showAd() {
        rewardVideoAd!!.showRewardVideoAd(findActivity())
    }

    override fun onError(code: Int, message: String?) {
        // Code -16 passes 5 to onAdFailedToLoad, and any other code passes -1.
        onAdFailedToLoad("$message Code: $code", if (code == -16) 5f else -1f)
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        rewardVideoAd = ad
        ad.setShowDownLoadBar(false)
        ad.setRewardAdInteractionListener(this)
        onAdLoaded()
    }

    /**
     * Cache events and skip events are not passed on.
     */
    override fun onRewardVideoCached() {
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onAdClose() {
        onAdClosed()
    }

    override fun onVideoComplete() {
        onAdCompleted()
    }

    override fun onVideoError() {
        showFailed( "Video error")
    }

    /**
     * Reward verification is ignored, so completion is reported only through onVideoComplete.
     */
    override fun onRewardVerify(
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        code: Int,
        message: String?
    ) {
    }

    override fun onSkippedVideo() {
    }

}
