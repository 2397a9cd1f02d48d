/*
 * Loads and shows an AppLovin incentivized interstitial. requestAd creates a fresh
 * AppLovinIncentivizedInterstitial for the zone, or a default one when the zone is empty, and
 * preloads it with this agent as load listener. showAd then passes the agent as reward, display
 * and click listener. SDK callbacks are forwarded to the mediation base as loaded, shown, clicked,
 * closed and, on a verified reward, completed.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

class AppLovinIncentivizedAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationAgent(), AppLovinAdLoadListener, AppLovinAdDisplayListener,
    AppLovinAdClickListener, AppLovinAdRewardListener {

    private var interstitial: AppLovinIncentivizedInterstitial? = null
    /**
     * Holds the zone until an ad is displayed, then the displayed ad's id. It falls back to the
     * zone when the ad or its id is null.
     */
    private var creativeIdentifier: String? = zone
    override fun getCreativeIdentifier(): String? = creativeIdentifier

    override fun getVersionInfo(): String = AppLovinSdk.VERSION

    /**
     * Cached only while the base class agrees and an interstitial exists; disposeAd clears it.
     */
    override fun isAdCached(): Boolean = super.isAdCached() && interstitial != null

    override fun requestAd() {
        // Ask the SDK to load an ad
        (if (zone.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(sdk)
        } else {
            AppLovinIncentivizedInterstitial.create(zone, sdk)
        }).also {
            interstitial = it
            it.preload(this)
        }
    }

    /**
     * Shows only when the interstitial exists and reports it is ready. Otherwise, including before
     * any requestAd, the failure is reported as not ready.
     */
    override fun showAd() {
        interstitial?.let {
            if (it.isAdReadyToDisplay) {
                it.show(
                    context, // Activity context
                    this,    // Ad reward listener
                    null,    // Video playback listener
                    this,    // Ad display listener
                    this     // Ad click listener
                )
                return
            }
        }
        showFailed("Ad not ready")
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitial = null
    }

    override fun adReceived(ad: AppLovinAd?) {
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinUtils.reportError(this, errorCode)
    }

    // Ad display listener
    override fun adDisplayed(ad: AppLovinAd?) {
        creativeIdentifier = ad?.adIdNumber?.toString() ?: zone
        onAdShown()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun adHidden(ad: AppLovinAd?) {
        onAdClosed()
    }

    // AppLovinAdRewardListener implementation.
    override fun userRewardVerified(ad: AppLovinAd?, response: Map<String, String>?) {
        onAdCompleted()
    }

    override fun userOverQuota(ad: AppLovinAd?, response: Map<String, String>?) {
    }

    override fun userRewardRejected(ad: AppLovinAd?, response: Map<String, String>?) {
    }

    override fun validationRequestFailed(ad: AppLovinAd?, responseCode: Int) {
    }
}
