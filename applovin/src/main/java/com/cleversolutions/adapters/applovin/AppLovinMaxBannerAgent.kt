/*
 * Loads AppLovin MAX banner, leader or MREC ads through a MaxAdView built for the bidding unit's
 * id and SDK. requestAd only builds and configures the view. loadAd is started in
 * onRequestMainThread, after the unit's banner retries are disabled. Auto refresh is stopped when
 * the view is built and again after each load result, and expanding and collapsing pause and
 * resume the refresh timer. Load failures go to the unit's handleLoadError, and MaxAdHolder
 * exposes the last loaded MaxAd.
 */
package com.cleversolutions.adapters.applovin

import android.graphics.Color
import android.view.View
import androidx.annotation.MainThread
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

class AppLovinMaxBannerAgent(
    private val unit: AppLovinBiddingUnit
) : MediationBannerAgent(), MaxAdViewAdListener, MaxAdHolder {

    var adView: MaxAdView? = null

    private var maxAd: MaxAd? = null
    override fun getMaxAd(): MaxAd? = maxAd

    /**
     * Size id 1 gives LEADER and 2 gives MREC. Any other id, such as 0, falls back to BANNER.
     */
    private fun getAdFormat(): MaxAdFormat {
        return when (getSizeId()) {
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> MaxAdFormat.BANNER
        }
    }

    private var mediationInfo: MediationInfo? = null
    override fun setMediationInfo(info: MediationInfo?) { mediationInfo = info }

    override fun getVersionInfo(): String = AppLovinSdk.VERSION

    /**
     * Prefers the network from the mediation info set by setMediationInfo and falls back to the
     * unit's demand source. getIdentifier below follows the same rule.
     */
    override fun getNetwork(): String = mediationInfo?.net ?: unit.demandSource

    override fun getIdentifier(): String = mediationInfo?.identifier ?: super.getIdentifier()

    override fun getCreativeIdentifier(): String? = maxAd?.creativeId

    override fun getView(): View? = adView

    override fun requestAd() {
        val activity = findActivity()

        // Create the banner and its view
        adView = MaxAdView(unit.unitId, getAdFormat(), unit.sdk, activity).apply {
            // Set this class as a listener for ad load events
            setListener(this@AppLovinMaxBannerAgent)
            // The view layout in its parent view
            layoutParams = createLayoutParams()
            // Set background color to Clear
            setBackgroundColor(Color.TRANSPARENT)
            // Disable auto retries of loading
            setExtraParameter("auto_retries_disabled", "true")
            // Allow the auto refresh to be paused immediately
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            // The banner stops automatically refreshing
            stopAutoRefresh()
        }
        requestMainThread()
    }

    override fun onRequestMainThread() {
        // Requires requestAd to have run first; with a null view the !! throws.
        val adView = adView!!
        adView.visibility = View.VISIBLE
        // If the OS keeps the view hidden, the load is abandoned by throwing before loadAd.
        if (adView.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }
        unit.disableBannerRetries()
        adView.loadAd()
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        if (target is MaxAdView) {
            target.destroy()
        }
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(adView)
        adView = null
    }

    // Ad loading callbacks
    @MainThread
    override fun onAdLoaded(ad: MaxAd?) {
        adView?.stopAutoRefresh()
        this.maxAd = ad
        onAdLoaded()
    }

    @MainThread
    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        adView?.stopAutoRefresh()
        this.maxAd = null
        unit.handleLoadError(this, error)
    }

    /**
     * A display failure of a banner is reported to the mediation layer as a load failure, with the
     * text "code : message".
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        onAdFailedToLoad("${error?.code} : ${error?.message}", 0)
    }

    override fun onAdDisplayed(ad: MaxAd?) {
    }

    override fun onAdHidden(ad: MaxAd?) {
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdExpanded(ad: MaxAd?) {
        setRefreshTimerPause(true)
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        setRefreshTimerPause(false)
    }
}
