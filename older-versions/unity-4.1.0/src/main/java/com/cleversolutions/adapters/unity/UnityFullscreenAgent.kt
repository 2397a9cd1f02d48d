/*
 * Loads and shows Unity interstitial or rewarded ads for one placement id, using the SDK's static
 * load and show calls with this agent as both listeners. Loading runs on the main thread. Showing
 * reports onAdShown before UnityAds.show. Completion reports onAdCompleted only for a completed
 * state, then onAdClosed in every case.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.mediation.MediationAgent
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAds.UnityAdsLoadError
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState
import com.unity3d.ads.UnityAds.UnityAdsShowError
import com.unity3d.services.core.properties.SdkProperties

class UnityFullscreenAgent(private val placementId: String) :
    MediationAgent(), IUnityAdsLoadListener, IUnityAdsShowListener {

    override fun getVersionInfo(): String {
        return SdkProperties.getVersionName()
    }

    /**
     * Unlike the banner there is no ready check, so each request calls UnityAds.load again.
     */
    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        UnityAds.load(placementId, this)
    }

    override fun showAd() {
        val activity = findActivity()
        // A finishing activity is rejected by throwing to the caller, before show or onAdShown
        // happen.
        if (activity.isFinishing)
            throw Exception("Target activity is finishing")
        // onAdShown is reported before show is called, so a later show failure arrives after it.
        onAdShown()
        UnityAds.show(activity, placementId, this)
    }

    override fun onUnityAdsAdLoaded(adUnitId: String?) {
        onAdLoaded()
    }

    override fun onUnityAdsFailedToLoad(
        adUnitId: String?,
        error: UnityAdsLoadError?,
        message: String?
    ) {
        when (error) {
            // NO_FILL gets a fixed message. Other errors pass the SDK message, which may be null.
            UnityAdsLoadError.NO_FILL -> onAdFailedToLoad("No Fill")
            else -> onAdFailedToLoad(message)
        }
    }

    override fun onUnityAdsShowStart(adUnitId: String?) {
        // CallBack not used
    }

    override fun onUnityAdsShowClick(adUnitId: String?) {
        onAdClicked()
    }

    override fun onUnityAdsShowFailure(
        placementId: String?,
        error: UnityAdsShowError?,
        message: String?
    ) {
        // Only failures for this agent's placement with both an error and a message are handled.
        // All others are dropped.
        if (placementId == this.placementId && error != null && message != null) {
            // Ignore time out error
            if (error != UnityAdsShowError.INTERNAL_ERROR || message.indexOf("Show Invocation Timeout") < 0)
                // For example, INTERNAL_ERROR whose message contains "Show Invocation Timeout" is
                // skipped. INTERNAL_ERROR with another message, or any other error, is reported as
                // the name plus the message.
                showFailed("${error.name} $message")
        }
    }

    override fun onUnityAdsShowComplete(
        placementId: String?,
        state: UnityAdsShowCompletionState?
    ) {
        // Skipped or other states still close the ad but do not report onAdCompleted.
        if (state == UnityAdsShowCompletionState.COMPLETED)
            onAdCompleted()
        onAdClosed()
    }
}
