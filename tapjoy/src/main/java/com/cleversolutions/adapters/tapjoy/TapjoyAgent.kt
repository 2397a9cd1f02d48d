/*
 * Loads and shows one Tapjoy placement named by zone, turning its placement and video callbacks
 * into MediationAgent load, show, click, close and completion events. requestAd stores the
 * placement in tjPlacement, which isAdCached and showAd later read. A load counts as finished only
 * when onContentReady fires, not at onRequestSuccess.
 */
package com.cleversolutions.adapters.tapjoy

import com.cleversolutions.ads.mediation.MediationAgent
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy

class TapjoyAgent(private val zone: String) : MediationAgent(), TJPlacementListener,
    TJPlacementVideoListener {

    private var tjPlacement: TJPlacement? = null

    override fun requestAd() {
        // Fails at once with code 0 while Tapjoy is not connected.
        if (!Tapjoy.isConnected()) {
            onAdFailedToLoad("Not initialized", 0)
            return
        }

        Tapjoy.setActivity(findActivity())

        // The placement is stored even when null, so a missing placement also makes isAdCached
        // false.
        val placement = Tapjoy.getPlacement(zone, this).also {
            tjPlacement = it
        }
        if (placement == null) {
            onAdFailedToLoad("Placement not found", 6)
            return
        }
        placement.setVideoListener(this)
        placement.requestContent()
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && tjPlacement != null
    }

    override fun showAd() {
        val placement = tjPlacement
        // Content must be ready, not just present; otherwise showContent is never called.
        if (placement == null || !placement.isContentReady) {
            showFailed("Ad not ready")
            return
        }
        Tapjoy.setActivity(findActivity())
        placement.showContent()
    }

    // TJPlacement listener
    override fun onRequestSuccess(placement: TJPlacement?) {
        // Checks the stored placement rather than the argument; with no available content it
        // reports no fill, otherwise it waits for onContentReady.
        if (tjPlacement?.isContentAvailable != true) {
            onAdFailedToLoad("No fill", 3)
        }
    }

    override fun onContentReady(placement: TJPlacement?) {
        onAdLoaded()
    }

    override fun onRequestFailure(placement: TJPlacement?, tjError: TJError?) {
        when {
            tjError == null -> onAdFailedToLoad("Unknown Error", 0)
            // Error code 204 is reported as no fill with code 3; other errors pass their message
            // with code 0.
            tjError.code == 204 -> onAdFailedToLoad("No fill", 3)
            else -> onAdFailedToLoad(tjError.message, 0)
        }
    }

    override fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?) {
    }

    override fun onRewardRequest(placement: TJPlacement?, request: TJActionRequest?, itemId: String?, quantity: Int) {
    }

    override fun onClick(placement: TJPlacement?) {
        onAdClicked()
    }

    override fun onContentShow(placement: TJPlacement?) {
        onAdShown()
    }

    override fun onContentDismiss(placement: TJPlacement?) {
        onAdClosed()
    }

    // TJPlacementVideoListener listener
    override fun onVideoStart(placement: TJPlacement?) {
    }

    override fun onVideoError(placement: TJPlacement?, error: String?) {
        // A playback error is reported as a show failure, using "Internal" when no message is
        // given.
        showFailed(error ?: "Internal")
    }

    override fun onVideoComplete(placement: TJPlacement?) {
        onAdCompleted()
    }

    override fun getVersionInfo(): String = Tapjoy.getVersion()
}
