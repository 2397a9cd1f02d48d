/*
 * Exercises the AppLovin adapter through the HostTest harness. Each test initializes an adapter
 * from a settings JSON, drives classic agents (banner, interstitial, rewarded) or MAX bidding
 * units, and checks the event lines the host logs. The resetSdk step runs before every test on
 * AppLovinSdk and MaxRewardedAd, which are reached through static calls. Agent events are matched
 * by the "AppLovin <agent class>: " prefix, so each list holds one agent's events in order.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinAdView
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.ads.MaxLoads
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinErrorCodes
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class AppLovinAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.applovin.AppLovinAdapter"
    /**
     * Zone ids feed the classic agents. Only the interstitial and rewarded formats get an rtb unit
     * id, so the adapter builds bidding units for flags 2 and 4 alone. trimMargin drops the second
     * line's margin up to its "|".
     */
    private val json = """{"sdkKey":"key","banner_ZoneID":"z1","inter_ZoneID":"z2","reward_ZoneID":"z3",
        |"inter_rtb":"u2","reward_rtb":"u4"}""".trimMargin()

    @Before
    fun resetSdk() {
        AppLovinSdk.reset()
        MaxRewardedAd.reset()
    }

    /**
     * Keeps an agent's own event lines and strips the prefix up to the first ": ". For example,
     * "AppLovin AppLovinBannerAgent: loaded" becomes "loaded", and a failure keeps "failed: ..."
     * after it.
     */
    private fun lines(agent: Any) = events.filter { it.startsWith("AppLovin ${agent.javaClass.simpleName}: ") }
        .map { it.substringAfter(": ") }

    /**
     * Asks the unit for a bid at floor "0" and runs the main looper so the answer arrives. It
     * returns the unit's agent, the same object loadWinner hands back later.
     */
    private fun bid(unit: AppLovinBiddingUnit): MediationAgent {
        unit.requestBid(activity, "0")
        idle()
        return unit.agent
    }

    @Test
    fun initCreatesTheSdkAndUnitsOfTheSetAdUnits() {
        settings.debugMode = true
        val (adapter, _) = initAdapter(adapterClass, json)
        adapter as AppLovinAdapter
        assertEquals("initialized", adapter.status)
        assertEquals("key", adapter.sdk.sdkKey)
        assertTrue(adapter.sdk.isInitialized && adapter.sdk.settings.isVerboseLoggingEnabled)
        assertEquals(setOf(2, 4), adapter.biddingUnits.keys)
        assertEquals("u4", (adapter.biddingUnits[4] as AppLovinBiddingUnit).unitId)

        val (noKey, _) = initAdapter(adapterClass, "{}")
        assertEquals("failed" to "SDK Key is empty", noKey.status to noKey.error)
    }

    @Test
    fun bannerLoadsRendersClicksAndDisposes() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val banner = load<AppLovinBannerAgent>(adapter, "banner", info)
        assertEquals("loaded", banner.status)
        val view = banner.view as AppLovinAdView
        assertEquals(view.ad.adIdNumber.toString(), banner.creativeIdentifier)
        banner.show()
        view.performClick()
        banner.pause()
        assertTrue(view.isPaused)
        // The check on the destroyed view waits for an idle after disposal. The banner's events
        // end at "clicked", with no close line.
        banner.disposeAd()
        idle()
        assertTrue(view.isDestroyed)
        assertNull(banner.view)
        assertEquals(listOf("loading", "loaded", "shown", "clicked"), lines(banner))
    }

    @Test
    fun bannerSizeIdsPickTheSdkSizes() {
        val (adapter, info) = initAdapter(adapterClass, """{"sdkKey":"key"}""")
        // An empty zone loads by size: leaderboard gives LEADER, the medium rectangle fails.
        val leader = load<AppLovinBannerAgent>(adapter, "banner", info, AdSize.LEADERBOARD)
        assertEquals(AppLovinAdSize.LEADER, (leader.view as AppLovinAdView).size)
        val mrec = load<AppLovinBannerAgent>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE)
        assertEquals("java.lang.Exception: Wrong size" to 0, mrec.error to mrec.errorCode)
        mrec.resume() // The host resumes the failed banner: no view to resume, no crash.
        // MAX: 1 LEADER, 2 MREC, any other BANNER.
        val unit = AppLovinBiddingUnit(1, info, "u1", adapter as AppLovinAdapter, null)
        val formats = listOf(AdSize.BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE).map {
            AppLovinMaxBannerAgent(unit).apply { setSize(it); initialize(info); beginRequest() }.adView!!.format
        }
        assertEquals(listOf(MaxAdFormat.BANNER, MaxAdFormat.LEADER, MaxAdFormat.MREC), formats)
    }

    @Test
    fun interstitialLoadsAndShows() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<AppLovinInterstitialAgent>(adapter, "interstitial", info)
        assertEquals("loaded", agent.status)
        assertEquals("1", agent.creativeIdentifier)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed"), lines(agent))
    }

    @Test
    fun rewardedCompletesOnTheVerifiedReward() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<AppLovinIncentivizedAgent>(adapter, "rewarded", info)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines(agent))
    }

    @Test
    fun reportErrorMapsClassicErrorCodes() {
        val (adapter, info) = initAdapter(adapterClass, """{"sdkKey":"key"}""")
        val agent = MediationHost.createAgent(adapter, "interstitial", info, AdSize.BANNER) as AppLovinInterstitialAgent
        // Feeds a classic error code straight into the agent and reads the text after "failed: ".
        // That text holds the message, its code and, for a retry, the delay in seconds.
        fun fail(code: Int): String {
            agent.failedToReceiveAd(code)
            return lines(agent).last().substringAfter("failed: ")
        }
        assertEquals("No Fill (code 3)", fail(AppLovinErrorCodes.NO_FILL))
        assertEquals("No internet connection detected (code 2)", fail(AppLovinErrorCodes.NO_NETWORK))
        assertEquals("No internet connection detected (code 2)", fail(AppLovinErrorCodes.FETCH_AD_TIMEOUT))
        // The invalid zone is the one case with a retry delay: 360.0 s, as reportError passes it.
        assertEquals("Invalid zone (code 6, retry in 360.0 s)", fail(AppLovinErrorCodes.INVALID_ZONE))
        // -1 is on no list, so the generic text carries the raw code and the failure code is 0.
        assertEquals("Error code -1 (code 0)", fail(-1))
    }

    @Test
    fun maxBiddingLoadsTheWinnerAndShowsIt() {
        val (adapter, _) = initAdapter(adapterClass, json)
        adapter as AppLovinAdapter
        val unit = adapter.biddingUnits[4] as AppLovinBiddingUnit
        val agent = bid(unit)
        assertEquals("bid", unit.status)
        assertTrue(events.contains("AppLovin AppLovinBiddingUnit: bid 0.001 from AppLovin (accuracy 2)"))
        // By this point the adapter has switched off the SDK's automatic retry for all three
        // banner formats, stored as one comma-separated extra parameter.
        assertEquals("BANNER,LEADER,MREC", adapter.sdk.settings.extraParameters["disable_auto_retry_ad_formats"])
        assertTrue(unit.loadWinner() === agent)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines(agent))
    }

    @Test
    fun maxLoadGivesPriceDemandSourceAndConnectedMediation() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = adapter.biddingUnits[2] as AppLovinBiddingUnit
        val admob = MediationInfo("AdMob", "admob-line", "{}", false, 0.0)
        // Linking AdMob's mediation info under "max" lets a win by AdMob's demand be reported
        // under AdMob's network and line id.
        assertTrue(unit.tryConnectingMediation("max", admob))
        // Revenue is per impression, so the price becomes a CPM: 0.0025 × 1000 = 2.5, with
        // accuracy 1 for a disclosed price.
        MaxLoads.serveDemand("Google AdMob", 0.0025)
        val agent = bid(unit) as AppLovinMaxInterstitialAgent
        assertEquals(2.5 to 1, unit.cpm to unit.priceAccuracy)
        assertEquals("AdMob" to "admob-line", agent.network to agent.identifier)
        // An undisclosed price keeps the last one; an unconnected source leaves the unit's line.
        unit.resetBid()
        MaxLoads.serveDemand("Unity Ads", null)
        val next = bid(unit)
        // The kept price drops to accuracy 2, and the source name "Unity Ads" is reported as
        // "Unity".
        assertEquals(2.5 to 2, unit.cpm to unit.priceAccuracy)
        assertEquals("Unity" to "test", next.network to next.identifier)
    }

    @Test
    fun handleLoadErrorMapsMaxErrorsAndFailsTheBid() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = adapter.biddingUnits[2] as AppLovinBiddingUnit
        val agent = bid(unit) as AppLovinMaxInterstitialAgent
        fun fail(error: MaxError?): String {
            // Every failure clears the creative id, and the agent reports its mapped text after
            // "failed: ".
            agent.onAdLoadFailed("u2", error)
            assertNull(agent.creativeIdentifier)
            return lines(agent).last().substringAfter("failed: ")
        }
        assertEquals("No Fill (code 3)", fail(MaxError(MaxErrorCode.NO_FILL, "none")))
        assertEquals("No internet connection detected (code 2)", fail(MaxError(MaxErrorCode.NO_NETWORK, "off")))
        assertEquals("No internet connection detected (code 2)", fail(MaxError(MaxErrorCode.NETWORK_TIMEOUT, "slow")))
        // A MAX code on no list keeps the error's own message with code 0; a null error becomes
        // "Unknown error".
        assertEquals("broken (code 0)", fail(MaxError(-5001, "broken")))
        assertEquals("Unknown error (code 0)", fail(null))
        // The failed load also fails the unit's bid, whose error keeps the last message but
        // carries code 3.
        assertEquals("failed", unit.status)
        assertEquals("Unknown error (code 3)", unit.error.toString())
    }
}
