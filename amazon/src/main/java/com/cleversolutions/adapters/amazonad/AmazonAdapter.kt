/*
 * Integrates the Amazon ads SDK into mediation and acts as the single AdListener for every Amazon
 * banner. It reads the app key from settings, registers the SDK only when consent and audience
 * settings allow it, and creates banner agents with a floor taken from the slot's settings. SDK
 * callbacks carry only the AdLayout, so each one is looked up in bannerAgents to find the agent to
 * notify. Callbacks for layouts that are not in the map are ignored.
 */
package com.cleversolutions.adapters.amazonad

import com.amazon.device.ads.Ad
import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdLayout
import com.amazon.device.ads.AdListener
import com.amazon.device.ads.AdProperties
import com.amazon.device.ads.AdRegistration
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import java.util.concurrent.ConcurrentHashMap

class AmazonAdapter : MediationAdapter("Amazon"), AdListener {
    internal val bannerAgents = ConcurrentHashMap<AdLayout, AZBannerAgent>()

    override fun getVersionAndVerify(): String {
            // Reads the static buildVersion field by reflection, which also fails if the SDK class
            // is absent.
            val classVersion = Class.forName("com.amazon.device.ads.Version")
            val fieldBuildVersion = classVersion.getDeclaredField("buildVersion")
            fieldBuildVersion.isAccessible = true
            return fieldBuildVersion[null] as String
        }

    override fun getRequiredVersion(): String = "6.0.0"

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(3)
        if (appID.isEmpty()) appID = info.getString("AppID", "YOUR_AMAZON_APP_KEY", "")
    }

    override fun initMain() {
        // Initialization proceeds only with a non-empty app ID, userConsent equal to 1 and
        // taggedAudience equal to 2; otherwise it reports failure with a reason.
        if (appID.isEmpty()) {
            onInitialized(false, "App ID is empty")
        } else if (settings.userConsent != 1) {
            onInitialized(false, "Allowed ony when GDPR accepted")
        } else if (settings.taggedAudience != 2) {
            onInitialized(false, "Not allowed to tagged for children apps")
        } else {
            val context = contextService.getContext()
            if (isDemoAdMode) {
                if (settings.debugMode) AdRegistration.enableLogging(true)
                AdRegistration.enableTesting(true)
            }
            AdRegistration.setAppKey(appID)
            AdRegistration.registerApp(context)
            onInitialized(true, "")
        }
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (info.isDemo) {
            AZBannerAgent(0.0, this)
        } else {
            // A missing banner_ecpm yields -1, so the agent uses the dynamic floorEcpm; demo slots
            // get 0, meaning no floor.
            AZBannerAgent(info.readSettings().optDouble("banner_ecpm", -1.0), this)
        }
    }

    override fun onAdLoaded(ad: Ad?, properties: AdProperties?) {
        if (ad is AdLayout) {
            bannerAgents[ad]?.onAdLoaded()
        }
    }

    override fun onAdFailedToLoad(ad: Ad?, error: AdError?) {
        if (ad is AdLayout) {
            bannerAgents[ad]?.onAdFailedToLoad(
                    if (error?.code == AdError.ErrorCode.NO_FILL) "No Fill" else error?.message)
        }
    }

    override fun onAdExpanded(ad: Ad?) {
        if (ad is AdLayout) {
            val banner = bannerAgents[ad]
            if (banner != null) {
                // While the ad is expanded, refreshing is paused and the expansion is counted as a
                // click; onAdCollapsed resumes refreshing.
                banner.refreshTimerPause = true
                banner.onAdClicked()
            }
        }
    }

    override fun onAdCollapsed(ad: Ad?) {
        if (ad is AdLayout) {
            val banner = bannerAgents[ad]
            if (banner != null) banner.refreshTimerPause = false
        }
    }

    override fun onAdDismissed(ad: Ad?) {}
}
