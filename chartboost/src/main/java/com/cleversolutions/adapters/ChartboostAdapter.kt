/*
 * Connects the Chartboost SDK to the mediation framework: it reads the app id and signature from
 * network settings, checks them, passes privacy consent and logging level to the SDK, then starts
 * it and reports the result through onInitialized. prepareSettings must fill appID and signature
 * before getVerifyError and initMain use them. After start, it builds one agent per ad format,
 * giving each the shared Mediation descriptor and a location read from that format's settings.
 */
package com.cleversolutions.adapters

import android.content.Context
import android.os.Build
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.StartError
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.COPPA
import com.chartboost.sdk.privacy.model.GDPR
import com.chartboost.sdk.view.CBImpressionActivity
import com.cleversolutions.adapters.chartboost.BannerAgent
import com.cleversolutions.adapters.chartboost.InterstitialAgent
import com.cleversolutions.adapters.chartboost.RewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import kotlin.reflect.KClass

internal class ChartboostAdapter : MediationAdapter("Chartboost"), StartCallback {
    /**
     * One Mediation instance is shared by every agent this adapter creates, so all of its ads
     * report the same mediator name and versions.
     */
    private val mediation = Mediation("CAS", CAS.getSDKVersion(), "9.3.0.0")

    /**
     * Empty until prepareSettings fills it, which keeps isEarlyInit false until then.
     */
    private var signature: String = ""

    override fun getVersionAndVerify(): String {
        return Chartboost.getSDKVersion()
    }

    override fun getRequiredVersion(): String = "9.3.0"

    override fun getAdapterVersion(): String = "9.3.0.0"

    override fun getNetworkClass(): KClass<out Any> = CBImpressionActivity::class

    /**
     * Early init is possible only when both credentials are already loaded.
     */
    override fun isEarlyInit(): Boolean {
        return appID.isNotEmpty() && signature.isNotEmpty()
    }

    override fun prepareSettings(info: MediationInfo) {
        // Settings are read only while either value is missing; both values are then overwritten
        // from the same JSON, and once both are set later calls keep them.
        if (appID.isEmpty() || signature.isEmpty()) {
            val json = info.readSettings()
            appID = json.optString("appId", "")
            signature = json.optString("signature", "")
        }
    }

    /**
     * Checks run in order and the first failing one wins, while an empty string means valid. For
     * example, a 24-character app id with a 39-character signature yields "Invalid App signature
     * Id".
     */
    override fun getVerifyError(): String = when {
        appID.isEmpty() -> "App Id is empty"
        appID.length != 24 -> "Invalid App Id"
        signature.isEmpty() -> "App Signature is empty"
        signature.length != 40 -> "Invalid App signature Id"
        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
        -> "Not supported below LOLLIPOP"
        else -> ""
    }

    /**
     * Each regulation is sent only when the framework's privacy settings hold a value for it; a
     * null leaves that regulation untouched in the SDK.
     */
    private fun applyPrivacyConsent(context: Context) {
        var consent = privacySettings.hasConsentGDPR("Chartboost")
        if (consent != null) {
            // A true GDPR consent maps to behavioral, and false stays non-behavioral.
            var behaviorConsent = GDPR.GDPR_CONSENT.NON_BEHAVIORAL
            if (consent)
                behaviorConsent = GDPR.GDPR_CONSENT.BEHAVIORAL
            Chartboost.addDataUseConsent(context, GDPR(behaviorConsent))
        }

        consent = privacySettings.isOutSaleCCPA("Chartboost")
        if (consent != null) {
            // isOutSaleCCPA returning true means the user opted out of sale, so only false
            // switches to opt-in.
            var ccpaConsent = CCPA.CCPA_CONSENT.OPT_OUT_SALE
            if (!consent)
                ccpaConsent = CCPA.CCPA_CONSENT.OPT_IN_SALE
            Chartboost.addDataUseConsent(context, CCPA(ccpaConsent))
        }

        consent = privacySettings.isAppliesCOPPA("Chartboost")
        if (consent != null) {
            Chartboost.addDataUseConsent(context, COPPA(consent))
        }
    }

    override fun initMain() {
        val context = contextService.context
        // Consent and logging are applied before the start check, so they also reach an SDK that
        // is already running.
        applyPrivacyConsent(context)
        onDebugModeChanged(settings.debugMode)

        // An SDK that is already started is reported as initialized right away instead of being
        // started again.
        if (Chartboost.isSdkStarted()) {
            onInitialized(true, "")
        } else {
            Chartboost.startWithAppId(
                context,
                appID,
                signature,
                this
            )
        }
    }

    /**
     * Called by the SDK through StartCallback. A null error means success; otherwise the error
     * code's name becomes the failure message.
     */
    override fun onStartCompleted(error: StartError?) {
        if (error == null)
            onInitialized(true, "")
        else onInitialized(false, error.code.name)
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Sizes under 50 in height go to the base implementation; larger ones get a Chartboost
        // banner whose location comes from the "banner_Id" setting.
        return if (size.height < 50) super.initBanner(info, size) else
            BannerAgent(info.readSettings().getString("banner_Id"), mediation)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return InterstitialAgent(info.readSettings().getString("inter_Id"), mediation)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return RewardedAgent(info.readSettings().getString("reward_Id"), mediation)
    }

    override fun onDebugModeChanged(debug: Boolean) {
        // The debug flag switches between full logging and none.
        Chartboost.setLoggingLevel(if (debug)
            LoggingLevel.ALL else LoggingLevel.NONE)
    }
}
