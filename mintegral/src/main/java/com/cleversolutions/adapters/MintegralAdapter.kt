/*
 * Connects the Mintegral SDK to the mediation framework: it reports SDK and adapter versions,
 * reads the app id and api key from the mediation settings, and checks them before initialization.
 * initMain applies debug mode and the GDPR and CCPA choices to the SDK, then posts SDK init to the
 * main thread with this object as the status listener, so onInitSuccess or onInitFail report the
 * outcome through onInitialized. initBidding maps a format code to a settings key prefix, builds
 * the placement and unit ids, and returns a bid unit for banner, interstitial or rewarded formats.
 * It returns null when the format, the unit id or the banner height rules the request out.
 */
package com.cleversolutions.adapters

import android.app.Application
import com.cleversolutions.adapters.mintegral.MintegralBidUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.activity.MBCommonActivity
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.a
import kotlin.reflect.KClass

class MintegralAdapter : MediationAdapter("Mintegral"), SDKInitStatusListener {
    /**
     * Starts empty and is filled by prepareSettings; getVerifyError reports it while it is still
     * empty.
     */
    private var apiKey: String = ""

    override fun getVersionAndVerify(): String {
        // Reads the SDK_VERSION constant of the named configuration class through getConstValue.
        return getConstValue("com.mbridge.msdk.out.MBConfiguration", "SDK_VERSION")
    }

    override fun getRequiredVersion(): String {
        return "MAL_16.2.61"
    }

    override fun getAdapterVersion(): String = "16.2.61.1"

    override fun getNetworkClass(): KClass<*> = MBCommonActivity::class

    override fun prepareSettings(info: MediationInfo) {
        // Settings are read only while either credential is missing, and each value falls back to
        // its current one when its key is absent, so a later call never wipes a value already set.
        if (appID.isEmpty() || apiKey.isEmpty()) {
            info.readSettings().let {
                appID = it.optString("appId", appID)
                apiKey = it.optString("apiKey", apiKey)
            }
        }
    }

    override fun getVerifyError(): String {
        // The app id is checked first, so with both empty only the app id message is returned; an
        // empty string means no error.
        return when {
            appID.isEmpty() -> "App Id is empty"
            apiKey.isEmpty() -> "AppKey is empty"
            else -> ""
        }
    }

    override fun initMain() {
        val application = contextService.application
        onDebugModeChanged(settings.debugMode)
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // Skipped when hasConsentGDPR returns null; otherwise true maps to 1 and false to 0, and
        // the same value goes to both the private info type and the consent status.
        privacySettings.hasConsentGDPR("Mintegral")?.let { gdpr ->
            val consent = if (gdpr) 1 else 0
            sdk.setUserPrivateInfoType(application, "authority_all_info", consent)
            sdk.setConsentStatus(application, consent)
        }
        // Only a true CCPA opt-out is sent; false or null leaves the SDK's do-not-track status
        // untouched.
        privacySettings.isOutSaleCCPA("Mintegral")?.let { ccpa ->
            if (ccpa) sdk.setDoNotTrackStatus(application, true)
        }
        // The privacy settings above are applied before init is posted to the main thread.
        CASHandler.main { initSdk(sdk, this, application) }
    }

    private fun initSdk(sdk: a, adapter: MintegralAdapter, application: Application) {
        try {
            // Passing the adapter as listener routes the result to onInitSuccess or onInitFail;
            // anything thrown by init is reported as a failure with the exception's text instead.
            sdk.init(sdk.getMBConfigurationMap(adapter.appID, adapter.apiKey), application, adapter)
        } catch (e: Throwable) {
            adapter.onInitialized(false, e.toString())
        }
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        MBridgeConstans.DEBUG = enabled
    }

    override fun initBidding(format: Int, info: MediationInfo, size: AdSize?): BiddingUnit? {
        // Ad format codes: 1 banner, 2 interstitial, 4 rewarded
        val key = when (format) {
            1 -> "banner"
            2 -> "inter"
            4 -> "reward"
            else -> return null
        }

        val settings = info.readSettings()
        // Ids come from settings keys built from the prefix, so format 2 reads inter_placement and
        // inter_unit.
        val mbIds = MBridgeIds(settings.optString("${key}_placement"), settings.optString("${key}_unit"))

        // An empty unit id yields no bid unit.
        if (mbIds.unitId.isEmpty()) return null

        // A non-null result from crossMediation is returned in place of a Mintegral bid unit.
        settings.crossMediation(info)?.let {
            return it
        }

        val bannerSize = if (size != null) {
            // Heights under 50 return null, heights above the medium rectangle height are cut down
            // to it, and the width passes through unchanged.
            if (size.height < 50) return null
            val resolvedHeight = size.height.coerceAtMost(AdSize.MEDIUM_RECTANGLE.height)
            BannerSize(5, size.width, resolvedHeight)
        } else {
            null
        }

        // bannerSize stays null whenever no size was passed.
        return MintegralBidUnit(format, info, mbIds, bannerSize)
    }

    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitFail(message: String?) {
        // A null failure message is reported as the text Null.
        onInitialized(false, message ?: "Null")
    }
}
