/*
 * Connects the Unity Ads SDK to the mediation framework. It reads the game ID from settings and
 * checks it, initializes the SDK, and creates agents for banner, interstitial and rewarded
 * placements. initMain reports success at once when the SDK is already initialized. Otherwise it
 * applies debug mode and hands this object to CASHandler.main as a Runnable, and run then writes
 * mediation and privacy metadata before calling UnityAds.initialize with this object as the
 * listener. The SDK reports the result through onInitializationComplete or onInitializationFailed,
 * and both forward it to onInitialized.
 */
package com.cleversolutions.adapters

import android.app.Application
import android.content.Context
import com.cleversolutions.adapters.unity.UnityAdAgent
import com.cleversolutions.adapters.unity.UnityBannerAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAds.UnityAdsInitializationError
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.ads.adunit.AdUnitActivity
import kotlin.reflect.KClass

class UnityAdapter : MediationAdapter("Unity"), IUnityAdsInitializationListener, Runnable {

    /**
     * Writes one key to Unity metadata and commits it. An exception only becomes a warning, so one
     * failed flag does not skip the later flags or the initialize call in run.
     */
    private fun setMetaData(context: Context, key: String, value: Any) {
        try {
            val data = MetaData(context)
            data.set(key, value)
            data.commit()
        } catch (ex: Throwable) {
            warning(ex.toString())
        }
    }

    override fun getVersionAndVerify(): String {
        return UnityAds.getVersion()
    }

    override fun getRequiredVersion(): String = "4.4.1"

    override fun getAdapterVersion(): String = "4.4.1.0"

    override fun getNetworkClass(): KClass<out Any> {
        return AdUnitActivity::class
    }

    override fun prepareSettings(info: MediationInfo) {
        // Only an empty appID is filled, so an ID that is already set is kept. A missing "GameID"
        // key leaves it empty, and getVerifyError then reports that.
        if (appID.isEmpty()) info.readSettings().apply {
            appID = optString("GameID", "")
        }
    }

    /**
     * An empty string means no error. The app ID is checked first, so an empty ID is reported even
     * where UnityAds.isSupported would also fail.
     */
    override fun getVerifyError(): String {
        return when {
            appID.isEmpty() -> "App Id is empty"
            !UnityAds.isSupported() -> "Not supported for API"
            else -> ""
        }
    }

    override fun initMain() {
        // An already initialized SDK gets no debug mode change or metadata, and no second
        // initialize call.
        if (UnityAds.isInitialized()) {
            onInitialized(true, "")
        } else {
            onDebugModeChanged(settings.debugMode)
            CASHandler.main(this)
        }
    }

    override fun run() {
        // If the Application cannot be obtained, initialization fails right away and the SDK is
        // never called.
        val application: Application = try {
            contextService.application
        } catch (ex: Throwable) {
            onInitialized(false, ex.toString())
            return
        }
        try {
            // Mediation name and SDK version metadata are optional, so a failure here is only a
            // warning and initialization goes on.
            MediationMetaData(application).apply {
                setName("CAS")
                setVersion(CAS.getSDKVersion())
                commit()
            }
        } catch (ex: Throwable) {
            warning(ex.toString())
        }
        try {
            // Each privacy flag is written only when the settings return a non-null value. The
            // CCPA value is inverted because "privacy.consent" is true when the user has not opted
            // out of sale. "privacy.mode" is always set to "mixed".
            privacySettings.hasConsentGDPR("Unity")?.let {
                setMetaData(application, "gdpr.consent", it)
            }
            privacySettings.isOutSaleCCPA("Unity")?.let {
                setMetaData(application, "privacy.consent", !it)
            }
            setMetaData(application, "privacy.mode", "mixed")
            privacySettings.isAppliesCOPPA("Unity")?.let {
                setMetaData(application, "user.nonbehavioral", it)
            }
            // isDemoAdMode is passed as the SDK's test mode flag. The outcome arrives later
            // through this object's listener methods, or through the catch below if the call
            // throws.
            UnityAds.initialize(application, appID, isDemoAdMode, this)
        } catch (ex: Throwable) {
            onInitialized(false, ex.toString())
        }
    }

    override fun onDebugModeChanged(debug: Boolean) {
        UnityAds.setDebugMode(debug)
    }

    override fun onInitializationComplete() {
        onInitialized(true, "")
    }

    override fun onInitializationFailed(error: UnityAdsInitializationError?, message: String?) {
        // A null SDK message is replaced by "Unknown" so the failure always carries some text.
        onInitialized(false, message ?: "Unknown")
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // A height of 50 or more gets a UnityBannerAgent unless the size is MEDIUM_RECTANGLE. For
        // example, height 50 passes, while height 32 or MEDIUM_RECTANGLE goes to the base
        // implementation.
        if (size.height < 50 || size == AdSize.MEDIUM_RECTANGLE) {
            return super.initBanner(info, size)
        }
        return UnityBannerAgent(info.readSettings().bannerId("PlacementID"))
    }

    /**
     * Interstitial and rewarded both use UnityAdAgent and differ only in which placement ID is
     * read from settings.
     */
    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return UnityAdAgent(info.readSettings().interId("PlacementID"))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return UnityAdAgent(info.readSettings().rewardId("PlacementID"))
    }

}
