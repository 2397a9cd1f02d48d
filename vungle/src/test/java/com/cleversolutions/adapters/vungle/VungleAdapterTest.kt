/*
 * Tests the Vungle adapter, its BannerAgent, NativeBannerAgent and FullscreenAgent, and its
 * VungleBiddingUnit through the inherited host, with the Vungle SDK state reset before every test.
 * A local HTTP server serves as the bidding endpoint; it is started before each test and stopped
 * after. It records each request and returns whatever answer the test last set. Init tests read
 * the SDK's settings and consent states before and after the looper runs, and agent tests compare
 * event lines per agent. Bid tests poll the unit, since a bid goes over real HTTP and finishes
 * asynchronously.
 */
package com.cleversolutions.adapters.vungle

import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.RelativeLayout
import com.cleversolutions.adapters.VungleAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import com.sun.net.httpserver.HttpServer
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.Plugin
import com.vungle.warren.Vungle
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

class VungleAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.VungleAdapter"
    private val appId = "5f1a2b3c4d5e6f7a8b9c0d1e"
    /**
     * bidJson adds the publisher and endpoint ids that reach the bid request, and only a rewarded
     * bidding placement.
     */
    private val json = """{"ApplicationID":"$appId","banner_PlacementID":"BANNER-1","banner_MREC":"MREC-1","inter_PlacementID":"INTER-1","reward_PlacementID":"REWARD-1"}"""
    private val bidJson = """{"ApplicationID":"$appId","PublisherID":"PUB-1","EndPointID":"EP-1","reward_rtb":"REWARD-BID"}"""

    // The bid server on this machine: it keeps each request (path and body) and gives the answer.
    private var answer = ""
    private val requests = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, read back in resetSdk; backlog 0 means the system
     * default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.path + " " + exchange.requestBody.readBytes().decodeToString())
            val body = answer.toByteArray()
            // For an empty answer, length 0 makes the server use chunked encoding; the body is
            // still empty.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    @Before
    fun resetSdk() {
        Vungle.reset()
        server.start()
        MediationHost.setBiddingEndpoint("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stopServer() = server.stop(0)

    private fun lines(agent: String) = events.filter { it.startsWith("Vungle $agent: ") }.map { it.substringAfter(": ") }

    /**
     * Stops polling once the unit leaves the bidding status; otherwise 200 rounds of idle and a 50
     * ms sleep cap the wait near 10 s.
     */
    private fun awaitBid(unit: BiddingUnit) = repeat(200) {
        idle()
        if (unit.status != "bidding") return
        Thread.sleep(50)
    }

    @Test
    fun initGivesOptionsThenConsentsAfterSuccess() {
        // V_aIDOpt "1" turns on the Android id opt-out and V_adSpace "1024" becomes 1024 bytes.
        // V_initSpace "many" is not a number and leaves the init space at 0. Banner refresh ends
        // up disabled with no metadata for it.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("V_aIDOpt", "1")
                putString("V_adSpace", "1024")
                putString("V_initSpace", "many")
                putString("V_gdpr", "1")
            }
        settings.userConsent = 2
        settings.ccpaStatus = 1
        settings.taggedAudience = 1
        val adapter = MediationHost.createAdapter(adapterClass)
        // Not idled yet: COPPA is already set from the settings, while consent and CCPA stay null
        // until init succeeds.
        adapter.startInit(MediationInfo(adapter.net, "test", json, false, 0.0))
        val options = Vungle.getSettings()
        assertTrue(options.androidIdOptOut && options.isBannerRefreshDisabled)
        assertEquals(1024L to 0L, options.minimumSpaceForAd to options.minimumSpaceForInit)
        assertEquals(true, Vungle.getUserCoppaStatus())
        assertNull(Vungle.getConsentStatus())
        assertNull(Vungle.getCCPAStatus())
        idle()
        assertEquals("initialized", adapter.status)
        // The metadata wins over the host's consent.
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getConsentStatus())
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus())
        // Without publisher or endpoint ids no wrapper info is set; the bidding test sees it once
        // bidJson is used.
        assertNull(Plugin.getWrapperInfo())
    }

    @Test
    fun initChecksAndFailures() {
        val (noApp, _) = initAdapter(adapterClass, """{"inter_PlacementID":"INTER-1"}""")
        assertEquals("App Id is empty", noApp.error)
        assertFalse(Vungle.isInitialized())
        val (adapter, _) = initAdapter(adapterClass, json)
        assertNull(Vungle.getConsentStatus() ?: Vungle.getCCPAStatus() ?: Vungle.getUserCoppaStatus())
        (adapter as VungleAdapter).onError(VungleException(6, "Bad app"))
        assertEquals("Vungle init: failed: Bad app", events.last())
        adapter.onError(null)
        assertEquals("Unknown error", adapter.error)
    }

    @Test
    fun bannerIsAddedAndRenderedOnResume() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<BannerAgent>(adapter, "banner", info, AdSize.LEADERBOARD)
        val container = agent.view as RelativeLayout
        // Nothing is added on load; resume adds and renders the banner, and the second resume adds
        // no second child.
        assertEquals(0, container.childCount)
        agent.resume()
        agent.resume()
        assertEquals(1, container.childCount)
        val banner = container.getChildAt(0) as VungleBanner
        assertTrue(banner.isRendered && banner.isAdVisible)
        // The click reports "clicked", while the render's start and viewed callbacks add no
        // BannerAgent line; disposal plus idle destroys the banner and drops the view.
        banner.performClick()
        agent.disposeAd()
        idle()
        assertTrue(banner.isDestroyed)
        assertNull(agent.view)
        assertEquals(listOf("loading", "loaded", "clicked"), lines("BannerAgent"))
    }

    @Test
    fun mrecRendersTheNativeView() {
        val (adapter, info) = initAdapter(adapterClass, json)
        // A medium rectangle gets the native agent; its view joins the container on resume and
        // leaves it on pause.
        val agent = load<NativeBannerAgent>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE)
        val container = agent.view as RelativeLayout
        agent.resume()
        container.getChildAt(0).performClick()
        agent.pause()
        assertEquals(0, container.childCount)
        assertEquals(listOf("loading", "loaded", "clicked"), lines("NativeBannerAgent"))
    }

    @Test
    fun interstitialLoadsAndPlays() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<FullscreenAgent>(adapter, "interstitial", info)
        assertTrue(agent.isAdReady)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines("FullscreenAgent"))
    }

    @Test
    fun rewardedPlaysOnceWhatTheSdkHolds() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val first = load<FullscreenAgent>(adapter, "rewarded", info)
        // The SDK already holds an ad for the placement: loaded at once.
        val second = MediationHost.createAgent(adapter, "rewarded", info, AdSize.BANNER)
        second.beginRequest()
        assertEquals("loaded", second.status)
        first.show()
        idle()
        assertTrue(events.contains("Vungle FullscreenAgent: completed"))
        // The first play used the placement's only ad, so the second agent is not ready and its
        // show fails naming the placement.
        assertFalse(second.isAdReady)
        second.show()
        idle()
        assertEquals("failed: Ad is not ready: REWARD-1 (code 0)", events.last().substringAfter(": "))
    }

    @Test
    fun exceptionCodesMapToLoadFailures() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agents = mapOf<LoadAdCallback, String>(
            load<FullscreenAgent>(adapter, "interstitial", info) to "INTER-1",
            load<BannerAgent>(adapter, "banner", info) to "BANNER-1",
            load<NativeBannerAgent>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE) to "MREC-1"
        )
        for ((agent, placement) in agents) {
            // Sends one error for the agent's own placement and returns the newest line after the
            // agent name.
            fun fail(error: VungleException?): String {
                agent.onError(placement, error)
                return events.last().substringAfter(": ")
            }
            // Code 13 is placement not found with a 500 s retry, 1 is no fill, 8 is only logged
            // with the SDK message, 5 keeps that message, and null is unknown; every failure has
            // code 0.
            assertEquals("failed: Placement not found (code 0, retry in 500.0 s)", fail(VungleException(13, "m")))
            assertEquals("failed: No Fill (code 0)", fail(VungleException(1, "m")))
            assertEquals("log: busy", fail(VungleException(8, "busy")))
            assertEquals("failed: broken (code 0)", fail(VungleException(5, "broken")))
            assertEquals("failed: Unknown error (code 0)", fail(null))
            val before = events.size
            agent.onError("OTHER", null)
            assertEquals(before, events.size)
        }
        // The SDK refuses an empty placement with code 13.
        val empty = MediationInfo("Vungle", "test", """{"inter_PlacementID":""}""", false, 0.0)
        load<FullscreenAgent>(adapter, "interstitial", empty)
        assertEquals("Vungle FullscreenAgent: failed: Placement not found (code 0, retry in 500.0 s)", events.last())
        // The host resumes a MREC that failed to load: nothing to render, no crash.
        load<NativeBannerAgent>(adapter, "banner", MediationInfo("Vungle", "test", """{"banner_MREC":""}""", false, 0.0), AdSize.MEDIUM_RECTANGLE).resume()
    }

    @Test
    fun biddingPostsTheRequestAndLoadsTheMarkup() {
        // An OpenRTB-style answer with one bid at price 2.5 and markup "MARKUP"; the unit takes
        // the price as its cpm.
        answer = """{"id":"a","seatbid":[{"seat":"vungle","bid":[{"id":"1","price":2.5,"adm":"MARKUP"}]}]}"""
        val (adapter, _) = initAdapter(adapterClass, bidJson)
        assertEquals("vunglehbs/16.0.0", Plugin.getWrapperInfo())
        // The unit under key 4 is the one bidding for reward_rtb, the only bidding placement in
        // bidJson.
        val unit = adapter.biddingUnits[4] as VungleBiddingUnit
        unit.requestBid(activity, "1.0")
        awaitBid(unit)
        assertEquals("bid" to 2.5, unit.status to unit.cpm)
        val (path, body) = requests.single().split(" ", limit = 2)
        assertEquals("/bid/t/EP-1", path)
        val request = JSONObject(body)
        val imp = request.getJSONArray("imp").getJSONObject(0)
        // The request id is the unit's auction id; the impression names the rtb placement and
        // carries the SDK's bid token for it. The publisher id comes from PublisherID, and a video
        // object is present.
        assertEquals(unit.auctionId, request.getString("id"))
        assertEquals("REWARD-BID", imp.getString("tagid"))
        assertEquals(Vungle.getAvailableBidTokens(activity, "REWARD-BID", 0), imp.getJSONObject("ext").getJSONObject("vungle").getString("bid_token"))
        assertEquals("PUB-1", request.getJSONObject("app").getJSONObject("publisher").getString("id"))
        assertTrue(imp.has("video"))
        val agent = unit.loadWinner()
        idle()
        assertEquals("loaded", agent.status)
        agent.show()
        idle()
        assertTrue(events.contains("Vungle FullscreenAgent: completed"))
    }

    @Test
    fun bidFailures() {
        fun bid(json: String): BiddingUnit {
            val unit = initAdapter(adapterClass, json).first.biddingUnits[4]!!
            unit.requestBid(activity, "0")
            awaitBid(unit)
            return unit
        }
        // Without an app id the SDK is not initialized and has no token; short ids give a short one.
        assertEquals("Bid token is empty (code 0)", bid("""{"reward_rtb":"REWARD-BID"}""").error.toString())
        assertEquals("Bid token is invalid (code 0)", bid("""{"ApplicationID":"1","reward_rtb":"R"}""").error.toString())
        // A no-bid answer with reason 2 is reported as an invalid request, code 3, and the error
        // keeps the server JSON.
        answer = """{"id":"a","nbr":2}"""
        val unit = bid(bidJson)
        assertEquals("Invalid Request (code 3)", unit.error.toString())
        assertEquals(2, unit.error.json.getInt("nbr"))
        // With no active network the bid fails at once, checked without waiting.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        unit.requestBid(activity, "0")
        assertEquals("Not connection (code 2)", unit.error.toString())
        // Only the bidJson bid reached the server: the two token failures and the offline retry
        // sent nothing.
        assertEquals(1, requests.size)
    }
}
