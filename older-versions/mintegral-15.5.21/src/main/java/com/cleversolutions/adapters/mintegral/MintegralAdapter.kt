/*
 * Sets up the Mintegral SDK for the mediation and creates banner, interstitial and rewarded
 * agents. prepareSettings fills appID and apiKey from demo placeholders or from the network
 * settings. initMain checks both values and hands the adapter itself, as a Runnable, to
 * CASHandler.mainUnsafe. run then applies consent and do-not-track choices before sdk.init. Each
 * init method builds an agent from fixed demo IDs or from the placement and unit read from
 * settings.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBridgeSDKFactory

class MintegralAdapter : MediationAdapter("Mintegral"), Runnable {

    /**
     * Read by getConstValue from a constant of the SDK's configuration class.
     */
    override val versionAndVerify: String
        get() = getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")

    /**
     * The same string each agent returns from getVersionInfo.
     */
    override val requiredVersion: String
        get() = "MAL_15.5.21"

    private var apiKey = ""

    override fun prepareSettings(info: MediationInfo) {
        // Settings are read only while a key is missing; once both are set, later calls change
        // nothing.
        if (appID.isEmpty() || apiKey.isEmpty()) {
            // Demo mode sets the placeholder keys and skips reading settings.
            if (info.isDemo()) {
                appID = "YOUR_MINTEGRAL_APP_ID"
                apiKey = "YOUR_MINTEGRAL_API_KEY"
                return
            }
            info.readSettings().apply {
                appID = optString("appId")
                apiKey = optString("apiKey")
            }
        }
    }

    override fun initMain() {
        // An empty value for either key ends initialization here with a failure.
        if (appID.isEmpty()) {
            onInitialized(false, "AppId is empty")
        } else if (apiKey.isEmpty()) {
            onInitialized(false, "AppKey is empty")
        } else {
            contextService.application

            onDebugModeChanged(settings.debugMode)

            CASHandler.mainUnsafe(this)
        }
    }

    override fun run() {
        try {
            val app = contextService.application
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            try {
                // MB_gdpr metadata, when present, wins over settings: "1" gives consent status 1,
                // and any other value gives 0.
                val gdpr = getMetaData("MB_gdpr")
                if (gdpr == null) {
                    // userConsent 1 maps to 1 and 2 maps to 0; any other value leaves the SDK's
                    // consent status unset.
                    val userConsent = settings.userConsent
                    if (userConsent == 1) {
                        sdk.setConsentStatus(app, 1)
                    } else if (userConsent == 2) {
                        sdk.setConsentStatus(app, 0)
                    }
                } else {
                    sdk.setConsentStatus(
                        app, if (gdpr == "1")
                            1
                        else 0
                    )
                }
            } catch (e: Throwable) {
                // A consent error is only logged, so initialization goes on.
                warning("User consent error: $e")
            }
            try {
                // Any MB_ccpa value other than "0" turns do-not-track on. Without the metadata,
                // ccpaStatus 1 turns it on, 2 turns it off, and other values leave it unset.
                val ccpa = getMetaData("MB_ccpa")
                if (ccpa == null) {
                    val ccpaStatus = settings.ccpaStatus
                    if (ccpaStatus == 2) {
                        sdk.setDoNotTrackStatus(app, false)
                    } else if (ccpaStatus == 1) {
                        sdk.setDoNotTrackStatus(app, true)
                    }
                } else {
                    sdk.setDoNotTrackStatus(app, ccpa != "0")
                }
            } catch (e: Throwable) {
                warning("CCPA error: $e")
            }
            // Runs after both privacy blocks, so their values are set before the SDK starts.
            sdk.init(sdk.getMBConfigurationMap(appID, apiKey), app)
            onInitializeDelayed()
        } catch (e: Throwable) {
            // A throw from any step above, sdk.init included, is reported as a failed
            // initialization.
            onInitialized(false, e.toString())
        }
    }


    fun onDebugModeChanged(debug: Boolean) {
        MBridgeConstans.DEBUG = debug
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Demo uses fixed IDs. Otherwise banner_placement is read with optString and banner_unit
        // with getInt, and the agent turns the unit into a string.
        return if (info.isDemo()) {
            BannerAgent("138791", 146879)
        } else {
            val settings = info.readSettings()
            BannerAgent(
                settings.optString("banner_placement"),
                settings.getInt("banner_unit")
            )
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return if (info.isDemo()) {
            InterstitialAgent("138781", 146869)
        } else {
            val settings = info.readSettings()
            InterstitialAgent(
                settings.optString("inter_placement"),
                settings.getInt("inter_unit")
            )
        }
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return if (info.isDemo()) {
            RewardedAgent("138786", 146874)
        } else {
            val settings = info.readSettings()
            RewardedAgent(
                settings.optString("reward_placement"),
                settings.getInt("reward_unit")
            )
        }
    }
}
