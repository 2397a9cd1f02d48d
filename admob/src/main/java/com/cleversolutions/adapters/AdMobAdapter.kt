/*
 * Connects the Google Mobile Ads SDK to the mediation framework. It checks platform support,
 * initializes the SDK with audience, test-device and privacy settings, and builds banner,
 * interstitial, rewarded, app-open and bidding units that share one lazily created
 * AdRequest.Builder. Initialization is asynchronous: initMain locks the "IronSource" network and
 * starts MobileAds.initialize. The lock is released by run, which the completion listener posts
 * through CASHandler, or by onInitializeTimeout. initBidding affects mediation adapter
 * initialization only if it runs before initMain.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.cleversolutions.adapters.admob.AdMobAppOpenAdapter
import com.cleversolutions.adapters.admob.AdMobBannerAdapter
import com.cleversolutions.adapters.admob.AdMobBiddingUnit
import com.cleversolutions.adapters.admob.AdmobInterstitialAgent
import com.cleversolutions.adapters.admob.AdmobRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.AppOpenAdAdapter
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.NotFoundIDException
import com.cleversolutions.basement.CASHandler
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import kotlin.reflect.KClass

class AdMobAdapter : MediationAdapter("AdMob"), OnInitializationCompleteListener, Runnable {

    /**
     * Cached by getAdRequestBuilder and never reset here, so every unit shares one builder whose
     * privacy extras reflect the values at its first creation.
     */
    private var requestBuilder: AdRequest.Builder? = null
    /**
     * Stays true unless initBidding accepts an ad unit. initMain reads it once to decide whether
     * to disable the SDK's mediation adapter initialization.
     */
    private var skipMediationInit = true

    override fun getVersionAndVerify(): String = MobileAds.getVersion().toString()

    override fun getRequiredVersion(): String = "21.0.0"

    override fun getAdapterVersion(): String = "21.0.0.0"

    override fun getNetworkClass(): KClass<out Any> = AdActivity::class

    override fun isEarlyInit(): Boolean = true

    /**
     * Rejects the adapter only for non-small waterfalls on Android 8.0 or 8.1, and only when
     * isAvoidAndroid8ANRAllowed is set and memory is low. An empty string means there is no error.
     */
    override fun getVerifyError(smallWaterfall: Boolean): String {
        if (smallWaterfall) return ""
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)
            if (isAvoidAndroid8ANRAllowed) {
                val am = contextService.context.getSystemService(
                    Context.ACTIVITY_SERVICE
                ) as ActivityManager
                val mi = ActivityManager.MemoryInfo()
                am.getMemoryInfo(mi)
                // Dividing by 0x100000 (1,048,576) converts bytes to MB. For example,
                // 2,147,483,648 bytes gives 2048 and passes, while 1,073,741,824 bytes gives 1024
                // and is rejected.
                if (mi.totalMem / 0x100000L < 1500) { //Total memory MB
                    return "Not supported Android 8"
                }
            }
        return ""
    }

    override fun initMain() {
        val context = contextService.context
        verifyAppId(context)
        // The configuration is derived from the SDK's current one and is set before
        // MobileAds.initialize, so the tag and test devices apply from the first request.
        val configuration = MobileAds.getRequestConfiguration().toBuilder()
        applyChildDirectedTag(configuration)
        val testDevices = settings.testDeviceIDs
        if (testDevices.isNotEmpty()) {
            configuration.setTestDeviceIds(testDevices.toList())
        }
        MobileAds.setRequestConfiguration(configuration.build())
        if (skipMediationInit) {
            // Disable mediation adapters
            MobileAds.disableMediationAdapterInitialization(context)
        }
        applyCcpaSetting()
        lockInitializeNetwork("IronSource")
        MobileAds.initialize(context, this)
        onMuteAdSoundsChanged(settings.mutedAdSounds)
    }

    override fun onInitializeTimeout() {
        super.onInitializeTimeout()
        val context = contextService.context
        // Starts initialization again and releases the IronSource lock without waiting for
        // completion.
        MobileAds.initialize(context, this)
        unlockInitializeNetwork("IronSource")
    }

    override fun onInitializationComplete(status: InitializationStatus) {
        try {
            // Any state other than READY, including a missing entry, only logs a warning, and
            // initialization still proceeds.
            val mediatorInitState =
                status.adapterStatusMap["com.google.android.gms.ads.MobileAds"]?.initializationState
            if (mediatorInitState != AdapterStatus.State.READY)
                warning("Initialization status changed to $mediatorInitState")
        } catch (ex: Throwable) {
            warning(ex.toString())
        }
        CASHandler.post(this)
    }

    override fun run() {
        unlockInitializeNetwork("IronSource")
        onInitializeDelayed()
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        return AdMobBannerAdapter(getAdUnitId("banner", info), getAdRequestBuilder(), false)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return AdmobInterstitialAgent(getAdUnitId("inter", info), getAdRequestBuilder())
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return AdmobRewardedAgent(getAdUnitId("reward", info), getAdRequestBuilder())
    }

    override fun initAppOpenAd(settings: String, manager: CASAppOpen): AppOpenAdAdapter {
        return AdMobAppOpenAdapter(settings, getAdRequestBuilder())
    }

    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        // Returns no bidding unit when there is no remote field for the type and size, or when the
        // ad unit lacks a '/'.
        val rField = getRemoteField(adType, adSize, false, false) ?: return null
        val settings = info.readSettings()
        val adUnit = settings.optString(rField)
        if (!adUnit.contains('/')) return null
        skipMediationInit = false
        // A unit from getCrossMediation takes priority, and AdMobBiddingUnit is the fallback.
        return getCrossMediation(rField, settings, adType, info)
            ?: AdMobBiddingUnit(adType, info, adUnit, getAdRequestBuilder())
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        MobileAds.setAppMuted(muted)
    }

    private fun getAdUnitId(network: String, info: MediationInfo): String {
        // Reads a key built from the prefix, such as "banner_AdUnit". A value without '/' is
        // rejected.
        val adUnit = info.readSettings().getString(network + "_AdUnit")
        if (!adUnit.contains('/')) throw NotFoundIDException(network)
        return adUnit
    }

    @Suppress("DEPRECATION")
    private fun verifyAppId(context: Context) {
        try {
            // Only warns when the '~' appID differs from the manifest's APPLICATION_ID meta-data.
            // Any exception, such as one caused by a missing meta-data bundle, is logged rather
            // than thrown.
            if (isDemoAdMode) return
            if (!appID.contains('~')) return
            val applicationInfo = context.packageManager
                .getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            val googleAppId =
                applicationInfo.metaData.getString("com.google.android.gms.ads.APPLICATION_ID")

            if (googleAppId != appID) {
                warning(
                    "The Google Mobile Ads SDK was initialized incorrectly. " +
                            "Please set a valid App ID inside the AndroidManifest.\n" +
                            "Valid: $appID\nCurrent: $googleAppId"
                )
            }
        } catch (ex: Throwable) {
            warning(ex.toString())
        }
    }

    private fun applyCcpaSetting() {
        // "AM_ccpa" metadata overrides settings. When it is present, only the exact value "1"
        // continues; when it is absent, only ccpaStatus 1 does. Nothing is saved without a current
        // activity.
        val ccpaFlag = getMetaData("AM_ccpa")
        if (ccpaFlag == null) {
            if (settings.ccpaStatus != 1) return
        } else {
            if (ccpaFlag != "1") return
        }
        val activity = contextService.activityOrNull ?: return
        CASHandler.main {
            savePrivacyFlag(activity, this)
        }
    }

    private fun applyChildDirectedTag(configuration: RequestConfiguration.Builder) {
        // A value of 1 tags requests as child-directed and 2 as not. Any other value leaves the
        // builder's existing tag unchanged.
        when (settings.taggedAudience) {
            1 ->
                configuration.setTagForChildDirectedTreatment(
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
                )
            2 ->
                configuration.setTagForChildDirectedTreatment(
                    RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
                )
            else -> {
            }
        }
    }

    private fun getAdRequestBuilder(): AdRequest.Builder {
        return requestBuilder ?: createAdRequestBuilder().also {
            requestBuilder = it
        }
    }

    private fun createAdRequestBuilder(): AdRequest.Builder {
        val builder = AdRequest.Builder()
        val networkExtras = Bundle(2)
        val gdpr = this.getMetaData("AM_gdpr")
        // Requests non-personalized ads when "AM_gdpr" is "0", or, without that metadata, when
        // userConsent is 2.
        if (if (gdpr != null) gdpr == "0" else settings.userConsent == 2)
            networkExtras.putString("npa", "1")
        val ccpa = this.getMetaData("AM_ccpa")
        // Any "AM_ccpa" value other than "0" sets "rdp". So "yes" sets it here, while
        // applyCcpaSetting saves the preference only for "1".
        if (if (ccpa != null) ccpa != "0" else settings.ccpaStatus == 1)
            networkExtras.putInt("rdp", 1)
        // The extras are attached only if a flag was set, keyed to Google's AdMob mediation
        // adapter class.
        if (networkExtras.size() > 0) {
            builder.addNetworkExtrasBundle(
                com.google.ads.mediation.admob.AdMobAdapter::class.java,
                networkExtras
            )
        }
        return builder
    }

    companion object {
        private fun savePrivacyFlag(
            activity: Activity,
            adapter: AdMobAdapter
        ) {
            // Saves gad_rdp = 1 in the activity's private preferences. Failures become adapter
            // warnings instead of being thrown.
            try {
                activity.getPreferences(Context.MODE_PRIVATE)
                    .edit()
                    .putInt("gad_rdp", 1)
                    .apply()
            } catch (ex: Throwable) {
                adapter.warning(ex.toString())
            }
        }
    }
}
