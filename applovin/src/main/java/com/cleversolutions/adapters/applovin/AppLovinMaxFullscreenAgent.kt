/*
 * Shared base for the MAX interstitial and rewarded agents. Subclasses create and load the SDK ad
 * with this agent as listener. The callbacks here keep the loaded MaxAd and forward load, show,
 * click and close events to the mediation base. Network and identifier prefer the mediation info
 * and fall back to the unit.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

abstract class AppLovinMaxFullscreenAgent(
    protected val unit: AppLovinBiddingUnit
) : MediationAgent(), MaxAdListener, MaxAdHolder {

    private var maxAd: MaxAd? = null
    override fun getMaxAd(): MaxAd? = maxAd

    private var mediationInfo: MediationInfo? = null
    override fun setMediationInfo(info: MediationInfo?) { mediationInfo = info }

    override fun getVersionInfo(): String = AppLovinSdk.VERSION

    override fun getNetwork(): String = mediationInfo?.net ?: unit.demandSource

    override fun getIdentifier(): String = mediationInfo?.identifier ?: super.getIdentifier()

    override fun getCreativeIdentifier(): String? = maxAd?.creativeId

    override fun onAdLoaded(ad: MaxAd?) {
        this.maxAd = ad
        onAdLoaded()
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // Cleared on failure so getMaxAd and getCreativeIdentifier no longer report the previous
        // ad.
        this.maxAd = null
        unit.handleLoadError(this, error)
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        onAdShown()
    }

    override fun onAdHidden(ad: MaxAd?) {
        onAdClosed()
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        // The message is built from the error's code and text, and becomes "null : null" when no
        // error object arrives.
        showFailed("${error?.code} : ${error?.message}")
    }
}
