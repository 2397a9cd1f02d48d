/*
 * Loads one AdMob app open ad at a time and shows it through the mediation layer's app open
 * adapter interface. loadAd passes itself to AppOpenAd.load as the load callback, so onAdLoaded or
 * onAdFailedToLoad later fills or clears appOpenAd and reports once to the stored LoadAdCallback.
 * show uses up the cached ad, so each show needs a new loadAd call first.
 */
package com.cleversolutions.adapters.admob

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

internal class AdMobAppOpenAdapter(
    private val adUnitId: String,
    private val adRequestBuilder: AdRequest.Builder
) : AppOpenAd.AppOpenAdLoadCallback(), AppOpenAdAdapter, AdStatusHandler {

    /**
     * Set from the response id of the last loaded ad and not cleared on show or on a failed load.
     */
    override var creativeIdentifier: String? = null

    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: LoadAdCallback? = null

    override fun getStatus(): String = ""

    override fun getVersionInfo(): String = "21.0.0"

    override fun toggleIgnoreMode() {
    }

    override fun loadAd(
        context: Context,
        landscape: Boolean,
        callback: LoadAdCallback?
    ) {
        // Only the latest callback is kept, so a second loadAd before the first result replaces
        // the first listener.
        this.loadCallback = callback
        AppOpenAd.load(
            context,
            adUnitId,
            adRequestBuilder.build(),
            if (landscape) AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE
            else AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this
        )
    }

    override fun isAdAvailable(): Boolean = appOpenAd != null

    override fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean) {
        val ad = appOpenAd
        if (ad == null) {
            // 1001: ad is not ready
            callback?.onShowFailed(AdError(1001).message)
            return
        }
        // Cleared before showing so the same ad cannot be shown twice, and isAdAvailable and
        // isAdCached turn false at once.
        appOpenAd = null
        // Without a callback no full-screen content callback is attached, so show events are not
        // reported anywhere.
        callback?.let {
            ad.fullScreenContentCallback = AdMobFullScreenCallback(it, this)
        }
        if (immersiveMode) ad.setImmersiveMode(immersiveMode)
        ad.show(activity)
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        appOpenAd = ad
        creativeIdentifier = ad.responseInfo.responseId
        // A throwing listener is logged rather than propagated, so loadCallback is still cleared
        // below.
        try {
            loadCallback?.onAdLoaded()
        } catch (e: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", e)
        }
        // Dropped after one report so the same listener is not notified again by a later load
        // result.
        loadCallback = null
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        appOpenAd = null
        try {
            loadCallback?.onAdFailedToLoad(AdError(error.code))
        } catch (e: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", e)
        }
        loadCallback = null
    }

    override val adType: AdType
        get() = AdType.None

    override val network: String
        get() = "AdMob"

    override val identifier: String
        get() = "AdMob"

    override val cpm: Double
        get() = 0.0

    override val priceAccuracy: Int
        get() = 2

    override val error: String
        get() = ""

    override val isAdCached: Boolean
        get() = appOpenAd != null

}
