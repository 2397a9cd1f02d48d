/*
 * Loads a banner from a bid token obtained before this agent was built: requestAd schedules
 * onRequestMainThread, which creates an MBBannerView sized from the bid parameters and loads it
 * from the token. SDK callbacks become the base agent's loaded, failed and clicked events, and the
 * view is released through destroyMainThread on failure or disposal.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View

import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class BannerAgent(
    private val bidParams: BannerBidRequestParams,
    private val bidToken: String
) : MediationBannerAgent(), BannerAdListener {

    var banner: MBBannerView? = null

    override val view: View?
        get() = banner

    override val versionInfo: String
        get() = "MAL_15.7.21"

    override fun requestAd() {
        requestMainThread()
        super.requestAd()
    }

    /**
     * The view is configured while hidden and stored in the field before loadFromBid, so a failure
     * callback can find it to release.
     */
    override fun onRequestMainThread() {
        val banner = MBBannerView(context)

        banner.run {
            visibility = View.GONE
            init(BannerSize(5, bidParams.width, bidParams.height), bidParams.getmPlacementId(), bidParams.getmUnitId())
            setBannerAdListener(this@BannerAgent)
            layoutParams = createLayoutParams()
        }
        this.banner = banner
        banner.loadFromBid(bidToken)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(banner)
        banner = null
    }

    override fun onDestroyMainThread(currentAd: Any) {
        super.onDestroyMainThread(currentAd)
        if (currentAd is MBBannerView)
            currentAd.release()
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        onAdLoaded()
    }

    /**
     * After a failure, the view property returns null until the next request.
     */
    override fun onLoadFailed(ids: MBridgeIds?, reason: String?) {
        destroyMainThread(banner)
        banner = null
        onAdFailedToLoad(reason)
    }

    override fun onLogImpression(ids: MBridgeIds?) {}

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {}

    /**
     * The refresh timer stays paused until closeFullScreen resumes it.
     */
    override fun showFullScreen(ids: MBridgeIds?) {
        refreshTimerPause = true
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        refreshTimerPause = false
    }

    override fun onCloseBanner(ids: MBridgeIds?) {}
}
