/*
 * Connects the MobFox SDK to the CAS mediation layer: it checks the SDK version, initializes the
 * SDK, and builds banner, interstitial and rewarded agents from per-unit settings. initMain
 * refuses when the audience is tagged as children; otherwise it posts the adapter itself through
 * CASHandler, and because the adapter is a () -> Unit, its invoke runs initialize. Initialization
 * runs three guarded steps in order: SDK setup with lifecycle registration and COPPA, then the
 * CCPA preference write under the engine's prefs lock, then demographic targeting. After setup the
 * adapter stays registered for activity callbacks and forwards pause and resume to the SDK.
 */
package com.cleversolutions.adapters.mobfox

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import androidx.annotation.Keep
import com.android.volley.Header
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.core.javascriptengine.ControllerEngine

@Keep
class MobFoxAdapter : MediationAdapter("MobFox"), Application.ActivityLifecycleCallbacks, () -> Unit {

    init {
        // Touches a Volley class so a missing Volley dependency fails early
        Log.v(
            "CAS", "MobFox SDK version " + MobfoxSDK.getSdkVersion() + Header(
                " with Volley verified", "test"
            ).name
        )
    }

    override fun getVersionAndVerify(): String {
        return MobfoxSDK.getSdkVersion()
    }

    override fun getRequiredVersion(): String {
        return "4.3.2"
    }

    override fun prepareSettings(info: MediationInfo) {
        info.setLoadingModeDefault(3)
    }

    override fun initMain() {
        // Tagged audience 1 ends initialization with a failure before any SDK call is made; every
        // other value continues.
        if (settings.taggedAudience == 1) {
            onInitialized(false, "Not allowed to tagged for children apps")
            return
        }
        // Zero delay; the handler later calls back into invoke, which runs initialize.
        CASHandler.main(0L, this)
    }

    private fun initialize() {
        try {
            val context = contextService.context
            // MobfoxSDK.init is given an Application; when the stored context is not one, the
            // activity's application is used instead.
            MobfoxSDK.init(if (context is Application) context else contextService.activity.application)
            contextService.application.registerActivityLifecycleCallbacks(this)
            // COPPA is set only when an audience was tagged; with 0, no setCOPPA call is made at
            // all.
            if (settings.taggedAudience != 0) {
                MobfoxSDK.setCOPPA(settings.taggedAudience == 1)
            }
        } catch (e: Throwable) {
            onInitialized(false, e.toString())
            return
        }
        try {
            val defaultSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(contextService.context)
            // The preference key is changed while ControllerEngine's prefs lock is held, and the
            // lock is released only after apply.
            ControllerEngine.aquirePrefsLock()
            val edit = defaultSharedPreferences.edit()
            val ccpaStatus = settings.ccpaStatus
            // ccpaStatus 1 and 2 each store their own privacy string; any other value removes the
            // key, so no earlier value is left behind.
            if (ccpaStatus == 1) {
                edit.putString("IABUSPrivacy_String", "1NY-")
            } else if (ccpaStatus != 2) {
                edit.remove("IABUSPrivacy_String")
            } else {
                edit.putString("IABUSPrivacy_String", "1NN-")
            }
            edit.apply()
            ControllerEngine.releasePrefsLock()
        } catch (e: Throwable) {
            // A CCPA failure is not fatal: it is only reported as a warning, and targeting still
            // runs. Initialization fails here only if the warning call itself throws.
            try {
                warning("Set CCPA status failed:$e")
            } catch (warningError: Throwable) {
                onInitialized(false, warningError.toString())
                return
            }
        }
        try {
            val targetingOptions = CAS.getTargetingOptions()
            // Age is sent only when positive; gender 1 and 2 map to the SDK's strings, and any
            // other gender value sends nothing.
            if (targetingOptions.age > 0) {
                MobfoxSDK.setDemoAge(targetingOptions.age.toString())
            }
            if (targetingOptions.gender == 1) {
                MobfoxSDK.setDemoGender("male")
            } else if (targetingOptions.gender == 2) {
                MobfoxSDK.setDemoGender("female")
            }
            val location = targetingOptions.location
            // Location is optional; without it no coordinates are set.
            if (location != null) {
                MobfoxSDK.setLatitude(location.latitude)
                MobfoxSDK.setLongitude(location.longitude)
            }
            // Reached only when every earlier step finished; completion is handed to
            // onInitializeDelayed with 3000 ms.
            onInitializeDelayed(3000L)
        } catch (e: Throwable) {
            onInitialized(false, e.toString())
        }
    }

    override fun invoke() {
        initialize()
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Demo requests use a fixed test unit and floor 0, which makes the agent set no floor;
        // real units read banner_id and banner_ecpm from the unit settings.
        return if (info.isDemo) {
            MobfoxBannerAgent("3be8247804a9910ba0ed3c084a888637", 0f)
        } else {
            val unitSettings = info.readSettings()
            val adId = unitSettings.optString("banner_id", "")
            // A missing or empty ID throws Error instead of returning an agent. A missing
            // banner_ecpm becomes -1, which makes the agent fall back to the mediation floorEcpm.
            if (adId.isNotEmpty()) {
                MobfoxBannerAgent(
                    adId,
                    unitSettings.optDouble("banner_ecpm", -1.0).toFloat()
                )
            } else throw Error("Empty ID")
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Same pattern as initBanner with the inter_ keys; false marks the agent as non-rewarded.
        return if (info.isDemo) {
            MobfoxInterstitialAgent("ff1ef8d04477c606f09220ca94f3afa3", 0f, false)
        } else {
            val unitSettings = info.readSettings()
            val adId = unitSettings.optString("inter_id", "")
            if (adId.isNotEmpty()) {
                MobfoxInterstitialAgent(
                    adId,
                    unitSettings.optDouble("inter_ecpm", -1.0).toFloat(),
                    false
                )
            } else throw Error("Empty ID")
        }
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        // Same as initInterstitial but with the reward_ keys and rewarded set to true, so the
        // agent flags the request as rewarded and reports completion on close.
        return if (info.isDemo) {
            MobfoxInterstitialAgent("cb70a3dd13bc519b29f78cdf5440c516", 0f, true)
        } else {
            val unitSettings = info.readSettings()
            val adId = unitSettings.optString("reward_id", "")
            if (adId.isNotEmpty()) {
                MobfoxInterstitialAgent(
                    adId,
                    unitSettings.optDouble("reward_ecpm", -1.0).toFloat(),
                    true
                )
            } else throw Error("Empty ID")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            // Activities whose class name starts with the SDK's core package are skipped and get
            // no onPause; errors are logged and never reach the app.
            if (!activity.localClassName.startsWith("com.mobfox.android.core.")) {
                MobfoxSDK.onPause(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "MobFox onActivityPaused", e)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            // Same filter as onActivityPaused, applied to resume.
            if (!activity.localClassName.startsWith("com.mobfox.android.core.")) {
                MobfoxSDK.onResume(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "MobFox onActivityResumed", e)
        }
    }

    /**
     * Only pause and resume are forwarded to the SDK; the other lifecycle callbacks do nothing.
     */
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
}
