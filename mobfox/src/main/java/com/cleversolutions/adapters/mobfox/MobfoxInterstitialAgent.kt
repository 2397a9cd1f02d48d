/*
 * Wraps one MobFox interstitial, used for both interstitial and rewarded slots, as a CAS agent.
 * requestAd moves work to the main thread, where onRequestMainThread stores the rewarded flag,
 * creates the interstitial against an activity, applies a floor and starts loading. SDK listener
 * callbacks map to the agent's loaded, failed, shown, clicked, completed and closed events.
 * disposeAd sends the object to destroyMainThread for release.
 */
package com.cleversolutions.adapters.mobfox

import com.cleversolutions.ads.mediation.MediationAgent
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.core.MFXStorage

class MobfoxInterstitialAgent(
    private val adId: String,
    private val floorPrice: Float,
    private val rewarded: Boolean
) : MediationAgent(), MobfoxSDK.MFXInterstitialListener {

    private var interstitial: MobfoxSDK.MFXInterstitial? = null

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val activity = findActivity()
        // The v_rewarded flag is written before createInterstitial, so it is already set when the
        // SDK object for this request is created.
        MFXStorage.sharedInstance(activity).setPrefString(
            "v_rewarded",
            if (rewarded) "1" else "0"
        )
        val newInterstitial = MobfoxSDK.createInterstitial(activity, adId, this)
        // Same floor rule as the banner agent: a positive floorPrice first, then a positive
        // floorEcpm when floorPrice is negative, and no floor at 0.
        if (floorPrice > 0.0f) {
            MobfoxSDK.setInterstitialFloorPrice(newInterstitial, floorPrice)
        } else if (floorPrice < 0.0f && floorEcpm > 0.0) {
            MobfoxSDK.setInterstitialFloorPrice(newInterstitial, floorEcpm.toFloat())
        }
        interstitial = newInterstitial
        MobfoxSDK.loadInterstitial(newInterstitial)
    }

    override fun isAdCached(): Boolean {
        // Cached requires both the base state and a created interstitial, which showAd relies on
        // for its !!.
        return super.isAdCached() && interstitial != null
    }

    override fun showAd() {
        MobfoxSDK.showInterstitial(interstitial!!)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(interstitial)
        interstitial = null
    }

    override fun onDestroyMainThread(target: Any) {
        if (target is MobfoxSDK.MFXInterstitial) {
            MobfoxSDK.releaseInterstitial(target)
        }
    }

    override fun getVersionInfo(): String {
        return MobfoxSDK.getSdkVersion()
    }

    override fun onInterstitialShown(interstitial: MobfoxSDK.MFXInterstitial?) {
        onAdShown()
    }

    override fun onInterstitialFinished(interstitial: MobfoxSDK.MFXInterstitial?) {}

    override fun onInterstitialClosed(interstitial: MobfoxSDK.MFXInterstitial?) {
        // For rewarded ads, every close reports completion first and then the close;
        // onInterstitialFinished sends nothing.
        if (rewarded) {
            onAdCompleted()
        }
        onAdClosed()
    }

    override fun onInterstitialLoaded(interstitial: MobfoxSDK.MFXInterstitial?) {
        onAdLoaded()
    }

    override fun onInterstitialLoadFailed(interstitial: MobfoxSDK.MFXInterstitial?, error: String?) {
        onAdFailedToLoad(error)
    }

    override fun onInterstitialClicked(interstitial: MobfoxSDK.MFXInterstitial?, url: String?) {
        onAdClicked()
    }
}
