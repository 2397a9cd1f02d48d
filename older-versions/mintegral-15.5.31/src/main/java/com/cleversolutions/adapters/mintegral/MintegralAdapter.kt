/*
 * Sets up the Mintegral SDK for mediation and creates the banner, interstitial and rewarded
 * agents. prepareSettings fills in the app id and key. initMain checks both and schedules invoke
 * on the main thread through CASHandler. invoke applies the privacy settings and then initializes
 * the SDK. A failing privacy step only logs a warning, while any other failure reports
 * initialization as failed.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBridgeSDKFactory
import kotlin.jvm.functions.Function0

/**
 * Implementing Function0 lets the adapter itself be passed to CASHandler.main as the task that
 * runs invoke.
 */
class MintegralAdapter : MediationAdapter("Mintegral"), Function0<Unit> {

    private var apiKey = ""

    /**
     * Reads the SDK_VERSION constant of the Mintegral configuration class, looked up by its name.
     */
    override fun getVersionAndVerify() = getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")

    override fun getRequiredVersion() = "MAL_15.5.31"

    override fun prepareSettings(info: MediationInfo) {
        // Values are loaded only while either one is still empty. Once both are set, later calls
        // keep them.
        if (appID.isEmpty() || apiKey.isEmpty()) if (info.isDemo) {
            appID = "YOUR_APP_ID"
            apiKey = "YOUR_API_KEY"
        } else info.readSettings().apply {
            appID = optString("appId")
            apiKey = optString("apiKey")
        }
    }

    override fun initMain() {
        when {
            appID.isEmpty() -> onInitialized(false, "AppId is empty")
            apiKey.isEmpty() -> onInitialized(false, "AppKey is empty")
            else -> {
                contextService.application
                onDebugModeChanged(settings.debugMode)
                // Scheduled with zero delay; invoke does the actual SDK setup.
                CASHandler.main(0L, this)
            }
        }
    }

    override operator fun invoke() {
        try {
            val context = contextService.application
            val sdk = MBridgeSDKFactory.getMBridgeSDK()
            try {
                getMetaData("MB_gdpr")?.let {
                    // MB_gdpr metadata takes priority when present: "1" gives consent 1 and any
                    // other value gives 0. Without it, userConsent 1 maps to 1, 2 maps to 0, and
                    // any other value leaves the SDK status unchanged.
                    sdk.setConsentStatus(context, if (it == "1") 1 else 0)
                } ?: run {
                    when (settings.userConsent) {
                        1 -> sdk.setConsentStatus(context, 1)
                        2 -> sdk.setConsentStatus(context, 0)
                        else -> Unit
                    }
                }
            } catch (e: Throwable) {
                warning("User consent error: $e")
            }
            try {
                getMetaData("MB_ccpa")?.let {
                    // MB_ccpa metadata: "0" turns do-not-track off and any other value turns it
                    // on. Without it, ccpaStatus 1 turns it on, 2 turns it off, and other values
                    // leave it unset.
                    sdk.setDoNotTrackStatus(context, it != "0")
                } ?: run {
                    when (settings.ccpaStatus) {
                        1 -> sdk.setDoNotTrackStatus(context, true)
                        2 -> sdk.setDoNotTrackStatus(context, false)
                        else -> Unit
                    }
                }
            } catch (e: Throwable) {
                warning("CCPA error: $e")
            }
            // Built from the app id and key that initMain has already checked are not empty.
            val map: MutableMap<String, String> = sdk.getMBConfigurationMap(appID, apiKey)
            sdk.init(map, context)
            onInitializeDelayed()
        } catch (e: Throwable) {
            // Any exception from SDK access or initialization ends setup as failed, with the
            // exception text as the message.
            onInitialized(false, e.toString())
        }
    }

    override fun onDebugModeChanged(debugMode: Boolean) {
        MBridgeConstans.DEBUG = debugMode
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent = if (info.isDemo) {
        // Demo mode uses fixed ids. Otherwise the placement and unit come from this format's
        // settings keys, and each agent turns the unit into a string for its bid params.
        BannerAgent("138791", 146879)
    } else {
        info.readSettings().run {
            BannerAgent(optString("banner_placement"), getInt("banner_unit"))
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent = if (info.isDemo) {
        InterstitialAgent("138781", 146869)
    } else {
        info.readSettings().run {
            InterstitialAgent(optString("inter_placement"), getInt("inter_unit"))
        }
    }

    override fun initRewarded(info: MediationInfo): MediationAgent = if (info.isDemo) {
        RewardedAgent("138786", 146874)
    } else {
        info.readSettings().run {
            RewardedAgent(optString("reward_placement"), getInt("reward_unit"))
        }
    }
}
