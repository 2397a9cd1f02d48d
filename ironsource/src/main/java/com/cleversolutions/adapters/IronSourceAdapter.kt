/*
 * Connects the mediation framework to the IronSource SDK and splits each ad format between bidding
 * and demand-only (waterfall) loading. prepareSettings and initBidding fill two bitmasks (1
 * banner, 2 interstitial, 4 rewarded), so both must run before initMain reads them. initMain
 * applies privacy, user and targeting data, calls IronSource.init for the bidding formats and
 * initISDemandOnly for the formats left over. When IronSource.init runs, completion comes back
 * through onInitializationComplete; otherwise initMain reports completion itself. Interstitial and
 * rewarded agents are then built from the one DemandOnlyListener that initMain creates.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.ironsource.DemandOnlyListener
import com.cleversolutions.adapters.ironsource.IronSourceBannerAgent
import com.cleversolutions.adapters.ironsource.IronSourceBiddingUnit
import com.cleversolutions.adapters.ironsource.IronSourceLifecycleCallbacks
import com.cleversolutions.adapters.ironsource.RewardedVideoAgent
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSource.AD_UNIT
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.LogListener
import com.ironsource.mediationsdk.sdk.InitializationListener
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.ironsource.sdk.controller.InterstitialActivity

class IronSourceAdapter : MediationAdapter("IronSource"), InitializationListener,
    LogListener {
    /**
     * Created in initMain only when some waterfall format remains, then reused on later runs;
     * initInterstitial and initRewarded get their agents from it.
     */
    private var demandOnlyListener: DemandOnlyListener? = null
    /**
     * Kept so the callbacks are registered with the application once, even if initMain runs again.
     */
    private var lifecycleCallbacks: IronSourceLifecycleCallbacks? = null
    /**
     * Formats loaded through bidding, set from settings and from initBidding.
     */
    private var rtbFlags = 0
    /**
     * Formats loaded as demand-only instances; initMain removes any bit that is also in rtbFlags.
     */
    private var waterfallFlags = 0

    // Flag bits: 1 - banner, 2 - interstitial, 4 - rewarded
    private fun createAdUnits(flags: Int): Array<AD_UNIT> {
        // Example: flags 6 gives [INTERSTITIAL, REWARDED_VIDEO], and flags 0 gives an empty array.
        val adUnits: MutableList<AD_UNIT> = ArrayList()
        if (flags and 1 == 1) {
            adUnits.add(AD_UNIT.BANNER)
        }
        if (flags and 2 == 2) {
            adUnits.add(AD_UNIT.INTERSTITIAL)
        }
        if (flags and 4 == 4) {
            adUnits.add(AD_UNIT.REWARDED_VIDEO)
        }
        return adUnits.toTypedArray()
    }

    override fun getVersionAndVerify(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun getRequiredVersion() = "7.3.0.1"
    override fun getAdapterVersion() = "7.3.0.1"
    override fun getNetworkClass() = InterstitialActivity::class
    override fun prepareSettings(info: MediationInfo) {
        val settings = info.readSettings()
        // An app id that is already set wins over the one in these settings.
        if (appID.isEmpty()) {
            appID = settings.optString("appId", "")
        }
        // Only the presence of each key counts, not its value, and bits are only ever added, so
        // repeated calls accumulate formats.
        if (settings.has("banner_Id")) {
            waterfallFlags = waterfallFlags or 1
        }
        if (settings.has("inter_Id")) {
            waterfallFlags = waterfallFlags or 2
        }
        if (settings.has("reward_Id")) {
            waterfallFlags = waterfallFlags or 4
        }
        if (settings.has("banner_rtb")) {
            rtbFlags = rtbFlags or 1
        }
        if (settings.has("inter_rtb")) {
            rtbFlags = rtbFlags or 2
        }
        if (settings.has("reward_rtb")) {
            rtbFlags = rtbFlags or 4
        }
    }

    /**
     * An empty result means the id passed; an id of 4 or 11 characters fails, and 5 to 10 passes.
     */
    override fun getVerifyError(): String {
        if (appID.isEmpty()) {
            return "App Id is empty"
        }
        if (appID.length < 5 || appID.length > 10) {
            return "App Id length should be between 5-10 characters"
        }
        return ""
    }

    override fun initMain() {
        // With bidding enabled the nullable lookup is used, so IronSource.init may get a null
        // activity; the demand-only path updates ContextProvider only when an activity exists.
        val activity =
            if (rtbFlags == 0) contextService.activity else contextService.activityOrNull
        val application = contextService.application

        // Set SDK debugging
        onDebugModeChanged(settings.debugMode)

        // Set user ID
        if (userID.isNotEmpty()) {
            IronSource.setUserId(userID)
        }

        // Set consent GDPR
        privacySettings.hasConsentGDPR("IronSource")?.let {
            IronSource.setConsent(it)
        }

        // Set consent CCPA
        privacySettings.isOutSaleCCPA("IronSource")?.let {
            IronSource.setMetaData("do_not_sell", it.toString())
        }

        // Set consent COPPA
        privacySettings.isAppliesCOPPA("IronSource")?.let {
            // The COPPA flag is sent as a one-element list holding "true" or "false", under both
            // keys.
            val value = listOf(it.toString())
            IronSource.setMetaData("is_deviceid_optout", value)
            IronSource.setMetaData("is_child_directed", value)
        }

        // Set target user gender & age
        try {
            val options = CAS.targetingOptions
            val segment = IronSourceSegment()
            var segmentChanged = false
            // Age 0 means unset, gender 1 and 2 map to male and female, and any other gender is
            // skipped; the segment is sent only if one field was set, and any failure here only
            // logs a warning.
            if (options.age != 0) {
                segment.setAge(options.age)
                segmentChanged = true
            }
            if (options.gender == 1) {
                segment.setGender("male")
                segmentChanged = true
            } else if (options.gender == 2) {
                segment.setGender("female")
                segmentChanged = true
            }
            if (segmentChanged) {
                IronSource.setSegment(segment)
            }
        } catch (t: Throwable) {
            warning("Set Segment failed: $t")
        }

        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = IronSourceLifecycleCallbacks().also {
                application.registerActivityLifecycleCallbacks(it)
            }
        }

        // Initialize RTB if enabled
        if (rtbFlags != 0) {
            // For bidding, the COPPA flag is also forwarded under the metadata keys of mediated
            // networks, two of them only when that network is active in CAS.
            privacySettings.isAppliesCOPPA("IronSource")?.let {
                val value = listOf(it.toString())
                IronSource.setMetaData("AdColony_COPPA", value)
                IronSource.setMetaData("AdColony_APP_Child_Directed", value)
                IronSource.setMetaData("InMobi_AgeRestricted", value)
                IronSource.setMetaData("Vungle_coppa", value)
                IronSource.setMetaData("UnityAds_coppa", value)
                IronSource.setMetaData("AdMob_TFCD", value)
                if (AdNetwork.isActiveNetwork("Pangle")) {
                    IronSource.setMetaData("Pangle_COPPA", value)
                }
                if (AdNetwork.isActiveNetwork("Tapjoy")) {
                    IronSource.setMetaData("tapjoy_coppa", value)
                }
            }
            // The manual rewarded listener is set before init so rewarded bidding loads report to
            // a RewardedVideoAgent.
            if (rtbFlags and 4 == 4) {
                IronSource.setLevelPlayRewardedVideoManualListener(RewardedVideoAgent())
            }
            IronSource.init(activity, appID, this, *createAdUnits(rtbFlags))
            // Removes bidding formats from the waterfall: waterfall 7 and rtb 2 give 5, so
            // interstitials load only through bidding.
            waterfallFlags = waterfallFlags and rtbFlags.inv()
        }

        // With nothing left for the waterfall, initMain returns here; when bidding is on,
        // completion then arrives through the SDK callback.
        if (waterfallFlags == 0) return
        val listener = demandOnlyListener ?: DemandOnlyListener().also {
            demandOnlyListener = it
        }
        if (waterfallFlags and 2 == 2) {
            IronSource.setISDemandOnlyInterstitialListener(listener)
        }
        if (waterfallFlags and 4 == 4) {
            IronSource.setISDemandOnlyRewardedVideoListener(listener)
        }
        // The current activity is handed to ContextProvider before demand-only init, which gets
        // only the application.
        if (activity != null) {
            ContextProvider.getInstance().updateActivity(activity)
        }
        IronSource.initISDemandOnly(application, appID, *createAdUnits(waterfallFlags))

        // IronSource.init was not called, so complete initialization here
        if (rtbFlags == 0) onInitializationComplete()
    }

    /**
     * Reports a successful init with an empty message.
     */
    override fun onInitializationComplete() {
        onInitialized(true, "")
    }

    override fun onDebugModeChanged(debug: Boolean) {
        IronSource.setAdaptersDebug(debug)
    }

    /**
     * SDK log messages are dropped.
     */
    override fun onLog(tag: IronSourceLogger.IronSourceTag?, msg: String?, logLevel: Int) {
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        // Banners shorter than 50 go to the base implementation; taller ones use a demand-only
        // banner whose instance id comes from settings.
        if (size.height < 50) {
            return super.initBanner(info, size)
        }
        return IronSourceBannerAgent(info.readSettings().bannerId("Id"))
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        // Type 2 matches the interstitial bit of the flag masks.
        return demandOnlyListener!!.createAgent(info.readSettings().interId("Id"), 2)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        // Type 4 matches the rewarded bit of the flag masks.
        return demandOnlyListener!!.createAgent(info.readSettings().rewardId("Id"), 4)
    }

    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        // No bidding unit is made when no remote field exists for the format or its setting is
        // empty; otherwise adType is OR-ed into rtbFlags, so it must be a single format bit, e.g.
        // 4 for rewarded.
        val field = getRemoteField(adType, adSize, false, false)
        if (field == null
            || info.readSettings().optString(field).isEmpty()
        ) return null

        rtbFlags = rtbFlags or adType
        return IronSourceBiddingUnit(adType, info)
    }
}
