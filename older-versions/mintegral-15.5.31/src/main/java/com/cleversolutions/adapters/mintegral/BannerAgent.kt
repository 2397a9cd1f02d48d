/*
 * Runs a Mintegral banner through header bidding. The shared BidListener first gets a bid token
 * for the current banner size, and only then is an MBBannerView built and loaded from that token.
 * Banner SDK callbacks feed back into the mediation agent. A successful load reports the bid as
 * won. A failure, expiry or size change reports it as lost. Each of these outcomes also clears the
 * stored bid.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView

class BannerAgent(placementId: String, unitId: Int) : MediationBannerAgent(), BannerAdListener {

    /**
     * Built once from loadedSize at construction. onRequestMainThread rewrites width and height
     * whenever the requested size changes, so later bids match the view.
     */
    private val bidParams = BannerBidRequestParams(placementId, unitId.toString(), loadedSize.width, loadedSize.height)
    private val bidListener = BidListener(this)

    var bannerView: MBBannerView? = null

    init {
        setRtbMode(true)
    }

    override fun getView() = bannerView

    override fun getVersionInfo() = "MAL_15.5.31"

    override fun requestAd() {
        // A banner that is already ready is reported loaded at once, with no new bid and no new
        // view.
        if (isAdReady()) onAdLoaded()
        else {
            requestMainThread()
            super.requestAd()
        }
    }

    override fun onRequestMainThread() {
        // Example: a stored 320x50 bid meets a new 300x250 request. The params are updated, the
        // old bid is reported lost and the old view is released, so the fetch below bids again for
        // 300x250.
        if (loadedSize != size) {
            // Size changes, reset cached BID
            loadedSize = size
            bidParams.setHeight(loadedSize.height)
            bidParams.setWidth(loadedSize.width)
            bidListener.notifyLoss(context)
            try {
                bannerView?.release()
                bannerView = null
            } catch (e: Throwable) {
                warning("Destroy view: $e")
            }
        }

        // Null means no token is stored yet. fetchBidToken has just started a bid, and no view is
        // loaded until a later call finds the token.
        val bid = bidListener.fetchBidToken(bidParams)
        if (bid != null) {
            val view = MBBannerView(context)
            // Created hidden; hideAd returns the view to this state.
            view.visibility = View.GONE
            view.init(
                BannerSize(5, loadedSize.width, loadedSize.height),
                bidParams.getmPlacementId(), bidParams.getmUnitId()
            )
            view.setBannerAdListener(this)
            bannerView = view
            view.loadFromBid(bid)
        }
    }

    override fun hideAd() {
        bannerView?.visibility = View.GONE
        super.hideAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MBBannerView) target.release()
    }

    override fun onExpiring() {
        bidListener.notifyLoss(context)
        super.onExpiring()
    }

    override fun onLoadFailed(message: String?) {
        // The failed view is destroyed and its bid dropped, so the next request starts from
        // scratch.
        destroyMainThread(bannerView)
        bannerView = null
        bidListener.notifyLoss(context)
        onAdFailedToLoad(message)
    }

    override fun onLogImpression() {}

    override fun onLoadSuccessed() {
        bidListener.notifyWin(context)
        onAdLoaded()
    }

    override fun onClick() = onAdClicked()

    override fun onLeaveApp() {}

    /**
     * The refresh timer stays paused between showFullScreen and closeFullScreen.
     */
    override fun showFullScreen() = setRefreshTimerPause(true)

    override fun closeFullScreen() = setRefreshTimerPause(false)

    override fun onCloseBanner() {}

}
