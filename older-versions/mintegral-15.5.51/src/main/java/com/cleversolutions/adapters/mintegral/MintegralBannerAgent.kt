/*
 * Loads a Mintegral banner through bidding. Each request asks MintegralBidHelper for a bid payload
 * for the current size, builds a hidden MBBannerView for that payload and waits for the SDK
 * listener. bannerView holds the view from the latest load. It is cleared and released on the main
 * thread after a failed load or disposal, and when the requested size changes. Load callbacks
 * report to the base agent, and opening or closing a full-screen view pauses or resumes the
 * refresh timer.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MintegralBannerAgent(placement: String, unit: Int) : MediationBannerAgent(), BannerAdListener {

    var bannerView: MBBannerView? = null

    override val view: View?
        get() = bannerView

    override val versionInfo: String
        get() = "MAL_15.5.51"

    private val bidHelper = MintegralBidHelper(this)
    /**
     * The params start at loadedSize and are kept in step with it, so a bid fetched for old
     * dimensions is reset rather than reused.
     */
    private val bidParams = BannerBidRequestParams(placement, unit.toString(), loadedSize.width, loadedSize.height)

    init {
        rtbMode = true
    }

    override fun requestAd() {
        // A banner that is already ready is reported as loaded at once, with no new bid or view.
        if (isAdReady()) {
            onAdLoaded()
            return
        }
        requestMainThread()
        super.requestAd()
    }

    override fun onRequestMainThread() {
        // Example: if size changes from 320x50 to 300x250, the params become 300x250, the bid is
        // reset and the old view is released before a new payload is requested.
        if (loadedSize != size) {
            loadedSize = size
            bidParams.setHeight(loadedSize.height)
            bidParams.setWidth(loadedSize.width)
            bidHelper.resetBid(context)
            try {
                bannerView?.release()
                bannerView = null
            } catch (e: Throwable) {
                warning("Destroy view: $e")
            }
        }

        val payload = bidHelper.getBidPayload(bidParams)
        // With no payload, no view is created and no load starts in this call.
        if (payload != null) {
            val banner = MBBannerView(context)
            // The view is created GONE so it is not visible before display; hideAd restores this
            // state.
            banner.visibility = View.GONE
            banner.init(BannerSize(5, loadedSize.width, loadedSize.height), bidParams.getmPlacementId(), bidParams.getmUnitId())
            banner.setBannerAdListener(this)
            this.bannerView = banner
            banner.loadFromBid(payload)
        }
    }

    override fun hideAd() {
        bannerView?.visibility = View.GONE
        super.hideAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The field is cleared before the main-thread release, so later reads of view do not
        // return a view being destroyed.
        val view = bannerView
        bannerView = null
        destroyMainThread(view)
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MBBannerView) {
            target.release()
        }
    }

    override fun onExpiring() {
        bidHelper.resetBid(context)
        super.onExpiring()
    }

    // --------------------------- Mediation Events --------------------------->

    override fun onLoadFailed(ids: MBridgeIds?, error: String?) {
        // The failed view is dropped and released before the failure is reported, so the next
        // request builds a fresh one.
        val view = bannerView
        bannerView = null
        destroyMainThread(view)
        onAdFailedToLoad(error)
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        // The bid helper is notified before the framework learns of the load.
        bidHelper.onBidLoaded(context)
        onAdLoaded()
    }

    override fun onLogImpression(ids: MBridgeIds?) {

    }

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {

    }

    override fun showFullScreen(ids: MBridgeIds?) {
        // The refresh timer stays paused while the banner has a full-screen view open;
        // closeFullScreen resumes it.
        refreshTimerPause = true
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        refreshTimerPause = false
    }

    override fun onCloseBanner(ids: MBridgeIds?) {

    }
}
