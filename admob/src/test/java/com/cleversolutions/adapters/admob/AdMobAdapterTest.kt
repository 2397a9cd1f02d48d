/*
 * Tests the AdMob adapter under Robolectric, using HostTest's activity, settings and recorded
 * event log. Each test builds the adapter from its class name, then loads or bids through the host
 * and calls idle before it checks results that arrive later. It compares event lines or SDK state
 * with expected values. The nested Sdk class plays the AdMob SDK's side of AEvent and records
 * every callback in calls. MobileAds is reset before each test, and tests that change a static
 * value, such as the init timeout or SDK_INT, restore it in a finally block.
 */
package com.cleversolutions.adapters.admob

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import com.cleversolutions.AEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import com.google.android.gms.ads.AdError as SdkError
import com.google.android.gms.ads.AdSize as SdkSize

class AdMobAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.AdMobAdapter"
    /**
     * Waterfall unit ids for banner, interstitial and rewarded ads, for tests that load ads
     * directly rather than through bidding.
     */
    private val json = """{"banner_AdUnit":"app/banner","inter_AdUnit":"app/inter","reward_AdUnit":"app/reward"}"""
    /**
     * Bidding configuration: initAdapter with these _rtb keys gives the bidding units that the
     * tests read from biddingUnits.
     */
    private val rtb = """{"banner_rtb":"app/b","inter_rtb":"app/i","reward_rtb":"app/r"}"""

    /**
     * MobileAds keeps its request configuration and flags between tests, so the reset stops one
     * test's settings from reaching the next.
     */
    @Before
    fun resetSdk() = MobileAds.reset()

    /**
     * Replaces the app's manifest meta-data with a bundle holding only the given string pairs, so
     * a call with no pairs clears earlier values.
     */
    private fun meta(vararg pairs: Pair<String, String>) {
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
            .metaData = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
    }

    /**
     * The gad_rdp flag that the adapter writes to the activity's private preferences, or 0 when it
     * was never written.
     */
    private fun gadRdp() = activity.getPreferences(Context.MODE_PRIVATE).getInt("gad_rdp", 0)

    /**
     * Event lines of one agent in the order they were logged, with the AdMob and agent-name prefix
     * cut off.
     */
    private fun lines(agent: String) = events.filter { it.startsWith("AdMob $agent: ") }.map { it.substringAfter(": ") }

    /**
     * Casts the bidding unit of the type (the tests use 1 for banner, 2 for interstitial and 4 for
     * rewarded) and starts its bid with the floor given as a string.
     */
    private fun bid(adapter: MediationAdapter, type: Int, floor: String) =
        (adapter.biddingUnits[type] as AdMobBiddingUnit).also { it.requestBid(activity, floor) }

    private fun params(parameter: String) = Bundle().apply { putString("parameter", parameter) }

    /** Plays the AdMob SDK around AEvent. */
    private class Sdk : MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback,
        CustomEventInterstitialListener, CustomEventBannerListener {
        val calls = mutableListOf<String>()
        /**
         * The success handler records filled and returns the given callback, so later show events
         * land in the same calls list. The failure handler records no fill with the SDK message.
         */
        fun <A, C> load(callback: C) = object : MediationAdLoadCallback<A, C> {
            override fun onSuccess(ad: A): C = callback.also { calls += "filled" }
            override fun onFailure(error: SdkError) = onAdFailedToLoad(error)
        }
        override fun onAdLoaded() { calls += "filled" }
        override fun onAdLoaded(view: View) { calls += "filled ${view.javaClass.simpleName}" }
        override fun onAdFailedToLoad(error: SdkError) { calls += "no fill: ${error.message}" }
        override fun onAdOpened() { calls += "opened" }
        override fun onVideoStart() { calls += "video start" }
        override fun reportAdImpression() { calls += "impression" }
        override fun onAdClosed() { calls += "closed" }
    }

    /**
     * IronSource stays locked while AdMob initializes and is unlocked after idle. The settings map
     * through: taggedAudience 1 gives child-directed tag 1, the device goes to testDeviceIds,
     * ccpaStatus 1 gives gad_rdp 1 and mutedAdSounds mutes the app. The waterfall json leaves
     * mediation init disabled.
     */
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
        assertEquals(1 to listOf("device"), config.tagForChildDirectedTreatment to config.testDeviceIds)
        assertTrue(MobileAds.isMediationInitDisabled() && MobileAds.isAppMuted())
        assertEquals(1, gadRdp())
    }

    /**
     * The manifest APPLICATION_ID differs from appID, so an event lists both the valid and the
     * current id. A zero timeout ends init with a warning and still unlocks IronSource. The rtb
     * config keeps mediation init enabled, and taggedAudience 2 gives child-directed tag 0.
     */
    @Test
    fun initChecksTheAppIdKeepsMediationForBiddingAndUnlocksOnTimeout() {
        meta("com.google.android.gms.ads.APPLICATION_ID" to "ca-app-pub-1~1")
        settings.taggedAudience = 2
        MediationHost.setInitTimeout(0)
        val adapter = MediationHost.createAdapter(adapterClass)
        adapter.appID = "ca-app-pub-1~2"
        try {
            adapter.startInit(MediationInfo("AdMob", "test", rtb, false, 0.0))
            idle()
        } finally {
            // setInitTimeout changes a static host value, so it is restored even when init throws.
            MediationHost.setInitTimeout(10000L)
        }
        assertTrue(events.any { it.endsWith("Valid: ca-app-pub-1~2\nCurrent: ca-app-pub-1~1") })
        assertTrue(events.contains("AdMob warning: Initialization timeout") && !MediationHost.isLocked("IronSource"))
        assertFalse(MobileAds.isMediationInitDisabled())
        assertEquals(0, MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)
    }

    /**
     * A medium rectangle is 250 dp high, and the creative id is the response id. Dispose completes
     * only after idle, which leaves the view destroyed and the agent's view null.
     */
    @Test
    fun bannerLoadsReportsAndDisposes() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val banner = load<AdMobBannerAdapter>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE)
        val view = banner.adView!!
        assertEquals(250, view.adSize.height)
        assertEquals("app/banner" to view.responseInfo.responseId, view.adUnitId to banner.creativeIdentifier)
        banner.show()
        view.performClick()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "shown", "closed"), lines("AdMobBannerAdapter"))
        banner.disposeAd()
        idle()
        assertTrue(banner.view == null && view.isDestroyed)
    }

    /**
     * The first banner loads before bannerRefreshInterval is set and is not refreshable; the later
     * banners are refreshable. Widths: BANNER gives 320, LEADERBOARD 728, 300x100 without the
     * third flag 320, and 360x60 with the flag keeps 360.
     */
    @Test
    fun bannerSizesAndRefreshFlag() {
        val (adapter, info) = initAdapter(adapterClass, json)
        fun banner(size: AdSize) = load<AdMobBannerAdapter>(adapter, "banner", info, size)
        val first = banner(AdSize.BANNER)
        settings.bannerRefreshInterval = 20
        val banners = listOf(first) + listOf(AdSize.LEADERBOARD, AdSize(300, 100, false), AdSize(360, 60, true)).map(::banner)
        assertEquals(listOf(320, 728, 320, 360), banners.map { it.adView!!.adSize.width })
        assertEquals(listOf(false, true, true, true), banners.map { it.isRefreshable })
    }

    /**
     * The second show runs after the first show cleared the ad, so it must fail, while the
     * creative id stays that of the shown ad. Only the first five lines are compared because the
     * failed show adds another line after them.
     */
    @Test
    fun interstitialLoadsAndShowsOnce() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<AdmobInterstitialAgent>(adapter, "interstitial", info)
        val id = agent.creativeIdentifier!!
        agent.show()
        idle()
        agent.show()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed"), lines("AdmobInterstitialAgent").take(5))
        assertTrue(events.last().startsWith("AdMob AdmobInterstitialAgent: show failed"))
        assertEquals(id, agent.creativeIdentifier)
    }

    /**
     * The reward callback adds completed between clicked and closed.
     */
    @Test
    fun rewardedReportsTheRewardAsCompleted() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<AdmobRewardedAgent>(adapter, "rewarded", info)
        val id = agent.creativeIdentifier!!
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines("AdmobRewardedAgent"))
        assertEquals(id, agent.creativeIdentifier)
    }

    /**
     * A show before any load fails with the message of AdError 1001. Loading with true gives
     * landscape orientation. After one full show the ad is no longer available, so one load serves
     * one show.
     */
    @Test
    fun appOpenLoadsWithOrientationAndShowsOnlyWhenLoaded() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val calls = mutableListOf<String>()
        val show = object : AdCallback {
            override fun onShown(ad: AdStatusHandler) { calls += "shown ${ad.creativeIdentifier}" }
            override fun onShowFailed(message: String) { calls += "show failed: $message" }
            override fun onClosed() { calls += "closed" }
        }
        val ad = adapter.initAppOpenAd("app/open", CASAppOpen("manager"))
        ad.show(activity, show, false)
        ad.loadAd(activity, true, object : LoadAdCallback {
            override fun onAdLoaded() { calls += "loaded" }
            override fun onAdFailedToLoad(error: AdError) {}
        })
        idle()
        // appOpenAd is read by reflection to check the SDK ad held by the host's app open ad.
        val sdkAd = ReflectionHelpers.getField<AppOpenAd>(ad, "appOpenAd")
        assertEquals(AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, sdkAd.orientation)
        assertTrue(ad.isAdAvailable())
        ad.show(activity, show, true)
        idle()
        assertFalse(ad.isAdAvailable())
        assertEquals(listOf("show failed: ${AdError(1001).message}", "loaded", "shown ${sdkAd.responseInfo.responseId}", "closed"), calls)
    }

    /**
     * The bid with floor 1.0 probes AEvent with cpm 4.0 and next 2.0. AEvent answers no fill at
     * once, and after idle the bid is 3.0 with accuracy 0. A loss notice at 5.0 keeps the price.
     * After 30 minutes a second notice finds the ad expired, clears the agent and the bid, and
     * logs Ad has Expired.
     */
    @Test
    fun biddingProbesThePriceThroughAEventAndBidsIt() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        val unit = bid(adapter, 2, "1.0")
        val sdk = Sdk()
        AEvent().loadInterstitialAd(MediationInterstitialAdConfiguration(activity, params("""{"cpm":4.0,"next":2.0}""")), sdk.load(sdk))
        assertEquals(listOf("no fill: No Fill"), sdk.calls)
        idle()
        assertEquals(Triple("bid", 3.0, 0), Triple(unit.status, unit.cpm, unit.priceAccuracy))
        unit.loadWinner().show()
        idle()
        unit.sendLossNotice(1, 5.0)
        assertEquals(3.0, unit.cpm, 0.0)
        idle(30 * 60 * 1000L)
        unit.sendLossNotice(1, 5.0)
        assertTrue(unit.agent == null && unit.bid == null)
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed", "log: Ad has Expired"), lines("AdmobInterstitialAgent"))
    }

    /**
     * All three bidding units have floor 5.0, yet prices of 4.0 and 3.0 still fill through the
     * legacy request and show calls and through the newer load calls. The rewarded show reports
     * opened, video start, impression and closed. The banner view is a LinearLayout, and the final
     * interstitial load gets No Fill.
     */
    @Test
    fun aEventFillsUnderTheFloorAndReportsTheShowCycle() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        listOf(1, 2, 4).forEach { bid(adapter, it, "5.0") }
        val sdk = Sdk()
        val price = """{"cpm":4.0}"""
        val legacy = AEvent()
        legacy.requestInterstitialAd(activity, sdk, price, object : MediationAdRequest {}, null)
        legacy.showInterstitial()
        legacy.requestBannerAd(activity, sdk, price, SdkSize.BANNER, object : MediationAdRequest {}, null)
        val event = AEvent()
        event.loadRewardedAd(MediationRewardedAdConfiguration(activity, params(price)), sdk.load(sdk))
        event.showAd(activity)
        event.loadBannerAd(MediationBannerAdConfiguration(activity, params("""{"cpm":3.0}""")), sdk.load(sdk))
        assertEquals("LinearLayout", event.view.javaClass.simpleName)
        event.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, params(price)), sdk.load(sdk))
        assertEquals(listOf("filled", "opened", "closed", "filled LinearLayout", "filled", "opened", "video start",
            "impression", "closed", "filled", "no fill: No Fill"), sdk.calls)
    }

    /**
     * processBidPrice returns false before any bid. Expected end state: the interstitial is at 0.5
     * with accuracy 0 after prices 4, 3, 1 and 2 without next. The rewarded ad is at 0.0 after the
     * unparsable price ends the request. The banner, given no price, is at 500.0 with accuracy 2.
     */
    @Test
    fun processBidPriceSteps() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        val inter = adapter.biddingUnits[2] as AdMobBiddingUnit
        assertFalse(inter.processBidPrice("""{"cpm":1.0}"""))
        bid(adapter, 2, "1.0")
        // No price yet; first price without next; lower prices without next; a price not lower.
        for (json in listOf(null, "\ufeff{\"cpm\":4.0}", """{"cpm":3.0}""", """{"cpm":1.0}""", """{"cpm":2.0}"""))
            assertFalse(inter.processBidPrice(json))
        val reward = bid(adapter, 4, "2.0")
        assertFalse(reward.processBidPrice("""{"cpm":4.0,"next":2.0}"""))
        assertFalse(reward.processBidPrice("""{"cpm":3.0,"next":1.0}"""))
        // Without a price the prices step down and the request stops.
        assertTrue(reward.processBidPrice("{bad"))
        val banner = bid(adapter, 1, "1.0")
        idle()
        assertEquals(listOf(0.5 to 0, 0.0 to 0, 500.0 to 2), listOf(inter, reward, banner).map { it.cpm to it.priceAccuracy })
    }

    /**
     * Both bids have floor 2.0, and a price of 1.5 below it makes processBidPrice return true. A
     * response served through AEvent then fails the load: the interstitial retries in 10 s, the
     * rewarded ad in 120 s, and the interstitial error code is 204.
     */
    @Test
    fun responseServedThroughAEventFailsAndRetriesByPrice() {
        val (adapter, _) = initAdapter(adapterClass, rtb)
        val inter = bid(adapter, 2, "2.0")
        val reward = bid(adapter, 4, "2.0")
        assertTrue(inter.processBidPrice("""{"cpm":1.5}"""))
        val served = ResponseInfo("served", AEvent::class.java.name)
        assertFalse(inter.agent!!.checkMediationAdapter(served))
        reward.agent!!.checkMediationAdapter(served)
        assertEquals(listOf(10000L, 120000L), listOf(inter.retryDelay, reward.retryDelay))
        assertEquals(204, inter.error.code)
        assertEquals("failed: Price is too low or No Fill (code 0)", lines("AdmobInterstitialAgent").last())
    }

    /**
     * Every code in a group must give one identical line, which distinct().single() enforces.
     * Invalid-request codes become code 6 with a 360 s retry and drop the view. No connection
     * becomes code 2, no fill code 3, and every other code gives code 0.
     */
    @Test
    fun loadErrorsMapToCodeGroups() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val banner = load<AdMobBannerAdapter>(adapter, "banner", info)
        fun fail(vararg codes: Int) = codes.map {
            banner.reportLoadError(LoadAdError(it, "sdk", "test"))
            events.last().substringAfter("failed: ")
        }.distinct().single()
        // The AdRequest error codes: invalid request, app id missing, request id mismatch, invalid ad string.
        assertEquals("sdk (code 6, retry in 360.0 s)", fail(1, 8, 10, 11))
        assertNull(banner.adView)
        banner.resume() // The host resumes the failed banner: nothing to resume, no crash.
        assertEquals("No connection (code 2)", fail(2))
        assertEquals("No Fill (code 3)", fail(3, 9)) // no fill, mediation no fill
        assertEquals("sdk (code 0)", fail(0, 7))
    }

    /**
     * On API 26 and 27 with less than 1500 MiB of memory the adapter reports Not supported Android
     * 8. Reaching 1500 MiB, running API 28, turning the host flag off or passing the small flag
     * each gives an empty error.
     */
    @Test
    fun android8WithLittleMemoryIsRejected() {
        val adapter = MediationHost.createAdapter(adapterClass)
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        fun verify(sdk: Int, mib: Long, allowed: Boolean = true, small: Boolean = false): String {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            MediationHost.setAvoidAndroid8ANRAllowed(allowed)
            // totalMem is in bytes, and 0x100000 bytes is one MiB.
            shadowOf(manager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = mib * 0x100000L })
            return adapter.getVerifyError(small)
        }
        try {
            assertEquals(listOf("Not supported Android 8", "Not supported Android 8", "", "", "", ""), listOf(
                verify(26, 1024), verify(27, 1499), verify(27, 1500), verify(28, 1024),
                verify(26, 1024, allowed = false), verify(26, 1024, small = true)))
        } finally {
            // SDK_INT is a static field, so it is set back for the tests that follow.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    /**
     * Manifest AM_gdpr and AM_ccpa values override the settings. Consent 1 with AM_gdpr 0 still
     * gives npa 1, and consent 2 with AM_gdpr 1 gives no extras. With no manifest values the
     * settings decide, and ccpaStatus 1 then also writes gad_rdp 1.
     */
    @Test
    fun privacyExtrasFollowTheManifestBeforeTheSettings() {
        fun extras(vararg pairs: Pair<String, String>): Pair<String?, Int>? {
            meta(*pairs)
            val (adapter, info) = initAdapter(adapterClass, json)
            return load<AdMobBannerAdapter>(adapter, "banner", info).adView!!.request
                .getNetworkExtrasBundle(AdMobAdapter::class.java)?.let { it.getString("npa") to it.getInt("rdp") }
        }
        settings.userConsent = 1
        assertEquals("1" to 1, extras("AM_gdpr" to "0", "AM_ccpa" to "2"))
        // AM_ccpa "2" sets rdp but not the gad_rdp preference, which needs "1".
        assertEquals(0, gadRdp())
        settings.userConsent = 2
        settings.ccpaStatus = 1
        assertNull(extras("AM_gdpr" to "1", "AM_ccpa" to "0"))
        assertEquals(0, gadRdp())
        assertEquals("1" to 1, extras())
        assertEquals(1, gadRdp())
    }
}
