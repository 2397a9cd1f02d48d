/*
 * Shows one demand-only banner instance, with the agent acting as its own IronSource banner
 * listener. requestAd builds the layout, registers the listener and starts the load, and
 * onBannerAdLoaded marks the instance as loaded. After an impression or on dispose, the loaded
 * instance is destroyed so the framework can ask for a new one.
 */
package com.cleversolutions.adapters.ironsource

import android.view.View
import com.cleversolutions.adapters.ironsource.IronSourceAdapterUtils.reportLoadError
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils

class IronSourceBannerAgent(private val instanceId: String) : MediationBannerAgent(),
    ISDemandOnlyBannerListener {
    /**
     * getView returns this layout; it is set once a load starts and cleared on dispose.
     */
    var bannerLayout: ISDemandOnlyBannerLayout? = null
    private var bannerLoaded = false
    /**
     * Acts only after a successful load, and clears the flag first so the instance is destroyed
     * only once.
     */
    private fun destroyBanner() {
        if (bannerLoaded) {
            bannerLoaded = false
            IronSource.destroyISDemandOnlyBanner(instanceId)
        }
    }

    override fun getVersionInfo() = IronSourceUtils.getSDKVersion()
    override fun getView(): View? = bannerLayout

    override fun requestAd() {
        val banner = IronSource.createBannerForDemandOnly(findActivity(), toBannerSize())
        banner.layoutParams = createLayoutParams()
        banner.setBannerDemandOnlyListener(this)
        IronSource.loadISDemandOnlyBanner(banner.activity, banner, instanceId)
        bannerLayout = banner
    }

    override fun impressionComplete() {
        // Impression completed! New request needed.
        destroyBanner()
        // After one impression the banner is destroyed and reported as failed with code 1001, so
        // the framework asks for a fresh load.
        onAdFailedToLoad("Impression done", 1001, 0f)
    }

    override fun disposeAd() {
        super.disposeAd()
        destroyBanner()
        bannerLayout = null
    }

    override fun onBannerAdLoaded(adInstanceId: String?) {
        bannerLoaded = true
        onAdLoaded()
    }

    override fun onBannerAdLoadFailed(adInstanceId: String?, error: IronSourceError?) {
        reportLoadError(error)
    }

    override fun onBannerAdShown(adInstanceId: String?) {}
    override fun onBannerAdClicked(adInstanceId: String?) {
        onAdClicked()
    }

    override fun onBannerAdLeftApplication(adInstanceId: String?) {}
}
