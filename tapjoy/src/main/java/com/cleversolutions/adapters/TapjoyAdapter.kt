/*
 * Connects the Tapjoy SDK to the mediation layer: it reads the app id, copies GDPR, COPPA and CCPA
 * choices into Tapjoy's privacy policy, then connects and reports the result through onInitialized
 * from its TJConnectListener callbacks. initMain passes appID to Tapjoy.connect, so it relies on
 * prepareSettings having filled it, and getVerifyError flags an empty id. Interstitial and
 * rewarded ads each get a TapjoyAgent built on a placement name from the settings.
 */
package com.cleversolutions.adapters

import android.content.Context

import com.cleversolutions.adapters.tapjoy.TapjoyAgent
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.tapjoy.TJAdUnitActivity
import com.tapjoy.TJConnectListener
import com.tapjoy.Tapjoy

import java.util.Hashtable

import kotlin.reflect.KClass

class TapjoyAdapter : MediationAdapter("Tapjoy"), TJConnectListener {

    override fun getVersionAndVerify(): String = Tapjoy.getVersion()

    override fun getRequiredVersion(): String = "12.11.1"

    override fun getAdapterVersion(): String = "12.11.1.2"

    override fun getNetworkClass(): KClass<out Any> = TJAdUnitActivity::class

    override fun prepareSettings(info: MediationInfo) {
        // An appID already set is kept; only an empty one is filled from the "appId" setting,
        // which falls back to an empty string.
        if (appID.isEmpty()) {
            appID = info.readSettings().optString("appId", "")
        }
    }

    override fun getVerifyError() = when {
        appID.isEmpty() -> "App Id is empty"
        else -> ""
    }

    override fun getIntegrationError(context: Context): String? {
        // Returns a warning unless AppLovin, IronSource or FairBid is active; null means no issue.
        if (!AdNetwork.isActiveNetwork("AppLovin")
                && !AdNetwork.isActiveNetwork("IronSource")
                && !AdNetwork.isActiveNetwork("FairBid"))
                return "To increase your revenue from the Tapjoy,\n" +
                        "you need to integrate at least one of networks: AppLovin, IronSource, Fyber"
        return null
    }

    override fun initMain() {
        // Set GDPR consent
        val gdprConsent = privacySettings.hasConsentGDPR("Tapjoy")
        Tapjoy.getPrivacyPolicy().run {
            // A null consent means no GDPR choice is known, so the user is marked not subject to
            // GDPR and no consent is sent; true sends "1", false "0".
            setSubjectToGDPR(gdprConsent != null)
            if (gdprConsent != null)
                setUserConsent(if (gdprConsent) "1" else "0")
        }
        // Set COPPA platform compliance consent
        privacySettings.isAppliesCOPPA("Tapjoy")?.let {
            Tapjoy.getPrivacyPolicy().setBelowConsentAge(it)
        }
        // Set CCPA US privacy string
        Tapjoy.getPrivacyPolicy().run {
            // Unknown opt-out state gives "1---", opted out gives "1YY-", and not opted out gives
            // "1YN-".
            when (privacySettings.isOutSaleCCPA("Tapjoy")) {
                null -> setUSPrivacy("1---")
                true -> setUSPrivacy("1YY-")
                else -> setUSPrivacy("1YN-")
            }
        }
        // An already connected SDK reports success at once, after the privacy settings above are
        // still applied.
        if (Tapjoy.isConnected()) {
            onInitialized(true, "")
            return
        }

        val context = contextService.context
        // When no activity is available, connect goes ahead with contextService.context alone.
        contextService.activityOrNull?.let {
            Tapjoy.setActivity(it)
        }

        val connectFlags = Hashtable<String, String>()
        connectFlags["TJC_OPTION_ENABLE_LOGGING"] = settings.debugMode.toString()
        if (userID.isNotEmpty())
            connectFlags["TJC_OPTION_USER_ID"] = userID

        Tapjoy.connect(context, appID, connectFlags, this)
    }

    override fun onConnectSuccess() {
        onInitialized(true, "")
    }

    /**
     * The callback carries no detail, so a fixed message is reported.
     */
    override fun onConnectFailure() {
        onInitialized(false, "Failed connect to Tapjoy")
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return TapjoyAgent(info.readSettings().interId("Id"))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return TapjoyAgent(info.readSettings().rewardId("Id"))
    }

    /**
     * adType and adSize are ignored; the unit comes from crossMediation and may be null.
     */
    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        return info.readSettings().crossMediation(info)
    }
}
