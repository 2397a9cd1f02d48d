/*
 * Initializes the Pangle SDK for mediation and creates the banner, interstitial and rewarded
 * agents that load its ads. prepareSettings fills the app id, and initMain refuses an empty one.
 * Otherwise initMain passes the app id and privacy flags to TTAdSdk.init, with this adapter as the
 * callback. The SDK then calls success or fail to finish initialization. Each init* method reads a
 * unit id from the MediationInfo and gives its agent a null bid payload.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

class PangleAdapter : TTAdSdk.InitCallback, MediationAdapter("Pangle") {

    override fun getVersionAndVerify() = TTAdSdk.getAdManager().sdkVersion
    override fun getRequiredVersion() = ""
    override fun getAdapterVersion() = "3.9.0.5"

    /**
     * The app id is filled only while it is empty, so a value that is already set stays across
     * repeated calls.
     */
    override fun prepareSettings(info: MediationInfo) {
        if (appID.isEmpty()) {
            appID = info.getString("appId", "PANGLE_APP_ID", "")
        }
    }

    override fun getVerifyError() = when {
        appID.isEmpty() -> "App Id is empty"
        else -> ""
    }

    override fun initMain() {
        if (appID.isEmpty()) {
            onInitialized(false, "App Id is empty")
            return
        }
        // COPPA is sent as 1 only when taggedAudience is exactly 1, and any other value sends 0.
        val builder = TTAdConfig.Builder().appId(appID)
            .debug(settings.debugMode).useTextureView(false).supportMultiProcess(false)
            .coppa(if (settings.taggedAudience == 1) 1 else 0)
        // 1 = consent granted, 2 = consent denied
        when (settings.userConsent) {
            1 -> builder.setGDPR(1)
            2 -> builder.setGDPR(0)
        }
        // CCPA uses the same mapping as consent, and any status other than 1 or 2 leaves the flag
        // unset.
        when (settings.ccpaStatus) {
            1 -> builder.setCCPA(1)
            2 -> builder.setCCPA(0)
        }
        TTAdSdk.init(contextService.context, builder.build(), this)
    }

    /**
     * A successful init is reported through onInitializeDelayed rather than onInitialized(true).
     */
    override fun success() {
        onInitializeDelayed()
    }

    override fun fail(code: Int, message: String?) {
        onInitialized(false, message.orEmpty())
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // In demo mode a medium rectangle throws NotImplementedError. Otherwise it reads the MREC
        // unit key, which has no fallback name.
        if (size == AdSize.MEDIUM_RECTANGLE)
            return if (info.isDemo) throw NotImplementedError()
            else PangleBannerAgent(info.getString("banner_IdMREC", "", null), null)
        return PangleBannerAgent(info.getString("banner_Id", "PANGLE_BANNER_ID", null), null)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return PangleInterstitialAgent(info.getString("inter_Id", "PANGLE_INTER_ID", null), null)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return PangleRewardedAgent(info.getString("reward_Id", "PANGLE_REWARD_ID", null), null)
    }
}
