/*
 * Connects the Mintegral SDK to the mediation framework: it reads an app id and API key from the
 * mediation settings, checks that both are present, starts the SDK with consent and do-not-track
 * values, and creates a bidding unit for each supported ad type. prepareSettings must run before
 * getVerifyError and initMain, which read the appID and apiKey it fills. initMain applies consent
 * before sdk.init and do-not-track after it. The SDK reports the init result back through
 * onInitSuccess or onInitFail, and both forward to onInitialized.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.mintegral.MintegralBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.activity.MBCommonActivity
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import kotlin.reflect.KClass

class MintegralAdapter : MediationAdapter("Mintegral"), SDKInitStatusListener {

    override val versionAndVerify: String
        get() = getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")
    override val requiredVersion: String
        get() = "MAL_16.1.81"
    override val adapterVersion: String = "16.1.81.0"

    override val networkClass: KClass<*>
        get() = MBCommonActivity::class

    private var apiKey = ""

    override fun prepareSettings(info: MediationInfo) {
        // The settings are read again only while either value is empty. The current value is the
        // fallback, so a key missing from the settings keeps whatever was already stored.
        if (appID.isEmpty() || apiKey.isEmpty()) {
            val settings = info.readSettings()
            appID = settings.optString("appId", appID)
            apiKey = settings.optString("apiKey", apiKey)
        }
    }

    /**
     * An empty result means both values are present. The app id is checked first, so when both are
     * empty only "App Id is empty" is reported.
     */
    override fun getVerifyError(): String {
        if (appID.isEmpty()) return "App Id is empty"
        if (apiKey.isEmpty()) return "AppKey is empty"
        return ""
    }

    override fun initMain() {
        val context = contextService.application
        onDebugModeChanged(settings.debugMode)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()

        try {
            // -1 means no decision. The "MB_gdpr" metadata wins when present: "1" gives 1 and any
            // other value gives 0. Without it, settings.userConsent 1 gives 1, 2 gives 0, and any
            // other value leaves -1, so the SDK is not told anything.
            var userConsent = -1
            getMetaData("MB_gdpr")?.let {
                userConsent = if (it == "1") 1 else 0
            } ?: run {
                when (settings.userConsent) {
                    1 -> userConsent = 1
                    2 -> userConsent = 0
                }
            }
            if (userConsent > -1) {
                sdk.setUserPrivateInfoType(context, "authority_all_info", userConsent)
                sdk.setConsentStatus(context, userConsent)
            }
        } catch (t: Throwable) {
            warning("User consent error: $t")
        }

        sdk.init(sdk.getMBConfigurationMap(appID, apiKey), context, this)

        try {
            // "MB_ccpa" metadata takes priority: any value except "0" turns do-not-track on, so
            // "1" gives true and "0" gives false. Otherwise ccpaStatus 1 gives true, 2 gives
            // false, and any other value leaves the SDK untouched.
            val ccpa: String? = getMetaData("MB_ccpa")
            if (ccpa != null) {
                sdk.setDoNotTrackStatus(context, ccpa != "0")
            } else {
                when (settings.ccpaStatus) {
                    1 -> sdk.setDoNotTrackStatus(context, true)
                    2 -> sdk.setDoNotTrackStatus(context, false)
                }
            }
        } catch (t: Throwable) {
            warning("CCPA error: $t")
        }
    }

    override fun onDebugModeChanged(debug: Boolean) {
        MBridgeConstans.DEBUG = debug
    }

    /**
     * Only ad types 1, 2 and 4 get a unit; every other type returns null.
     */
    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        val setup = info.readSettings()
        val placement: String
        val unitId: Int
        when (adType) {
            // Banner
            1 -> {
                placement = setup.optString("banner_placement")
                unitId = setup.optInt("banner_unit")
            }
            // Interstitial
            2 -> {
                placement = setup.optString("inter_placement")
                unitId = setup.optInt("inter_unit")
            }
            // Rewarded
            4 -> {
                placement = setup.optString("reward_placement")
                unitId = setup.optInt("reward_unit")
            }
            else -> return null
        }
        // optInt yields 0 when the key is absent or not a number, so a missing unit setting means
        // no bidding unit.
        if (unitId == 0) return null
        val remapInfo = getRemoteField(adType, adSize, false, false)
        val remapUnit = remapInfo?.let {
            getCrossMediation(remapInfo, setup, adType, info)
        }
        // The cross-mediation unit is used only when both the remote field and the unit it
        // produces exist; otherwise a Mintegral unit is built from the placement and unit read
        // above.
        return if (remapInfo != null && remapUnit != null)
            remapUnit else MintegralBiddingUnit(adType, info, placement, unitId, adSize)
    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitFail(errorMsg: String?) {
        // A null SDK message is reported as "Null".
        onInitialized(false, errorMsg ?: "Null")
    }
}
