/*
 * Runs one Mintegral banner through a bidding round and then loads the banner from the won bid. A
 * request first asks BidRequester for a held bid token. Without a token, a bid starts and nothing
 * more happens on that call. With a token, the main-thread step builds a hidden MBBannerView sized
 * to loadedSize and loads it from that token. Load success sends the win notice before reporting
 * the load, while a size change, expiry or load failure declines the held bid so the next round
 * bids again.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView

class BannerAgent(
    placementId: String,
    unitId: Int
) : MediationBannerAgent(), BannerAdListener {

    private val bidRequester = BidRequester(this)
    /**
     * loadedSize is whatever the base class holds at construction; onRequestMainThread keeps these
     * width and height values in step with it.
     */
    private val bidParams = BannerBidRequestParams(
        placementId, unitId.toString(), loadedSize.width, loadedSize.height
    )
    var bannerView: MBBannerView? = null
    override val view: View?
        get() = bannerView

    init {
        setRtbMode(true)
    }

    override fun getVersionInfo() = "MAL_15.5.21"

    override fun requestAd() {
        // A banner that is already loaded is reported again without starting a new bid.
        if (isAdReady()) {
            onAdLoaded()
            return
        }
        requestMainThread()
        super.requestAd()
    }

    override fun onRequestMainThread() {
        // The held bid and view are tied to the old size. For example, a 320x50 view followed by a
        // 728x90 request gets new bid dimensions, its old bid declined and the old view released.
        if (loadedSize != size) {
            loadedSize = size
            bidParams.setHeight(loadedSize.height)
            bidParams.setWidth(loadedSize.width)
            bidRequester.cancelBid(context)
            try {
                bannerView?.release()
                bannerView = null
            } catch (e: Throwable) {
                warning("Destroy view: $e")
            }
        }
        // Null means no token is held yet; a bid has just been started and the view is built only
        // on a later call.
        bidRequester.requestBidToken(bidParams)?.let {
            val banner = MBBannerView(context)
            // The view stays hidden until shown; hideAd puts it back in this state.
            banner.visibility = View.GONE
            banner.init(
                BannerSize(5, loadedSize.width, loadedSize.height),
                bidParams.getmPlacementId(), bidParams.getmUnitId()
            )
            banner.setBannerAdListener(this)
            bannerView = banner
            banner.loadFromBid(it)
        }
    }

    override fun hideAd() {
        bannerView?.visibility = View.GONE
        super.hideAd()
    }

    override fun disposeAd() {
        super.disposeAd()
        // The release happens in onDestroyMainThread, which acts only on an MBBannerView target.
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MBBannerView)
            target.release()
    }

    override fun onExpiring() {
        bidRequester.cancelBid(context)
        super.onExpiring()
    }

    // BannerAdListener

    override fun onLoadFailed(errorString: String?) {
        // The failed view is released on the main thread and dropped, and its spent bid declined, so
        // the next request bids again and builds a fresh view.
        destroyMainThread(bannerView)
        bannerView = null
        bidRequester.cancelBid(context)
        onAdFailedToLoad(errorString)
    }

    override fun onLogImpression() {}

    override fun onLoadSuccessed() {
        // The win notice also clears the held bid, so a later request bids again.
        bidRequester.notifyWin(context)
        onAdLoaded()
    }

    override fun onClick() {
        onAdClicked()
    }

    override fun onLeaveApp() {}

    override fun showFullScreen() {
        // Between showFullScreen and closeFullScreen the banner's refresh timer stays paused.
        setRefreshTimerPause(true)
    }

    override fun closeFullScreen() {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner() {}
}
