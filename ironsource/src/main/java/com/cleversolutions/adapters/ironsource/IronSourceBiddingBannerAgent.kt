/*
 * Wraps one IronSource LevelPlay banner layout as a bidding banner agent that the mediation host
 * drives. requestAd refuses while any layout sits in the shared weak slot. Otherwise it creates
 * the layout, registers this agent as its listener, claims the slot and starts loading. LevelPlay
 * callbacks then flow back: onAdLoaded stores the AdInfo, adds the impression listener and signals
 * success, and each impression reports revenue against that stored AdInfo. Both impressionComplete
 * and disposeAd end in releaseBanner, which frees the slot, removes the impression listener and
 * destroys the layout.
 */
package com.cleversolutions.adapters.ironsource

import android.view.View
import com.cleversolutions.adapters.ironsource.IronSourceAdapterUtils.reportLoadError
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener
import com.ironsource.mediationsdk.utils.IronSourceUtils
import java.lang.ref.WeakReference

/**
 * Only one banner layout may exist at a time across all agents. The shared weak reference in
 * AdapterHelpers.kt tracks it.
 */
class IronSourceBiddingBannerAgent : MediationBannerAgent(),
    LevelPlayBannerListener, AdInfoHolder, ImpressionDataListener {

    /**
     * Set by requestAd and returned by getView; releaseBanner compares it with the shared slot to
     * decide whether this agent owns the slot.
     */
    private var layout: IronSourceBannerLayout? = null
    private var adInfo: AdInfo? = null
    private var mediationInfo: MediationInfo? = null

    init {
        waitForPayments = true
    }

    override fun getAdInfo(): AdInfo? {
        return adInfo
    }

    override fun setAdInfo(adInfo: AdInfo?) {
        this.adInfo = adInfo
    }

    override fun getMediationInfo(): MediationInfo? {
        return mediationInfo
    }

    override fun setMediationInfo(mediationInfo: MediationInfo?) {
        this.mediationInfo = mediationInfo
    }

    override fun getVersionInfo(): String {
        return IronSourceUtils.getSDKVersion()
    }

    /**
     * Falls back to "IronSource" until a MediationInfo is attached, so a bid served by a connected
     * network is reported under that network's name.
     */
    override fun getNetwork(): String {
        return mediationInfo?.getNet() ?: "IronSource"
    }

    override fun getIdentifier(): String {
        return mediationInfo?.getIdentifier() ?: super.getIdentifier()
    }

    /**
     * Null until a load succeeds, because requestAd clears adInfo before each new request.
     */
    override fun getCreativeIdentifier(): String? {
        return adInfo?.auctionId
    }

    /**
     * The slot check ignores ownership, so this same agent is refused too while its earlier layout
     * is still held; impressionComplete or disposeAd must run before it can load again.
     */
    override fun requestAd() {
        // Cleared first so that a refused or failed request never keeps the previous auction id or
        // revenue data.
        adInfo = null

        // Not support two and more banners
        if (getBannerLayoutRef()?.get() != null) {
            // Another live layout still holds the shared slot, so this request fails instead of
            // creating a second banner.
            onAdFailedToLoad("Instance already used", 0, 5f)
            return
        }

        // The shared slot is claimed before loadBanner. Any later request is refused until
        // releaseBanner clears the slot or the layout is collected.
        val newLayout = IronSource.createBanner(findActivity(), toBannerSize())
        newLayout.layoutParams = createLayoutParams()
        newLayout.setLevelPlayBannerListener(this)
        setBannerLayoutRef(WeakReference(newLayout))

        IronSource.loadBanner(newLayout)

        layout = newLayout
    }

    override fun getView(): View? {
        return layout
    }

    /**
     * Ends this banner after its impression. It frees the shared slot, then reports "Impression
     * done" as a load failure.
     */
    override fun impressionComplete() {
        releaseBanner()
        onAdFailedToLoad("Impression done", 1001, 0f)
    }

    private fun releaseBanner() {
        val banner = this.layout
        // Only the agent whose layout is in the shared slot may clear it. Otherwise one agent
        // could drop another agent's banner.
        if (banner != null && getBannerLayoutRef()?.get() == banner) {
            setBannerLayoutRef(null)
            IronSource.removeImpressionDataListener(this)
            // A layout that is already destroyed is not destroyed a second time.
            if (!banner.isDestroyed) {
                IronSource.destroyBanner(banner)
            }
        }
    }

    /**
     * releaseBanner needs layout still set to prove ownership, so clearing layout before it would
     * leave the shared slot held.
     */
    override fun disposeAd() {
        super.disposeAd()

        releaseBanner()
        layout = null
        adInfo = null
    }

    override fun onAdLoaded(adInfo: AdInfo?) {
        this.adInfo = adInfo
        // The impression listener is added only after a successful load and is removed in
        // releaseBanner.
        IronSource.addImpressionDataListener(this)
        onAdLoaded()
    }

    /**
     * The shared reportLoadError helper turns IronSource error codes into messages and retry
     * intervals.
     */
    override fun onAdLoadFailed(error: IronSourceError?) {
        reportLoadError(error)
    }

    override fun onAdClicked(adInfo: AdInfo?) {
        onAdClicked()
    }

    /**
     * Left empty; of the screen and leave events, only clicks are forwarded to the host.
     */
    override fun onAdLeftApplication(adInfo: AdInfo?) {}

    override fun onAdScreenPresented(adInfo: AdInfo?) {}

    override fun onAdScreenDismissed(adInfo: AdInfo?) {}

    /**
     * Revenue is paired with the AdInfo of the latest successful load, which is null again after
     * disposeAd.
     */
    override fun onImpressionSuccess(impressionData: ImpressionData) {
        reportImpressionRevenue(impressionData, adInfo)
    }
}
