/*
 * Connects the Vungle SDK to the mediation framework. It reads the app, publisher and end point
 * ids from the mediation settings. It then initializes the SDK with storage, Android ID and
 * privacy options, taken from app metadata or from the shared settings. After that it builds one
 * agent per ad format: interstitial and rewarded ads share FullscreenAgent, banners use
 * BannerAgent or, for medium rectangles, NativeBannerAgent, and bidding yields a
 * VungleBiddingUnit. The class is also the SDK's init callback, so onSuccess finishes the privacy
 * setup before it reports readiness, and onError reports failure.
 */
package com.cleversolutions.adapters

import android.os.Build
import com.cleversolutions.adapters.vungle.BannerAgent
import com.cleversolutions.adapters.vungle.FullscreenAgent
import com.cleversolutions.adapters.vungle.NativeBannerAgent
import com.cleversolutions.adapters.vungle.VungleBiddingUnit
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.vungle.warren.InitCallback
import com.vungle.warren.Plugin
import com.vungle.warren.Vungle
import com.vungle.warren.VungleApiClient
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import com.vungle.warren.ui.VungleActivity
import kotlin.reflect.KClass

class VungleAdapter : MediationAdapter("Vungle"), InitCallback {

    override fun getVersionAndVerify(): String =
        getConstValue("com.vungle.warren.BuildConfig", "VERSION_NAME")

    override fun getRequiredVersion(): String = "6.10.5"

    override fun getAdapterVersion(): String = "$requiredVersion.1"

    override fun getNetworkClass(): KClass<out Any> = VungleActivity::class

    /**
     * An empty string means verification passed. The app id check comes first, so an empty id is
     * reported even on devices below API 21.
     */
    override fun getVerifyError(): String = when {
            appID.isEmpty() -> "App Id is empty"
            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> "Supported only for API versions 21 and above"
            else -> ""
        }

    /**
     * Set by initBidding and read by initMain, so the bidding wrapper info is registered only when
     * a bidding unit was created before initialization runs.
     */
    private var headerBidding = false

    /** Publisher and bid end point of the Vungle bidding request. */
    var publisherId = ""
    var endPointId = ""

    override fun prepareSettings(info: MediationInfo) {
        // An app id that is already set is kept, and the settings fill it in only when it is
        // empty. Publisher and end point ids are overwritten whenever the settings hold them.
        if (appID.isEmpty()) {
            appID = info.readSettings().optString("ApplicationID", appID)
        }
        publisherId = info.readSettings().optString("PublisherID", publisherId)
        endPointId = info.readSettings().optString("EndPointID", endPointId)
    }

    override fun initMain() {
        val builder = VungleSettings.Builder()
        // Any metadata value other than "0" opts out of Android ID use, and a missing key leaves
        // the SDK default.
        getMetaData("V_aIDOpt")?.let {
            builder.setAndroidIdOptOut(it != "0")
        }
        // toLongOrNull drops non-numeric values, which leaves the SDK default in place.
        getMetaData("V_adSpace")?.toLongOrNull()?.let {
            builder.setMinimumSpaceForAd(it)
        }
        getMetaData("V_initSpace")?.toLongOrNull()?.let {
            builder.setMinimumSpaceForInit(it)
        }
        builder.disableBannerRefresh()

        if (headerBidding) {
            Plugin.addWrapperInfo(VungleApiClient.WrapperFramework.vunglehbs, "16.0.0")
        }

        // A tagged audience of 0 sends no COPPA status. A value of 1 marks the user as covered by
        // COPPA, and any other nonzero value marks the user as not covered.
        if (getSettings().taggedAudience != 0)
            Vungle.updateUserCoppaStatus(getSettings().taggedAudience == 1)
        Vungle.init(
            appID,
            getContextService().application,
            this,
            builder.build()
        )
    }

    override fun onSuccess() {
        // Metadata wins over settings. A "V_ccpa" value of "0" opts in and any other value opts
        // out. Only when the key is missing does ccpaStatus apply: 2 opts in, 1 opts out, and
        // other values send nothing.
        getMetaData("V_ccpa")?.let {
            Vungle.updateCCPAStatus(if (it == "0") Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT)
        } ?: when (getSettings().ccpaStatus) {
            2 ->
                Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN)
            1 ->
                Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT)
            else -> {}
        }

        // The mapping is reversed compared with CCPA: a "V_gdpr" value of "1" grants consent and
        // anything else withholds it. The settings fallback maps userConsent 1 to opted in and 2
        // to opted out.
        getMetaData("V_gdpr")?.let {
            Vungle.updateConsentStatus(
                if (it == "1") Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT,
                "1.0"
            )
        } ?: when (getSettings().userConsent) {
            1 -> Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0")
            2 -> Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0")
            else -> {}
        }
        // Readiness is reported only after the privacy status has been passed to the SDK.
        onInitializeDelayed()
    }

    override fun onAutoCacheAdAvailable(placementId: String?) {}

    override fun onError(exception: VungleException?) {
        onInitialized(false, exception?.localizedMessage ?: "Unknown error")
    }

    override fun initBanner(
        info: MediationInfo,
        size: AdSize,
    ): MediationBannerAgent {
        // Medium rectangles are served as native MREC ads from their own placement key, and every
        // other size uses the banner placement.
        return if (size == AdSize.MEDIUM_RECTANGLE) {
            val id = info.readSettings().getString("banner_MREC")
            NativeBannerAgent(id, null)
        } else {
            val id = info.readSettings().getString("banner_PlacementID")
            BannerAgent(id, null)
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val id = info.readSettings().getString("inter_PlacementID")
        return FullscreenAgent(id, null)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val id = info.readSettings().getString("reward_PlacementID")
        return FullscreenAgent(id, null)
    }

    override fun initBidding(
        adType: Int,
        info: MediationInfo,
        adSize: AdSize?
    ): BiddingUnit? {
        val field = getRemoteField(
            adType,
            adSize,
            true,
            false
        ) ?: return null
        val settings = info.readSettings()
        // If the value under the remote field is empty, the same key with "A" appended is tried.
        // If both are empty, no bidding unit is made.
        val id = settings.optString(field).ifEmpty {
            // Support symbol 'A' placement ID
            settings.optString(field + "A")
        }
        if (id.isEmpty()) return null
        // When a cross-mediation unit exists for the field, it is returned in place of the Vungle
        // unit and headerBidding stays unchanged.
        getCrossMediation(field, settings, adType, info)?.let { return it }
        headerBidding = true
        return VungleBiddingUnit(adType, info, id, this)
    }
}
