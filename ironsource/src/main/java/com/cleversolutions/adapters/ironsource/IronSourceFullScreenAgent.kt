/*
 * Base for the LevelPlay interstitial and rewarded-video agents. It implements both SDK listener
 * interfaces and the impression listener, and it turns their callbacks into mediation agent
 * events. The latest AdInfo is set on ready and on open, and cleared on a new request and on
 * dispose; it supplies the creative id and filters impression revenue. Subclasses supply requestAd
 * and showAd: they register this object as listener before loading and as impression listener
 * before showing.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.adapters.ironsource.IronSourceAdapterUtils.reportLoadError
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

abstract class IronSourceFullScreenAgent : MediationAgent(),
    LevelPlayRewardedVideoManualListener, LevelPlayInterstitialListener,
    AdInfoHolder, ImpressionDataListener {

    /**
     * Null until the SDK reports ready. While it is null, getCreativeIdentifier returns null as
     * well.
     */
    private var adInfo: AdInfo? = null
    private var mediationInfo: MediationInfo? = null

    init {
        waitForPayments = true
    }

    override fun getAdInfo(): AdInfo? {
        return adInfo
    }

    override fun setAdInfo(adInfo: AdInfo?) {
        this.adInfo = adInfo
    }

    override fun getMediationInfo(): MediationInfo? {
        return mediationInfo
    }

    override fun setMediationInfo(mediationInfo: MediationInfo?) {
        this.mediationInfo = mediationInfo
    }

    override fun getVersionInfo(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun getNetwork(): String {
        // Uses IronSource as the network name when no mediation info has been set.
        return mediationInfo?.getNet() ?: "IronSource"
    }

    override fun getIdentifier(): String {
        return mediationInfo?.getIdentifier() ?: super.getIdentifier()
    }

    override fun getCreativeIdentifier(): String? {
        return adInfo?.auctionId
    }

    // MARK: CommonCallback

    override fun onAdReady(adInfo: AdInfo?) {
        this.adInfo = adInfo
        onAdLoaded()
    }

    override fun onAdLoadFailed(error: IronSourceError?) {
        reportLoadError(error)
    }

    override fun onAdShowSucceeded(adInfo: AdInfo?) {}

    override fun onAdShowFailed(error: IronSourceError?, adInfo: AdInfo?) {
        IronSource.removeImpressionDataListener(this)
        showFailed(error?.errorMessage ?: "Empty error")
    }

    override fun onAdOpened(adInfo: AdInfo?) {
        // Refreshed on open as well as on ready, so impressions are matched against the ad
        // actually shown.
        this.adInfo = adInfo
        onAdShown()
    }

    override fun onAdClicked(adInfo: AdInfo?) {
        onAdClicked()
    }

    override fun onAdClicked(placement: Placement?, adInfo: AdInfo?) {
        onAdClicked()
    }

    override fun onAdRewarded(placement: Placement?, adInfo: AdInfo?) {
        onAdCompleted()
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        // Removed before reporting the close, which stops impression revenue reporting for this
        // agent once its ad has closed.
        IronSource.removeImpressionDataListener(this)
        onAdClosed()
    }

    override fun disposeAd() {
        super.disposeAd()
        // Cleared after the base dispose, so a disposed agent gives no creative id and matches no
        // impression unless the impression's own instanceId is null.
        adInfo = null
    }

    override fun onImpressionSuccess(data: ImpressionData) {
        // Revenue is reported only when the impression's instance id matches the held adInfo.
        reportImpressionRevenue(data, adInfo)
    }
}
