/*
 * Bridges the mediation framework to the Unity Ads SDK. It reads the game id from the settings,
 * checks that id and platform support, then initializes the SDK and reports the outcome through
 * onInitialized. Before UnityAds.initialize runs, setup commits the mediation name and version
 * plus privacy mode, consent and CCPA metadata, so these values are already in place. The
 * per-format methods then build banner or fullscreen agents from placement ids read from the
 * network settings.
 */
package com.cleversolutions.adapters

import android.app.Application
import android.content.Context
import com.cleversolutions.adapters.unity.UnityBannerAgent
import com.cleversolutions.adapters.unity.UnityFullscreenAgent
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
import com.unity3d.services.core.properties.SdkProperties
import kotlin.reflect.KClass

class UnityAdapter : MediationAdapter("Unity"), IUnityAdsInitializationListener, Runnable {

    /**
     * Each call builds and commits its own MetaData holding one key. A failure is only logged as a
     * warning, so one bad key does not stop initialization.
     */
    private fun setMetaData(context: Context, key: String, value: Any) {
        try {
            MetaData(context).apply {
                set(key, value)
                commit()
            }
        } catch (e: Throwable) {
            warning(e.toString())
        }
    }

    override fun getVersionAndVerify(): String {
        return SdkProperties.getVersionName()
    }

    override fun getRequiredVersion(): String {
        return "4.1.0"
    }

    override fun getAdapterVersion(): String {
        return "4.1.0.0"
    }

    override fun getNetworkClass(): KClass<out Any> = AdUnitActivity::class

    override fun prepareSettings(info: MediationInfo) {
        // An appID that is already set is kept. Otherwise "GameID" is read with an empty fallback,
        // and getVerifyError reports an empty id.
        if (appID.isEmpty())
            appID = info.readSettings().optString("GameID", "")
    }

    override fun getVerifyError(): String {
        if (appID.isEmpty())
            return "App Id is empty"
        if (!UnityAds.isSupported())
            return "Not supported for API"
        // An empty string means no verification error.
        return ""
    }

    override fun initMain() {
        // When the SDK is already initialized, success is reported at once and no metadata is
        // written again.
        if (UnityAds.isInitialized()) {
            onInitialized(true, "")
            return
        }
        onDebugModeChanged(settings.debugMode)
        // Hands this Runnable to CASHandler.main, so the setup in run happens there rather than in
        // the caller.
        CASHandler.main(this)
    }

    override fun run() {
        // Without the application context nothing can be configured, so the failure is reported
        // and setup stops.
        val context: Application = try {
            contextService.application
        } catch (e: Throwable) {
            onInitialized(false, e.toString())
            return
        }
        try {
            try {
                val meta = MediationMetaData(context)
                meta.setName("CAS")
                meta.setVersion(CAS.getSDKVersion())
                meta.commit()
            } catch (e: Throwable) {
                warning(e.toString())
            }
            // Tagged audience: 1 - children, 0 - not children
            if (settings.taggedAudience == 1)
                setMetaData(context, "privacy.mode", "app")
            else if (settings.taggedAudience == 0)
                setMetaData(context, "privacy.mode", "mixed")
            // User consent: 0 - undefined, 1 - accepted
            val gdpr: Boolean? = getMetaData("U_gdpr")?.let {
                // Stored "U_gdpr" metadata wins: "1" means consent and any other value means none.
                // Only when it is absent is userConsent used, where 0 yields null and no consent
                // key is sent. For example, with no metadata, userConsent 1 gives true and 2 gives
                // false.
                it == "1"
            } ?: settings.userConsent.takeIf { it != 0 }?.let {
                it == 1
            }
            if (gdpr != null) {
                setMetaData(context, "gdpr.consent", gdpr)
                if (settings.taggedAudience == 0)
                    // For a mixed audience, nonbehavioral is the inverse of consent, so consent
                    // false sends user.nonbehavioral true.
                    setMetaData(context, "user.nonbehavioral", !gdpr)
            }
            // CCPA status: 0 - undefined, 2 - opted in
            getMetaData("U_ccpa")?.let {
                // A stored "U_ccpa" of "0" gives privacy.consent true. Without metadata,
                // ccpaStatus 2 gives true, any other nonzero status gives false, and 0 writes
                // nothing.
                setMetaData(context, "privacy.consent", it == "0")
            } ?: settings.ccpaStatus.takeIf { it != 0 }?.let {
                setMetaData(context, "privacy.consent", it == 2)
            }
            // isDemoAdMode is passed as the test flag, and the result comes back through the two
            // listener callbacks below.
            UnityAds.initialize(context, appID, isDemoAdMode, this)
        } catch (e: Throwable) {
            // Any exception from the metadata calls or initialize becomes a failed initialization
            // instead of propagating.
            onInitialized(false, e.toString())
        }
    }

    override fun onInitializationComplete() {
        onInitialized(true, "")
    }

    override fun onInitializationFailed(
        error: UnityAdsInitializationError?,
        message: String?
    ) {
        // A missing message is reported as "Unknown".
        onInitialized(false, message ?: "Unknown")
    }

    override fun initBanner(
        info: MediationInfo,
        size: AdSize
    ): MediationBannerAgent {
        return if (size == AdSize.MEDIUM_RECTANGLE)
            // A medium rectangle throws NotImplementedError, so only other sizes get a
            // UnityBannerAgent.
            throw NotImplementedError()
        else UnityBannerAgent(
            info.readSettings().getString("banner_PlacementID")
        )
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return UnityFullscreenAgent(
            info.readSettings().getString("inter_PlacementID")
        )
    }

    /**
     * Rewarded and interstitial share UnityFullscreenAgent and differ only in which placement key
     * they read.
     */
    override fun initRewarded(info: MediationInfo): MediationAgent {
        return UnityFullscreenAgent(
            info.readSettings().getString("reward_PlacementID")
        )
    }

    /**
     * Also called from initMain with settings.debugMode before setup starts.
     */
    fun onDebugModeChanged(debug: Boolean) {
        UnityAds.setDebugMode(debug)
    }
}
