/*
 * Runs one Unity full-screen placement, used for both interstitial and rewarded ads. requestAd
 * moves to the main thread, where UnityAds.load is called with this object as the load listener.
 * showAd opens the placement on the current activity with this object as the show listener. The
 * SDK's load and show callbacks become the framework's loaded, failed, clicked, completed and
 * closed events.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.mediation.MediationAgent
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAds.UnityAdsLoadError
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState
import com.unity3d.ads.UnityAds.UnityAdsShowError

internal class UnityAdAgent(private val placementId: String) : MediationAgent(), IUnityAdsLoadListener,
    IUnityAdsShowListener {

    override fun getCreativeIdentifier(): String = placementId

    override fun getVersionInfo(): String {
        return UnityAds.getVersion()
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        UnityAds.load(placementId, this)
    }

    /**
     * A finishing activity makes this throw before anything is shown. onAdShown is reported before
     * UnityAds.show, which is why onUnityAdsShowStart does nothing.
     */
    override fun showAd() {
        val activity = findActivity()
        if (activity.isFinishing) {
            throw Exception("Target activity is finishing")
        }
        onAdShown()
        UnityAds.show(activity, placementId, this)
    }

    override fun onUnityAdsAdLoaded(placementId: String?) {
        onAdLoaded()
    }

    override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAdsLoadError?, message: String?) {
        // NO_FILL gets fixed text and code 3. INVALID_ARGUMENT keeps the SDK message with code 6
        // and 360f. INITIALIZE_FAILED and TIMEOUT get fixed text with 120f and 10f. Any other
        // error, or a null one, keeps the SDK message with code 0.
        when (error) {
            UnityAdsLoadError.NO_FILL -> onAdFailedToLoad("No Fill", 3)
            UnityAdsLoadError.INVALID_ARGUMENT -> onAdFailedToLoad(message, 6, 360f)
            UnityAdsLoadError.INITIALIZE_FAILED -> onAdFailedToLoad("Unity not initialized", 0, 120f)
            UnityAdsLoadError.TIMEOUT -> onAdFailedToLoad("No connection", 2, 10f)
            else -> onAdFailedToLoad(message, 0)
        }
    }

    override fun onUnityAdsShowStart(placementId: String?) {
        // Ignore because Show called for OnAdShown earlier
    }

    override fun onUnityAdsShowFailure(placementId: String?, error: UnityAdsShowError?, message: String?) {
        // Callbacks for another placement, or with a null error or message, are ignored. TIMEOUT,
        // INTERNAL_ERROR and messages containing "Show Invocation Timeout" are also dropped. Any
        // other failure reaches showFailed as the error name, a space and the message.
        if (placementId == this.placementId && error != null && message != null) {
            if (error == UnityAdsShowError.TIMEOUT || error == UnityAdsShowError.INTERNAL_ERROR)
                return
            if (message.indexOf("Show Invocation Timeout") < 0)
                showFailed(error.name + ' ' + message)
        }
    }

    override fun onUnityAdsShowClick(placementId: String?) {
        onAdClicked()
    }

    override fun onUnityAdsShowComplete(placementId: String?, state: UnityAdsShowCompletionState?) {
        // Completion is reported only for the COMPLETED state, while a close is reported for every
        // state.
        if (state == UnityAdsShowCompletionState.COMPLETED)
            onAdCompleted()
        onAdClosed()
    }

}
