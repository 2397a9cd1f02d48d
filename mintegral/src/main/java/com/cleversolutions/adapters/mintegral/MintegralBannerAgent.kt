/*
 * Loads and shows one Mintegral banner for a bid. requestAd moves to the main thread, where a
 * hidden banner view is built with the bid ids and size, sized in pixels from the screen density,
 * and loaded with the bid token. SDK callbacks on this listener forward load, failure and click
 * events to the base agent, and pause the base refresh timer while the banner opens full-screen
 * content. bannerView holds the current view; disposal and load failure both release it on the
 * main thread and clear the field.
 */
package com.cleversolutions.adapters.mintegral

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerAgent(
    private val ids: MBridgeIds,
    private val mbSize: BannerSize
) : MediationBannerAgent(), BannerAdListener {

    /**
     * Set during the main-thread request and served by getView and getCreativeIdentifier; null
     * before a request and after a failure or disposal.
     */
    var bannerView: MBBannerView? = null

    override fun getVersionInfo(): String = "MAL_16.2.61"

    override fun getCreativeIdentifier(): String? = bannerView?.requestId

    override fun requestAd() {
        requestMainThread()
    }

    override fun onRequestMainThread() {
        val view = MBBannerView(context)
        view.visibility = View.GONE
        view.init(mbSize, ids.placementId, ids.unitId)
        view.setRefreshTime(0)
        view.setAllowShowCloseBtn(false)
        view.setBannerAdListener(this)

        // Converts the dp size to pixels, e.g. a 320x50 size at density 2.0 gives 640x100 pixels.
        val density = context.resources.displayMetrics.density
        view.layoutParams = ViewGroup.LayoutParams(
            (mbSize.width * density).toInt(),
            (mbSize.height * density).toInt()
        )
        bannerView = view
        // The field is set before loading, so the failure callback can release this view.
        view.loadFromBid(ids.bidToken)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(bannerView)
        bannerView = null
    }

    override fun onDestroyMainThread(target: Any) {
        // Only MBBannerView targets are released; any other target gets only the base handling.
        super.onDestroyMainThread(target)
        (target as? MBBannerView)?.release()
    }

    override fun onLoadSuccessed(ids: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLoadFailed(ids: MBridgeIds?, message: String?) {
        // The failed view is released and dropped, then the SDK message is mapped to an error code
        // and text.
        destroyMainThread(bannerView)
        bannerView = null
        val error = MintegralErrorMapper.toBiddingError(message)
        onAdFailedToLoad(error.message, error.code)
    }

    override fun onLogImpression(ids: MBridgeIds?) {}

    override fun onClick(ids: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(ids: MBridgeIds?) {}

    override fun showFullScreen(ids: MBridgeIds?) {
        // The refresh timer pauses while the banner shows full-screen content and resumes when
        // that content closes.
        setRefreshTimerPause(true)
    }

    override fun closeFullScreen(ids: MBridgeIds?) {
        setRefreshTimerPause(false)
    }

    override fun onCloseBanner(ids: MBridgeIds?) {}

    override fun getView(): View? = bannerView
}
