package com.cleversolutions.adapters.admob

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.cleversolutions.AEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import com.google.android.gms.ads.AdError as SdkError
import com.google.android.gms.ads.AdSize as SdkSize

class AdMobAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.AdMobAdapter"
    private val json = """{"banner_AdUnit":"app/banner","inter_AdUnit":"app/inter","reward_AdUnit":"app/reward"}"""
    private val rtb = """{"banner_rtb":"app/b","inter_rtb":"app/i","reward_rtb":"app/r"}"""

    @Before
    fun resetSdk() = MobileAds.reset()

    private fun meta(vararg pairs: Pair<String, String>) {
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
    }

    private fun gadRdp() = activity.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", 0)

    private fun lines(agent: String) = events.filter { it.startsWith("AdMob $agent: ") }.map { it.substringAfter(": ") }

    private fun unit(adapter: com.cleversolutions.ads.mediation.MediationAdapter, type: Int, floor: String) =
        (adapter.biddingUnits[type] as AdMobBiddingUnit).also { it.requestBid(activity, floor) }

    /** Plays the AdMob SDK around AEvent and records what AEvent reports to it. */
    private class Sdk : MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback,
        CustomEventInterstitialListener, CustomEventBannerListener {
        val calls = mutableListOf<String>()
        fun <A, C> load(callback: C) = object : MediationAdLoadCallback<A, C> {
            override fun onSuccess(ad: A): C = callback.also { calls += "filled" }
            override fun onFailure(error: SdkError) { calls += "no fill: ${error.message}" }
        }
        override fun onAdLoaded() { calls += "filled" }
        override fun onAdLoaded(view: View) { calls += "filled ${view.javaClass.simpleName}" }
        override fun onAdFailedToLoad(error: SdkError) { calls += "no fill: ${error.message}" }
        override fun onAdOpened() { calls += "opened" }
        override fun onVideoStart() { calls += "video start" }
        override fun reportAdImpression() { calls += "impression" }
        override fun onAdClosed() { calls += "closed" }
    }

    private fun params(parameter: String) = Bundle().apply { putString("parameter", parameter) }

    @Test
    fun initConfiguresTheSdkAndLocksIronSourceUntilComplete() {
        settings.taggedAudience = 1
        settings.testDeviceIDs.add("device")
        settings.ccpaStatus = 1
        settings.mutedAdSounds = true
        val adapter = MediationHost.createAdapter(adapterClass)
        adapter.startInit(MediationInfo("AdMob", "test", json, false, 0.0))
        assertTrue(MediationHost.isLocked("IronSource"))
        idle()
        assertFalse(MediationHost.isLocked("IronSource"))
        assertEquals("initialized", adapter.status)
        val config = MobileAds.getRequestConfiguration()
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, config.tagForChildDirectedTreatment)
        assertEquals(listOf("device"), config.testDeviceIds)
        assertTrue(MobileAds.isMediationInitDisabled())
        assertTrue(MobileAds.isAppMuted())
        assertEquals(1, gadRdp())
    }

    @Test
    fun initChecksTheAppIdKeepsMediationForBiddingAndUnlocksOnTimeout() {
        meta("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-1~1")
        settings.taggedAudience = 2
        MediationHost.setInitTimeout(0)
        val adapter = MediationHost.createAdapter(adapterClass)
        try {
            adapter.appID = "ca-app-pub-1~2"
            adapter.startInit(MediationInfo("AdMob", "test", rtb, false, 0.0))
            idle()
        } finally {
            MediationHost.setInitTimeout(10000L)
        }
        assertTrue(events.any { it.endsWith("Valid: ca-app-pub-1~2\nCurrent: ca-app-pub-1~1") })
        assertTrue(events.contains("AdMob warning: Initialization timeout"))
        assertFalse(MediationHost.isLocked("IronSource"))
        assertEquals("initialized", adapter.status)
        assertEquals(setOf(1, 2, 4), adapter.biddingUnits.keys)
        assertFalse(MobileAds.isMediationInitDisabled())
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)
        assertEquals(0, gadRdp())
    }

    @Test
    fun bannerLoadsReportsAndDisposes() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val banner = load<AdMobBannerAdapter>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE)
        val view = banner.adView!!
        assertSame(SdkSize.MEDIUM_RECTANGLE, view.adSize)
        assertEquals("app/banner", view.adUnitId)
        assertEquals(view.responseInfo.responseId, banner.creativeIdentifier)
        assertFalse(banner.isRefreshable)
        banner.show()
        view.performClick()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "shown", "closed"), lines("AdMobBannerAdapter"))
        banner.disposeAd()
        idle()
        assertNull(banner.view)
        assertTrue(view.isDestroyed)
    }

    @Test
    fun bannerSizesAndRefreshFlag() {
        settings.bannerRefreshInterval = 20
        val (adapter, info) = initAdapter(adapterClass, json)
        fun size(size: AdSize) = load<AdMobBannerAdapter>(adapter, "banner", info, size)
            .also { assertTrue(it.isRefreshable) }.adView!!.adSize
        assertSame(SdkSize.BANNER, size(AdSize.BANNER))
        assertSame(SdkSize.LEADERBOARD, size(AdSize.LEADERBOARD))
        assertSame(SdkSize.BANNER, size(AdSize(300, 100, false)))
        assertEquals(360, size(AdSize(360, 60, true)).width)
    }

    @Test
    fun interstitialLoadsAndShowsOnce() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<AdmobInterstitialAgent>(adapter, "interstitial", info)
        agent.show()
        idle()
        agent.show()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed", "show failed: ${AdError(1001).message}"),
            lines("AdmobInterstitialAgent"))
    }

    @Test
    fun rewardedReportsTheRewardAsCompleted() {
        val (adapter, info) = initAdapter(adapterClass, json)
        load<AdmobRewardedAgent>(adapter, "rewarded", info).show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines("AdmobRewardedAgent"))
    }

    @Test
    fun appOpenLoadsWithOrientationAndShowsOnlyWhenLoaded() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val calls = mutableListOf<String>()
        val show = object : AdCallback {
            override fun onShown(ad: AdStatusHandler) { calls += "shown ${ad.creativeIdentifier}" }
            override fun onShowFailed(message: String) { calls += "show failed: $message" }
            override fun onClosed() { calls += "closed" }
        }
        val load = object : LoadAdCallback {
            override fun onAdLoaded() { calls += "loaded" }
            override fun onAdFailedToLoad(error: AdError) { calls += "load failed: ${error.code}" }
        }
        val ad = adapter.initAppOpenAd("app/open", CASAppOpen("manager"))
        ad.show(activity, show, false)
        ad.loadAd(activity, true, load)
        idle()
        val sdkAd = ReflectionHelpers.getField<AppOpenAd>(ad, "appOpenAd")
        assertEquals(AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, sdkAd.orientation)
        assertTrue(ad.isAdAvailable())
        ad.show(activity, show, true)
        idle()
        assertFalse(ad.isAdAvailable())
        assertTrue(sdkAd.isImmersiveMode)
        adapter.initAppOpenAd("", CASAppOpen("manager")).loadAd(activity, false, load)
        idle()
        assertEquals(listOf("show failed: ${AdError(1001).message}", "loaded",
            "shown ${sdkAd.responseInfo.responseId}", "closed", "load failed: 1"), calls)
    }

    @Test
    fun biddingProbesThePriceThroughAEventAndBidsIt() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        val unit = unit(adapter, 2, "1.0")
        val sdk = Sdk()
        AEvent().loadInterstitialAd(MediationInterstitialAdConfiguration(activity, params("""{"cpm":4.0,"next":2.0}""")), sdk.load(sdk))
        assertEquals(listOf("no fill: No Fill"), sdk.calls)
        idle()
        assertEquals("bid", unit.status)
        assertEquals(3.0, unit.cpm, 0.0)
        assertEquals(0, unit.priceAccuracy)
        unit.loadWinner().show()
        idle()
        assertEquals("closed", unit.agent!!.status)
        unit.sendLossNotice(1, 5.0)
        assertEquals(3.0, unit.cpm, 0.0)
        idle(BiddingUnit.BID_LIFETIME_MILLIS)
        unit.sendLossNotice(1, 5.0)
        assertNull(unit.agent)
        assertNull(unit.bid)
        assertTrue(events.contains("AdMob AdmobInterstitialAgent: log: Ad has Expired"))
    }

    @Test
    fun aEventFillsUnderTheFloorAndReportsTheShowCycle() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        listOf(1, 2, 4).forEach { unit(adapter, it, "5.0") }
        val sdk = Sdk()
        val price = """{"cpm":4.0}"""
        val request = object : MediationAdRequest {}
        val legacy = AEvent()
        legacy.requestInterstitialAd(activity, sdk, price, request, null)
        legacy.showInterstitial()
        legacy.requestBannerAd(activity, sdk, price, SdkSize.BANNER, request, null)
        val event = AEvent()
        event.loadRewardedAd(MediationRewardedAdConfiguration(activity, params(price)), sdk.load(sdk))
        event.showAd(activity)
        event.loadBannerAd(MediationBannerAdConfiguration(activity, params("""{"cpm":3.0}""")), sdk.load(sdk))
        assertTrue(event.view is LinearLayout)
        // The same price again on the interstitial unit is not lower: no fill.
        event.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, params(price)), sdk.load(sdk))
        assertEquals(listOf("filled", "opened", "closed", "filled LinearLayout",
            "filled", "opened", "video start", "impression", "closed", "filled", "no fill: No Fill"), sdk.calls)
    }

    @Test
    fun processBidPriceSteps() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        val inter = adapter.biddingUnits[2] as AdMobBiddingUnit
        assertFalse(inter.processBidPrice("""{"cpm":1.0}"""))
        unit(adapter, 2, "1.0")
        assertFalse(inter.processBidPrice(null))
        assertFalse(inter.processBidPrice("\ufeff{\"cpm\":4.0}"))
        assertFalse(inter.processBidPrice("""{"cpm":3.0}"""))
        assertFalse(inter.processBidPrice("""{"cpm":1.0}"""))
        assertFalse(inter.processBidPrice("""{"cpm":2.0}"""))
        val reward = unit(adapter, 4, "2.0")
        assertFalse(reward.processBidPrice("""{"cpm":4.0,"next":2.0}"""))
        assertFalse(reward.processBidPrice("""{"cpm":3.0,"next":1.0}"""))
        assertTrue(reward.processBidPrice("{bad"))
        val banner = unit(adapter, 1, "1.0")
        idle()
        assertEquals(listOf(0.5, 0.0, 500.0), listOf(inter.cpm, reward.cpm, banner.cpm))
        assertEquals(listOf(0, 0, 2), listOf(inter.priceAccuracy, reward.priceAccuracy, banner.priceAccuracy))
        assertEquals(listOf("log: No price, proceed to the next step.", "log: The first price is set incorrectly.",
            "warning: Error in pricing configuration after: 1.0"), lines("AdmobInterstitialAgent").drop(1).take(3))
        assertTrue(lines("AdmobRewardedAgent").any { it.startsWith("warning: Parameter parse failed") })
        assertTrue(lines("AdMobBannerAdapter").contains("warning: Loaded with unknown price"))
    }

    @Test
    fun responseServedThroughAEventFailsAndRetriesByPrice() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        val inter = unit(adapter, 2, "2.0")
        val reward = unit(adapter, 4, "2.0")
        assertTrue(inter.processBidPrice("""{"cpm":1.5}"""))
        val served = ResponseInfo("served", AEvent::class.java.name)
        assertFalse(inter.agent!!.checkMediationAdapter(served))
        reward.agent!!.checkMediationAdapter(served)
        assertEquals(listOf(10000L, 120000L), listOf(inter.retryDelay, reward.retryDelay))
        assertEquals(204, inter.error.code)
        assertEquals("failed: Price is too low or No Fill (code 0)", lines("AdmobInterstitialAgent").last())
    }

    @Test
    fun loadErrorsMapToCodeGroups() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val banner = load<AdMobBannerAdapter>(adapter, "banner", info)
        fun fail(code: Int): String {
            banner.reportLoadError(LoadAdError(code, "sdk $code", "test"))
            return events.last().substringAfter("failed: ")
        }
        assertEquals("sdk 1 (code 6, retry in 360.0 s)", fail(AdRequest.ERROR_CODE_INVALID_REQUEST))
        assertNull(banner.adView)
        assertEquals("sdk 8 (code 6, retry in 360.0 s)", fail(AdRequest.ERROR_CODE_APP_ID_MISSING))
        assertEquals("sdk 10 (code 6, retry in 360.0 s)", fail(AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH))
        assertEquals("sdk 11 (code 6, retry in 360.0 s)", fail(AdRequest.ERROR_CODE_INVALID_AD_STRING))
        assertEquals("No connection (code 2)", fail(AdRequest.ERROR_CODE_NETWORK_ERROR))
        assertEquals("No Fill (code 3)", fail(AdRequest.ERROR_CODE_NO_FILL))
        assertEquals("No Fill (code 3)", fail(AdRequest.ERROR_CODE_MEDIATION_NO_FILL))
        assertEquals("sdk 0 (code 0)", fail(0))
    }

    @Test
    fun android8WithLittleMemoryIsRejected() {
        val adapter = MediationHost.createAdapter(adapterClass)
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        fun verify(sdk: Int, mib: Long, allowed: Boolean = true, small: Boolean = false): String {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            MediationHost.setAvoidAndroid8ANRAllowed(allowed)
            shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = mib * 0x100000L })
            return adapter.getVerifyError(small)
        }
        try {
            assertEquals("Not supported Android 8", verify(26, 1024))
            assertEquals("Not supported Android 8", verify(27, 1499))
            assertEquals("", verify(27, 1500))
            assertEquals("", verify(28, 1024))
            assertEquals("", verify(26, 1024, allowed = false))
            assertEquals("", verify(26, 1024, small = true))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun privacyExtrasFollowTheManifestBeforeTheSettings() {
        fun extras(vararg pairs: Pair<String, String>): Bundle? {
            meta(*pairs)
            val (adapter, info) = initAdapter(adapterClass, json)
            return load<AdMobBannerAdapter>(adapter, "banner", info).adView!!.request
                .getNetworkExtrasBundle(AdMobAdapter::class.java)
        }
        settings.userConsent = 1
        val fromManifest = extras("AM_gdpr" to "0", "AM_ccpa" to "2")!!
        assertEquals("1" to 1, fromManifest.getString("npa") to fromManifest.getInt("rdp"))
        // AM_ccpa "2" sets rdp but not the gad_rdp preference, which needs "1".
        assertEquals(0, gadRdp())
        settings.userConsent = 2
        settings.ccpaStatus = 1
        assertNull(extras("AM_gdpr" to "1", "AM_ccpa" to "0"))
        assertEquals(0, gadRdp())
        val fromSettings = extras()!!
        assertEquals("1" to 1, fromSettings.getString("npa") to fromSettings.getInt("rdp"))
        assertEquals(1, gadRdp())
    }
}
