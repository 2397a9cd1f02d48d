/*
 * Connects the Mintegral SDK to the mediation framework. prepareSettings fills appID and apiKey,
 * either from fixed demo values or from the settings JSON. initMain then checks both keys, applies
 * the debug, consent and do-not-track flags, and starts the SDK with this object as its init
 * listener. The SDK's success or failure callback becomes onInitialized. If appID or apiKey is
 * still empty when initMain runs, it reports failure without touching the SDK. The three init
 * factories build one agent per ad format from placement and unit keys in the same settings JSON.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

class MintegralAdapter : MediationAdapter("Mintegral"), SDKInitStatusListener {

    override val versionAndVerify: String
        get() = getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")

    override val requiredVersion: String
        get() = "MAL_15.5.51"

    override val adapterVersion: String
        get() = "15.5.51.1"

    /**
     * Second credential, set only by prepareSettings. While it is empty, initMain fails with
     * "AppKey is empty".
     */
    private var apiKey = ""

    override fun prepareSettings(info: MediationInfo) {
        // Keys load only while either one is empty, so a repeat call keeps a complete pair. If
        // just one is empty, both are overwritten.
        if (appID.isEmpty() || apiKey.isEmpty()) {
            if (info.isDemo) {
                appID = "YOUR_MINTEGRAL_DEMO_APP_ID"
                apiKey = "YOUR_MINTEGRAL_DEMO_API_KEY"
            } else {
                val json = info.readSettings()
                // optString returns an empty string for a missing key. A bad config therefore
                // shows up later as an initMain failure, not as an exception here.
                appID = json.optString("appId")
                apiKey = json.optString("apiKey")
            }
        }
    }

    override fun initMain() {
        if (appID.isEmpty()) {
            onInitialized(false, "AppId is empty")
            return
        }
        if (apiKey.isEmpty()) {
            onInitialized(false, "AppKey is empty")
            return
        }
        val app = contextService.application
        // The debug flag is applied before the SDK object is fetched and initialised.
        onDebugModeChanged(settings.debugMode)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        try {
            // A value under MB_gdpr takes priority over the framework consent: "1" grants consent
            // and any other value denies it. Without it, userConsent 1 maps to 1, 2 maps to 0, and
            // any other value leaves the SDK status unset.
            val gdpr = getMetaData("MB_gdpr")
            if (gdpr == null) {
                when (settings.userConsent) {
                    1 -> sdk.setConsentStatus(app, 1)
                    2 -> sdk.setConsentStatus(app, 0)
                }
            } else {
                sdk.setConsentStatus(app, if (gdpr == "1") 1 else 0)
            }
        } catch (e: Throwable) {
            warning("User consent error: $e")
        }
        try {
            // MB_ccpa follows the same precedence, and any value other than "0" turns do-not-track
            // on. Without it, ccpaStatus 1 turns it on, 2 turns it off, and other values leave it
            // untouched.
            val ccpa = getMetaData("MB_ccpa")
            if (ccpa == null) {
                when (settings.ccpaStatus) {
                    2 -> sdk.setDoNotTrackStatus(app, false)
                    1 -> sdk.setDoNotTrackStatus(app, true)
                }
            } else {
                sdk.setDoNotTrackStatus(app, ccpa != "0")
            }
        } catch (e: Throwable) {
            warning("CCPA error: $e")
        }
        // This adapter is passed as the listener, so the outcome arrives in onInitSuccess or
        // onInitFail.
        val map: Map<String, String> = sdk.getMBConfigurationMap(appID, apiKey)
        sdk.init(map, app, this)
    }

    override fun onDebugModeChanged(debug: Boolean) {
        MBridgeConstans.DEBUG = debug
    }

    /**
     * Demo mode uses fixed ids. Otherwise a missing placement becomes an empty string, but getInt
     * throws when banner_unit is absent or not numeric.
     */
    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (info.isDemo) MintegralBannerAgent("138791", 146879)
        else {
            val json = info.readSettings()
            val placement = json.optString("banner_placement")
            val unit = json.getInt("banner_unit")
            MintegralBannerAgent(placement, unit)
        }
    }

    /**
     * Same pattern as initBanner, with the inter_ keys.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return if (info.isDemo) MintegralInterstitialAgent("138781", 146869)
        else {
            val json = info.readSettings()
            val placement = json.optString("inter_placement")
            val unit = json.getInt("inter_unit")
            MintegralInterstitialAgent(placement, unit)
        }
    }

    /**
     * Same pattern as initBanner, with the reward_ keys.
     */
    override fun initRewarded(info: MediationInfo): MediationAgent {
        return if (info.isDemo) MintegralRewardedAgent("138786", 146874)
        else {
            val json = info.readSettings()
            val placement = json.optString("reward_placement")
            val unit = json.getInt("reward_unit")
            MintegralRewardedAgent(placement, unit)
        }
    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitFail(error: String?) {
        // A null SDK error is reported as the text Null, so onInitialized always receives a
        // message.
        onInitialized(false, error ?: "Null")
    }
}
