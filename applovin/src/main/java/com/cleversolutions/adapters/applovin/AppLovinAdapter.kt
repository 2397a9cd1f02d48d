/*
 * Sets up the AppLovin SDK for the host and creates its agents. prepareSettings fills appID from
 * the sdkKey setting when appID is empty, and getVerifyError rejects an empty key. initMain
 * creates the SDK instance from the key and starts initialization, and the host is told of success
 * when the SDK calls back. The agents and bidding units read the sdk property, so they depend on
 * initMain having run first.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.adapters.bannerId
import com.cleversolutions.adapters.interId
import com.cleversolutions.adapters.rewardId
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * Classic AppLovin zones for the waterfall, MAX ad units for bidding. The SDK key is the appID.
 */
class AppLovinAdapter : MediationAdapter("AppLovin"), AppLovinSdk.SdkInitializationListener {

    // Created by initMain; the agents and bidding units use it after that.
    lateinit var sdk: AppLovinSdk
        private set

    override fun getVersionAndVerify(): String = AppLovinSdk.VERSION

    override fun prepareSettings(info: MediationInfo) {
        // A preset SDK key is kept. Otherwise a missing "sdkKey" leaves it empty for getVerifyError.
        if (appID.isEmpty()) appID = info.readSettings().optString("sdkKey", "")
    }

    override fun getVerifyError(): String = if (appID.isEmpty()) "SDK Key is empty" else ""

    override fun initMain() {
        val context = contextService.application
        sdk = AppLovinSdk.getInstance(appID, AppLovinSdkSettings(context), context)
        // Verbose SDK logging follows the host's debug mode.
        sdk.settings.setVerboseLogging(settings.debugMode)
        sdk.initializeSdk(this)
    }

    /**
     * Always reported as successful with an empty message; the configuration is not read.
     */
    override fun onSdkInitialized(config: AppLovinSdkConfiguration?) {
        onInitialized(true, "")
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Zone ids come from the ZoneID setting through the shared bannerId, interId and rewardId
        // helpers.
        return AppLovinBannerAgent(info.readSettings().bannerId("ZoneID"), sdk)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return AppLovinInterstitialAgent(info.readSettings().interId("ZoneID"), sdk)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return AppLovinIncentivizedAgent(info.readSettings().rewardId("ZoneID"), sdk)
    }

    // A bidding unit only for the types whose MAX ad unit id is set.
    override fun initBidding(adType: Int, info: MediationInfo, size: AdSize?): BiddingUnit? {
        // A type with no remote field, or with an empty MAX unit id, gets no bidding unit.
        val field = getRemoteField(adType, size, false, false) ?: return null
        val unitId = info.readSettings().optString(field)
        if (unitId.isEmpty()) return null
        return AppLovinBiddingUnit(adType, info, unitId, this, size)
    }
}
