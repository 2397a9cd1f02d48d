/*
 * Loads AppLovin banner ads by size when the zone is empty and by zone id otherwise, with this
 * agent as both load and click listener. A received ad is rendered into one AppLovinAdView,
 * created on the first successful receive and reused afterwards, which the mediation layer reaches
 * through getView. Load errors go to AppLovinUtils.reportError. disposeAd hands the view to
 * destroyMainThread, and onDestroyMainThread destroys it.
 */
package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent

class AppLovinBannerAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationBannerAgent(), AppLovinAdClickListener, AppLovinAdLoadListener {

    var adView: AppLovinAdView? = null
    /**
     * Starts as the zone and becomes the numeric id of the last ad that reached renderAd.
     */
    private var creativeIdentifier: String = zone
    override fun getCreativeIdentifier(): String = creativeIdentifier

    /**
     * Size id 0 maps to BANNER and 1 maps to LEADER. Any other id throws, and adReceived turns
     * that into a load failure through its catch.
     */
    private fun getAdSize(): AppLovinAdSize {
        return when (getSizeId()) {
            1 -> AppLovinAdSize.LEADER
            0 -> AppLovinAdSize.BANNER
            else -> throw Exception("Wrong size")
        }
    }

    override fun getVersionInfo(): String = AppLovinSdk.VERSION

    override fun getView(): View? = adView

    override fun requestAd() {
        // Ask the SDK for an ad
        if (zone.isEmpty()) {
            sdk.adService.loadNextAd(getAdSize(), this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    /**
     * The base class resumes before the view, while pause below pauses the view before the base
     * class.
     */
    override fun resume() {
        super.resume()
        adView?.resume()
    }

    override fun pause() {
        adView?.pause()
        super.pause()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is AppLovinAdView) {
            target.destroy()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(adView)
        adView = null
    }

    override fun adReceived(ad: AppLovinAd?) {
        if (ad == null) {
            onAdFailedToLoad("Ad lost view", 0)
            return
        }
        try {
            val adView = adView ?: AppLovinAdView(sdk, getAdSize(), context).also {
                it.setAdClickListener(this)
                it.layoutParams = createLayoutParams()
                this.adView = it
                it.visibility = View.VISIBLE
                // The return exits adReceived itself, so a view that cannot be made visible is
                // never rendered and onAdLoaded is not called. The view is already stored, so the
                // next receive reuses it without this check.
                if (it.visibility != View.VISIBLE) {
                    onAdFailedToLoad("Ad blocked by OS", 0, 360.0f)
                    return
                }
            }
            creativeIdentifier = ad.adIdNumber.toString()
            adView.renderAd(ad)
            onAdLoaded()
        } catch (cause: Throwable) {
            onAdFailedToLoad(cause.toString(), 0)
        }
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinUtils.reportError(this, errorCode)
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }
}
