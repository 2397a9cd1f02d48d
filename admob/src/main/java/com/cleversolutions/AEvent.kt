/*
 * Lets AdMob's mediation layer load and show ads through AdMobBridge. One object implements both
 * the newer Adapter and Mediation*Ad interfaces and the older CustomEvent interstitial and banner
 * interfaces. Each load path reads a server parameter and asks AdMobBridge for either a Boolean
 * result or a placeholder view. It then answers the AdMob callback with success or with the
 * bridge's no-fill error. A successful load stores the returned callback or listener, and the
 * matching show call later hands that stored object back to AdMobBridge, so showing depends on a
 * prior load on the same instance.
 */
package com.cleversolutions

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cleversolutions.adapters.admob.AdMobBridge
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.mediation.customevent.CustomEventListener

class AEvent : Adapter(), CustomEventInterstitial, CustomEventBanner, MediationRewardedAd, MediationBannerAd, MediationInterstitialAd {

    /**
     * Set only by the CustomEvent request methods, and set even when the load fails.
     * showInterstitial passes it to AdMobBridge, so it is null if no CustomEvent request has
     * happened.
     */
    private var customListener: CustomEventListener? = null
    /**
     * Holds the callback AdMob returns from onSuccess in any of the three Mediation load paths.
     * showAd reports through it, and it stays null when no load has succeeded.
     */
    private var adCallback: MediationAdCallback? = null
    private var adView: View? = null

    /**
     * Parses the fixed version text into numbers, so "2.8.1" yields VersionInfo(2, 8, 1). A
     * missing minor or patch part defaults to 0, and a non-numeric part would throw
     * NumberFormatException.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        val versionNums = "2.8.1".split(".")
        val major = versionNums[0].toInt()
        val minor = if (versionNums.size > 1) versionNums[1].toInt() else 0
        val minorBugFix = if (versionNums.size > 2) versionNums[2].toInt() else 0
        return VersionInfo(major, minor, minorBugFix)
    }

    /**
     * Reports the same version as the SDK version.
     */
    override fun getVersionInfo(): VersionInfo {
        return getSDKVersionInfo()
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: MutableList<MediationConfiguration>
    ) {
        // Reports success at once, since this adapter does no setup of its own.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadRewardedAd(
        config: MediationRewardedAdConfiguration,
        callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        // The rewarded path passes 4 to the bridge here, while both interstitial paths pass 2.
        if (AdMobBridge.dispatchBidResult(
                config.serverParameters.getString("parameter"),
                4
            )
        ) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobBridge.getNoFillError())
        }
    }

    override fun showAd(context: Context) {
        AdMobBridge.reportFullScreenAd(adCallback)
    }

    override fun loadInterstitialAd(
        config: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // Clears any callback from an earlier load, so after a failed load showAd has nothing
        // stale to report through.
        adCallback = null
        if (AdMobBridge.dispatchBidResult(
                config.serverParameters.getString("parameter"),
                2
            )
        ) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobBridge.getNoFillError())
        }
    }

    override fun requestInterstitialAd(
        context: Context,
        listener: CustomEventInterstitialListener,
        serverParameter: String?,
        mediationAdRequest: MediationAdRequest,
        customEventExtras: Bundle?
    ) {
        customListener = listener
        if (AdMobBridge.dispatchBidResult(
                serverParameter,
                2
            )
        ) {
            listener.onAdLoaded()
        } else {
            listener.onAdFailedToLoad(AdMobBridge.getNoFillError())
        }
    }

    override fun showInterstitial() {
        AdMobBridge.reportCustomEventAd(customListener)
    }

    override fun onDestroy() {
        adCallback = null
        customListener = null
        adView = null
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun loadBannerAd(
        config: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        // Success is judged by whether the bridge returns a view. The view is kept because getView
        // returns it afterwards.
        adView = AdMobBridge.createPlaceholderView(
            config.context,
            config.serverParameters
                .getString("parameter")
        )
        if (adView != null) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobBridge.getNoFillError())
        }
    }

    override fun requestBannerAd(
        context: Context,
        listener: CustomEventBannerListener,
        serverParameter: String?,
        size: AdSize,
        mediationAdRequest: MediationAdRequest,
        customEventExtras: Bundle?
    ) {
        customListener = listener
        // Unlike loadBannerAd, this path hands the view straight to the listener and does not
        // store it, so getView does not see it.
        val view = AdMobBridge.createPlaceholderView(context, serverParameter)
        if (view != null) {
            listener.onAdLoaded(view)
        } else {
            listener.onAdFailedToLoad(AdMobBridge.getNoFillError())
        }
    }

    override fun getView(): View {
        // Throws NullPointerException if called before a successful loadBannerAd or after
        // onDestroy.
        return adView!!
    }
}
