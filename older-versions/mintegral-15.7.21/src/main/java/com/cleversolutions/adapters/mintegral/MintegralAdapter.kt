/*
 * Configures and starts the Mintegral SDK for the mediation layer and creates a BidUnit for each
 * supported ad type. prepareSettings fills appID and appKey, which getVerifyError and initMain
 * both check before the SDK is touched. initMain then applies the debug, consent and do-not-sell
 * flags and calls init with this object as listener, and its callbacks report to onInitialized.
 * initBidding reads the placement and unit for each type from the same settings.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

class MintegralAdapter : MediationAdapter("Mintegral"), SDKInitStatusListener {

    private var appKey = ""

    override val versionAndVerify get() = getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")
    override val requiredVersion: String
        get() = "MAL_15.7.21"
    override val adapterVersion: String
        get() = "15.7.21.0"

    override fun prepareSettings(info: MediationInfo) {
        // Settings are read only once; after both values are set, later calls keep them.
        if (appID.isNotEmpty() && appKey.isNotEmpty()) return
        if (info.isDemo) {
            appID = "YOUR_APP_ID"
            appKey = "YOUR_APP_KEY"
        } else {
            val config = info.readSettings()
            appID = config.optString("appId")
            appKey = config.optString("apiKey")
        }
    }

    override fun getVerifyError(): String {
        if (appID.isEmpty()) return "App Id is empty"
        if (appKey.isEmpty()) return "AppKey is empty"
        // An empty string means no error.
        return ""
    }

    override fun initMain() {
        if (appID.isEmpty()) {
            onInitialized(false, "App Id is empty")
            return
        }
        if (appKey.isEmpty()) {
            onInitialized(false, "AppKey is empty")
            return
        }

        val context = contextService.application
        onDebugModeChanged(settings.debugMode)

        val sdk = MBridgeSDKFactory.getMBridgeSDK()

        try {
            val userConsent = getMetaData("MB_gdpr")
            // Manifest metadata takes priority: "1" gives consent 1 and any other value gives 0.
            // Without it, userConsent 1 maps to 1 and 2 maps to 0, and any other value leaves the
            // SDK untouched.
            when {
                userConsent != null -> sdk.setConsentStatus(context, if (userConsent == "1") 1 else 0)
                settings.userConsent == 1 -> sdk.setConsentStatus(context, 1)
                settings.userConsent == 2 -> sdk.setConsentStatus(context, 0)
            }
        } catch (e: Throwable) {
            // A failure only logs a warning, so initialisation still goes ahead.
            warning("User consent error: $e")
        }

        try {
            val doNotSell = getMetaData("MB_ccpa")
            when {
                // Any metadata value other than "0" turns do-not-track on.
                doNotSell != null -> sdk.setDoNotTrackStatus(context, doNotSell != "0")
                settings.ccpaStatus == 2 -> sdk.setDoNotTrackStatus(context, false)
                settings.ccpaStatus == 1 -> sdk.setDoNotTrackStatus(context, true)
            }
        } catch (e: Throwable) {
            warning("CCPA error: $e")
        }

        sdk.init(sdk.getMBConfigurationMap(appID, appKey), context, this)
    }

    override fun onDebugModeChanged(debug: Boolean) {
        MBridgeConstans.DEBUG = debug
    }

    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        if (info.isDemo) {
            when (adType) {
                1 -> return BidUnit(adType, info, "138791", 146879, adSize)
                2 -> return BidUnit(adType, info, "138781", 146869, adSize)
                4 -> return BidUnit(adType, info, "138786", 146874, adSize)
                else -> return null
            }
        }

        val config = info.readSettings()
        val placementId: String
        val unitId: Int

        when (adType) {
            1 -> {
                placementId = config.optString("banner_placement")
                unitId = config.optInt("banner_unit")
            }
            2 -> {
                placementId = config.optString("inter_placement")
                unitId = config.optInt("inter_unit")
            }
            4 -> {
                placementId = config.optString("reward_placement")
                unitId = config.optInt("reward_unit")
            }
            else -> return null
        }
        // optInt returns 0 for a missing key, so a config without, say, "inter_unit" yields no
        // unit for type 2. A missing placement arrives as an empty string and is not checked.
        if (unitId == 0) return null
        return BidUnit(adType, info, placementId, unitId, adSize)
    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitFail(error: String?) {
        onInitialized(false, error ?: "Null")
    }
}
