/*
 * Connects the mediation framework to the Mintegral SDK. prepareSettings fills appID and apiKey,
 * either from fixed demo values or from the mediation settings JSON. initMain checks both values,
 * then sets the debug flag, consent and do-not-track on the SDK, and starts SDK init with this
 * object as the listener. The init result comes back through onInitSuccess or onInitFail and is
 * passed on to onInitialized. initBidding picks the placement and unit for banner, interstitial or
 * rewarded and wraps them in a MintegralBiddingUnit.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

/**
 * The adapter for Mintegral SDK
 */
class MintegralAdapter: MediationAdapter("Mintegral"), SDKInitStatusListener {

    /**
     * Set only by prepareSettings; if it is still empty, initMain fails before the SDK is touched.
     */
    private var apiKey = ""

    override fun getVersionAndVerify(): String {
        return getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")
    }

    override fun getRequiredVersion(): String {
        return "MAL_15.6.31"
    }

    override fun getAdapterVersion(): String {
        return "15.6.31.0"
    }

    override fun prepareSettings(info: MediationInfo) {
        // Runs only while either value is empty, so a later call with both set changes nothing; if
        // just one is empty, both are read again.
        if (appID.isEmpty() || apiKey.isEmpty()) {
            if (info.isDemo) {
                // Ids for demo mode
                appID = "YOUR_MINTEGRAL_APP_ID"
                apiKey = "YOUR_MINTEGRAL_API_KEY"
            } else {
                // optString gives an empty string for a missing key, so a missing entry shows up
                // as an init failure in initMain, not as an exception here.
                val settings = info.readSettings()
                appID = settings.optString("appId")
                apiKey = settings.optString("apiKey")
            }
        }
    }

    override fun initMain() {
        // Each missing value ends init right away, and the failure is reported through
        // onInitialized.
        if (appID.isEmpty()) {
            onInitialized(false, "AppId is empty")
            return
        }
        if (apiKey.isEmpty()) {
            onInitialized(false, "AppKey is empty")
            return
        }
        val context = contextService.application
        onDebugModeChanged(settings.debugMode)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        try {
            // The MB_gdpr manifest metadata takes priority: "1" gives status 1 and any other value
            // gives 0. Without it, userConsent 1 gives 1, userConsent 2 gives 0, and any other
            // value makes no call.
            val gdprStatus = getMetaData("MB_gdpr")
            if (gdprStatus == null) {
                val userConsent = settings.userConsent
                if (userConsent == 1) sdk.setConsentStatus(context, 1)
                else if (userConsent == 2) sdk.setConsentStatus(context, 0)
            } else {
                val consent = gdprStatus == "1"
                sdk.setConsentStatus(context, if (consent) 1 else 0)
            }
        } catch (e: Throwable) {
            // Consent errors are only logged, so SDK init still goes ahead.
            warning("User consent error: $e")
        }
        try {
            // The MB_ccpa metadata takes priority: any value except "0" turns do-not-track on,
            // e.g. "1" gives true. Without it, ccpaStatus 1 gives true, ccpaStatus 2 gives false,
            // and any other value makes no call.
            val ccpaStatus = getMetaData("MB_ccpa")
            if (ccpaStatus == null) {
                val status = settings.ccpaStatus
                if (status == 2) sdk.setDoNotTrackStatus(context, false)
                else if (status == 1) sdk.setDoNotTrackStatus(context, true)
            } else {
                val doNotTrack = ccpaStatus != "0"
                sdk.setDoNotTrackStatus(context, doNotTrack)
            }
        } catch (e: Throwable) {
            warning("CCPA error: $e")
        }
        val configurationMap = sdk.getMBConfigurationMap(appID, apiKey)
        // Returns before init finishes; the result arrives later through the listener callbacks at
        // the end of this class.
        sdk.init(configurationMap, context, this)
    }

    override fun onDebugModeChanged(debug: Boolean) {
        MBridgeConstans.DEBUG = debug
    }

    /**
     * Only types 1, 2 and 4 are supported; any other type returns null. Outside demo mode the
     * values come from the banner_, inter_ or reward_ keys of the settings JSON.
     */
    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        val placement: String
        val unit: Int
        if (info.isDemo) {
            when (adType) {
                // Banner
                1 -> {
                    placement = "138791"
                    unit = 146879
                }
                // Interstitial
                2 -> {
                    placement = "138781"
                    unit = 146869
                }
                // Rewarded
                4 -> {
                    placement = "138786"
                    unit = 146874
                }
                else -> return null
            }
        } else {
            val json = info.readSettings()
            when (adType) {
                // Banner
                1 -> {
                    placement = json.optString("banner_placement")
                    unit = json.optInt("banner_unit")
                }
                // Interstitial
                2 -> {
                    placement = json.optString("inter_placement")
                    unit = json.optInt("inter_unit")
                }
                // Rewarded
                4 -> {
                    placement = json.optString("reward_placement")
                    unit = json.optInt("reward_unit")
                }
                else -> return null
            }
        }
        // optInt gives 0 for a missing or non-numeric key, so a unit of 0 means no bidding unit is
        // created; an empty placement is not checked.
        if (unit == 0) return null
        return MintegralBiddingUnit(adType, info, placement, unit, adSize)
    }

    // region Init callbacks
    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitFail(error: String?) {
        // A null error message is reported as "Null".
        onInitialized(false, error ?: "Null")
    }
    // endregion
}
