/*
 * Loads a Mintegral banner from a bid token and exposes it as the agent's view. In
 * onRequestMainThread the banner is created hidden, sized from the bid params, given this agent as
 * listener and stored in bannerView before loadFromBid. Storing it first lets the load callbacks
 * and creativeIdentifier reach it. A load failure and disposeAd both pass the view to
 * destroyMainThread and clear the field. Opening or closing the banner's full-screen content
 * pauses or resumes the refresh timer.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class MintegralBannerAgent(
    private val params: BannerBidRequestParams,
    private val token: String
) : MediationBannerAgent(), BannerAdListener {

    override val creativeIdentifier: String?
        get() = bannerView?.requestId

    override val versionInfo: String
        get() = "MAL_16.1.81"

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val banner = MBBannerView(context)
        banner.visibility = View.GONE
        val size = BannerSize(5, params.width, params.height)
        banner.init(size, params.mPlacementId, params.mUnitId)
        banner.setBannerAdListener(this)
        banner.layoutParams = createLayoutParams()
        // Assigned before loading so that onLoadFailed can find and release this view.
        bannerView = banner
        banner.loadFromBid(token)
    }

    override fun disposeAd() {
        super.disposeAd()
        // The field is cleared after destroyMainThread takes the view, so view and
        // creativeIdentifier return null from then on.
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(view: Any) {
        super.onDestroyMainThread(view)
        // Only MBBannerView instances are released; any other view is handled by the base method
        // alone.
        if (view is MBBannerView) view.release()
    }

    var bannerView: MBBannerView? = null

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLoadFailed(ids: MBridgeIds?, msg: String?) {
        // The failed view is discarded right away; a later request creates a new one.
        destroyMainThread(bannerView)
        bannerView = null
        val error = MintegralErrorMapper.toBiddingError(msg)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onLogImpression(ids: MBridgeIds?) {}

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {}

    override fun showFullScreen(ids: MBridgeIds?) {
        // Refresh stays paused until closeFullScreen resumes it.
        setRefreshTimerPause(true)
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner(ids: MBridgeIds?) {}

    override val view: View?
        get() = bannerView

}
