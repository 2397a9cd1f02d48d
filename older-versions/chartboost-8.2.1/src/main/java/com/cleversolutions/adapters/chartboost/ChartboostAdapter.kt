/*
 * Connects the Chartboost SDK to the CAS mediation framework. The adapter loads credentials,
 * applies privacy consent and starts the SDK, then builds one agent per ad format, each keyed by a
 * location string. Interstitial and rewarded agents register in maps held by a single shared
 * delegate. The delegate receives every SDK full-screen callback and forwards it to the agent
 * stored under that callback's location. A callback whose location has no registered agent is
 * ignored, because every lookup uses a null-safe call. Banner agents instead own a
 * ChartboostBanner inside their own container view and act as its listener directly.
 */
package com.cleversolutions.adapters.chartboost

import android.os.Build
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.chartboost.sdk.Banner.BannerSize
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostBanner
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Events.ChartboostCacheEvent
import com.chartboost.sdk.Events.ChartboostClickError
import com.chartboost.sdk.Events.ChartboostClickEvent
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import com.chartboost.sdk.Libraries.CBLogging
import com.chartboost.sdk.Model.CBError
import com.chartboost.sdk.Privacy.model.CCPA
import com.chartboost.sdk.Privacy.model.GDPR
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class ChartboostAdapter : MediationAdapter("Chartboost") {

    /**
     * The one delegate handed to the SDK in initMain; it also owns the location-to-agent maps that
     * initInterstitial and initRewarded fill.
     */
    private val delegate = AdEventDelegate(this)

    /**
     * Paired with appID; initialization goes ahead only when both are non-empty, and empty means
     * no credentials have been supplied yet.
     */
    private var appSignature: String = ""

    override fun getVersionAndVerify(): String {
        return Chartboost.getSDKVersion()
    }

    override fun getRequiredVersion(): String {
        return "8.2.1"
    }

    override fun getAdapterVersion(): String {
        return getRequiredVersion() + ".1"
    }

    override fun prepareSettings(info: MediationInfo) {
        info.loadingModeDefault = 0b10
        // Credentials are resolved once: when both are already set, later calls keep them and do
        // not read settings again.
        if (appID.isNotEmpty() && appSignature.isNotEmpty()) {
            return
        }
        // Demo mode uses fixed built-in credentials instead of values from settings.
        if (info.isDemo) {
            appID = "4f7b433509b6025804000002"
            appSignature = "dd2d41b69ac01b80f443f5b6cf06096d457f82bd"
        } else {
            val json = info.readSettings()
            // Missing keys fall back to empty strings, which later makes initMain fail with "App
            // ID not found".
            appID = json.optString("AppID", "")
            appSignature = json.optString("AppSignature", "")
        }
    }

    override fun isEarlyInit(): Boolean {
        // Same condition initMain checks before it starts the SDK, so early init is requested only
        // when it can succeed past that check.
        return appID.isNotEmpty() && appSignature.isNotEmpty()
    }

    override fun initMain() {
        // Devices below Lollipop fail initialization immediately, before any SDK call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            onInitialized(false, "Not supported below LOLLIPOP")
            return
        }

        if (appID.isEmpty() || appSignature.isEmpty()) {
            onInitialized(false, "App ID not found")
            return
        }

        val context = contextService.context
        // GDPR Consent
        when (settings.userConsent) {
            1 ->
                Chartboost.addDataUseConsent(context, GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL))
            2 ->
                Chartboost.addDataUseConsent(context, GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL))
            else -> Chartboost.clearDataUseConsent(context, "gdpr")
        }
        // CCPA
        when (settings.ccpaStatus) {
            1 ->
                Chartboost.addDataUseConsent(context, CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE))
            2 ->
                Chartboost.addDataUseConsent(context, CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE))
            else -> Chartboost.clearDataUseConsent(context, "us_privacy")
        }
        // Plugin Platform
        val pluginName = settings.pluginPlatformName
        val pluginVersion = settings.pluginPlatformVersion
        // Only the "Unity" platform name is reported, and only when a version is also present;
        // other names leave the framework unset.
        if (pluginName != null && pluginVersion != null) {
            if (pluginName == "Unity") {
                Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, pluginVersion)
            }
        }

        // An SDK that is already started reports success at once, and this call then skips setting
        // the delegate, mediation info and auto-cache.
        if (Chartboost.isSdkStarted()) {
            onInitialized(true, "")
            return
        }

        // AppID and AppSignature provided, initialize Chartboost now.
        Chartboost.startWithAppId(context, appID, appSignature)
        Chartboost.setDelegate(delegate)
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, Chartboost.getSDKVersion(),
            CAS.getSDKVersion())
        // With auto-caching off, ads are fetched only when an agent's requestAd asks the SDK to
        // cache its location.
        Chartboost.setAutoCacheAds(false)
        onDebugModeChanged(settings.debugMode)
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        // Location defaults to "Default"; a second agent with the same location overwrites the
        // first in the delegate's map.
        val location = info.getString("BannerLoc",
            "Default",
            "Default")
        return BannerAgent(location)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val location = info.getString("InterLoc",
            "Default",
            "Default")
        val agent = InterstitialAgent(location)
        // The map write is posted to the main thread and happens after the agent is returned, so a
        // callback arriving before it runs finds no agent and is dropped.
        CASHandler.main {
            delegate.interstitialAgents[location] = agent
        }
        return agent
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val location = info.getString("RewardedLoc",
            "Default",
            "Default")
        val agent = RewardedAgent(location)
        // Registered on the main thread exactly as interstitial agents are, with the same ordering
        // effect.
        CASHandler.main {
            delegate.rewardedAgents[location] = agent
        }
        return agent
    }

    override fun onDebugModeChanged(debugMode: Boolean) {
        Chartboost.setLoggingLevel(if (debugMode) CBLogging.Level.ALL else CBLogging.Level.NONE)
    }

    // Ad Event for all type Ads by his location id
    private class AdEventDelegate(private val adapter: ChartboostAdapter) :
        ChartboostDelegate() {

        /**
         * Keyed by SDK location; a null or unknown location simply returns no agent, so that event
         * is dropped.
         */
        val interstitialAgents = LinkedHashMap<String, InterstitialAgent>()
        val rewardedAgents = LinkedHashMap<String, RewardedAgent>()

        override fun didInitialize() {
            // Auto-caching is disabled again once the SDK reports it is ready, and only then is
            // success reported for the start begun in initMain.
            Chartboost.setAutoCacheAds(false)
            adapter.onInitialized(true, "")
        }

        override fun willDisplayInterstitial(location: String?) {}

        override fun didCacheInterstitial(location: String?) {
            interstitialAgents[location]?.onAdLoaded()
        }

        override fun didFailToLoadInterstitial(location: String?, error: CBError.CBImpressionError?) {
            // Reason mapping: NO_AD_FOUND becomes "No Fill", a null error passes null, and any
            // other error uses its enum constant name.
            val code = when (error) {
                CBError.CBImpressionError.NO_AD_FOUND -> "No Fill"
                null -> null
                else -> error.name
            }
            interstitialAgents[location]?.onAdFailedToLoad(code)
        }

        override fun didDisplayInterstitial(location: String?) {
            interstitialAgents[location]?.onAdShown()
        }

        override fun didCloseInterstitial(location: String?) {
            interstitialAgents[location]?.onAdClosed()
        }

        override fun didClickInterstitial(location: String?) {
            interstitialAgents[location]?.onAdClicked()
        }

        override fun didDismissInterstitial(location: String?) {
            // Dismiss and close both map to onAdClosed.
            interstitialAgents[location]?.onAdClosed()
        }

        override fun didCompleteInterstitial(location: String?) {}

        override fun didCacheRewardedVideo(location: String?) {
            rewardedAgents[location]?.onAdLoaded()
        }

        override fun didCompleteRewardedVideo(location: String?, reward: Int) {
            // The reward amount is not used; completion alone is reported to the agent.
            rewardedAgents[location]?.onAdCompleted()
        }

        override fun didFailToLoadRewardedVideo(location: String?, error: CBError.CBImpressionError?) {
            val code = when (error) {
                CBError.CBImpressionError.NO_AD_FOUND -> "No Fill"
                null -> null
                else -> error.name
            }
            rewardedAgents[location]?.onAdFailedToLoad(code)
        }

        override fun didDisplayRewardedVideo(location: String?) {
            rewardedAgents[location]?.onAdShown()
        }

        override fun willDisplayVideo(location: String?) {}

        override fun didCloseRewardedVideo(location: String?) {
            rewardedAgents[location]?.onAdClosed()
        }

        override fun didClickRewardedVideo(location: String?) {
            rewardedAgents[location]?.onAdClicked()
        }

        override fun didDismissRewardedVideo(location: String?) {
            rewardedAgents[location]?.onAdClosed()
        }

    }

    private class InterstitialAgent(val location: String) : MediationAgent() {

        override fun requestAd() {
            // An ad already held by the SDK is reported straight away; otherwise the result
            // arrives later through didCacheInterstitial or didFailToLoadInterstitial.
            if (isAdReady) {
                onAdLoaded()
            } else {
                Chartboost.cacheInterstitial(location)
            }
        }

        override val isAdReady: Boolean
            get() = super.isAdReady && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return Chartboost.hasInterstitial(location)
        }

        override fun showAd() {
            Chartboost.showInterstitial(location)
        }

        override fun getVersionInfo(): String {
            return Chartboost.getSDKVersion()
        }

    }

    private class RewardedAgent(val location: String) : MediationAgent() {

        override fun requestAd() {
            // Same flow as the interstitial agent, with results arriving through the delegate's
            // rewarded callbacks.
            if (isAdReady) {
                onAdLoaded()
            } else {
                Chartboost.cacheRewardedVideo(location)
            }
        }

        override val isAdReady: Boolean
            get() = super.isAdReady && checkAdReadyMainThread()

        override fun isAdReadyMainThread(): Boolean {
            return Chartboost.hasRewardedVideo(location)
        }

        override fun showAd() {
            Chartboost.showRewardedVideo(location)
        }

        override fun getVersionInfo(): String {
            return Chartboost.getSDKVersion()
        }

    }

    private class BannerAgent(private val location: String) : MediationBannerAgent(),
        ChartboostBannerListener {

        /**
         * Container that holds the current ChartboostBanner, centred horizontally at its wrapped
         * size.
         */
        override val view = FrameLayout(contextService.context)

        private var banner: ChartboostBanner? = null
        /**
         * Set by each load and cleared by the next showAd, so banner.show() runs once per loaded
         * ad.
         */
        private var pendingShow: Boolean = false
        /**
         * Ensures only the first cache callback per banner is handled; onDestroyMainThread clears
         * it so the next banner's first result counts.
         */
        private val callbackReceived = AtomicBoolean(false)

        override fun getVersionInfo(): String {
            return Chartboost.getSDKVersion()
        }

        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady) {
                onAdLoaded()
                return
            }
            // A new banner is built when none exists or the current one has already answered; a
            // banner still waiting for its cache result makes this request fail as "No Fill"
            // rather than start a second load.
            if (banner == null || callbackReceived.get()) {
                requestMainThread()
            } else {
                onAdFailedToLoad("No Fill")
            }
            super.requestAd()
        }

        override fun onRequestMainThread() {
            // loadedSizeIndex 0, 1 and 2 select standard, leaderboard and medium; any other index
            // throws before a banner is created.
            val size = when (loadedSizeIndex) {
                0 -> BannerSize.STANDARD
                1 -> BannerSize.LEADERBOARD
                2 -> BannerSize.MEDIUM
                else -> throw Exception("Wrong size")
            }
            val context = contextService.context
            destroyMainThread(banner)
            try {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER_HORIZONTAL
                val banner = ChartboostBanner(context, location, size, this)
                // Automatic refresh is off, so new content comes only from a new requestAd.
                banner.setAutomaticallyRefreshesContent(false)
                view.addView(banner, params)
                // Stored before cache() so that isAdCached and showAd can reach it once the cache
                // callback fires.
                this.banner = banner
                banner.cache()
            } catch (ex: Throwable) {
                destroyMainThread(banner)
                this.banner = null
                throw ex
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(banner)
            banner = null
        }

        override fun onDestroyMainThread(instance: Any) {
            if (instance is ChartboostBanner) {
                // The banner is detached from the SDK before its view is taken out of the
                // container.
                instance.detachBanner()
                view.removeView(instance)
            }
            callbackReceived.set(false)
            super.onDestroyMainThread(view)
        }

        override val isAdCached: Boolean
            get() = super.isAdCached && banner != null

        override fun onAdLoaded() {
            pendingShow = true
            super.onAdLoaded()
        }

        override fun showAd() {
            super.showAd()
            if (pendingShow) {
                pendingShow = false
                // Shows the banner only on the first showAd after a load; later calls only run the
                // base showAd.
                banner!!.show()
            }
        }

        fun onRefreshed(): Float {
            return 10f
        }

        override fun onAdCached(event: ChartboostCacheEvent?, error: ChartboostCacheError?) {
            // getAndSet makes the first callback win; any repeat for the same banner returns
            // early.
            if (callbackReceived.getAndSet(true)) {
                return
            }
            if (error == null) {
                onAdLoaded()
                return
            }
            when (val code = error.code) {
                // NO_AD_FOUND is reported as "No Fill" and BANNER_DISABLED as "Disabled"; any
                // other code reports its enum name.
                ChartboostCacheError.Code.NO_AD_FOUND -> onAdFailedToLoad("No Fill")
                ChartboostCacheError.Code.BANNER_DISABLED -> onAdFailedToLoad("Disabled", 300f)
                else -> onAdFailedToLoad(code.name)
            }
        }

        override fun onAdClicked(event: ChartboostClickEvent?, error: ChartboostClickError?) {
            if (error == null) {
                onAdClicked()
                return
            }
            // A failed click is only logged, not reported as a click.
            warning("Click failed: ${error.code.name}")
        }

        override fun onAdShown(event: ChartboostShowEvent?, error: ChartboostShowError?) {
            // A show without an error needs no action.
            if (error == null) return
            warning("On Ad Show type: ${error.actionType}, Error: ${error.code.name}")
            // A non-INTERNAL show error while the view is visible stops the SDK from retrying and
            // is reported as a load failure carrying the error code.
            if (error.code != ChartboostShowError.Code.INTERNAL
                && isVisible
            ) {
                error.shouldRetry = false
                onAdFailedToLoad("Show failed: ${error.code.name}")
            }
        }
    }

}
