/*
 * Shows a Mintegral banner using a bid token that MintegralBiddingUnit has won. requestAd moves
 * the work to the main thread, where onRequestMainThread builds the view from the bid parameters
 * and loads it with the token. SDK callbacks are passed on as loaded, failed and clicked events,
 * and full-screen open and close pause and resume the refresh timer. bannerView is the shared
 * state: it is cleared on dispose or load failure, and the view is released on the main thread
 * through onDestroyMainThread.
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

    override val versionInfo: String
        get() = "MAL_15.6.31"
    var bannerView: MBBannerView? = null

    override fun getView(): View? = bannerView

    override fun requestAd() {
        requestMainThread()
        super.requestAd()
    }

    override fun onRequestMainThread() {
        val ad = MBBannerView(context)
        ad.visibility = View.GONE
        // Size type 5 with the width and height of the bid request
        ad.init(BannerSize(5, params.width, params.height), params.getmPlacementId(), params.getmUnitId())
        ad.setBannerAdListener(this)
        ad.layoutParams = createLayoutParams()
        // Stored before loading starts, so a failure callback can find this view and destroy it.
        bannerView = ad
        ad.loadFromBid(token)
    }

    override fun disposeAd() {
        super.disposeAd()
        // destroyMainThread leads to onDestroyMainThread, which releases the view.
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(ref: Any) {
        super.onDestroyMainThread(ref)
        if (ref is MBBannerView) ref.release()
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLoadFailed(ids: MBridgeIds?, msg: String?) {
        // A failed view is torn down before the failure is reported, so getView no longer returns
        // it.
        destroyMainThread(bannerView)
        bannerView = null
        onAdFailedToLoad(msg)
    }

    override fun onLogImpression(ids: MBridgeIds?) {
        // Not needs
    }

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {
        // Not needs
    }

    override fun showFullScreen(ids: MBridgeIds?) {
        // The refresh timer stays paused while the banner has a full-screen view open.
        setRefreshTimerPause(true)
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner(ids: MBridgeIds?) {
        // Not needs
    }
}
