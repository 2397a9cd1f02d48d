/*
 * Drives the Tapjoy adapter and its TapjoyAgent through the inherited host, resetting the Tapjoy
 * and IronSource SDK state before every test. Each test sets privacy settings or JSON, starts the
 * adapter by class name and idles the main looper. It then checks what reached the SDK, or the
 * host's event lines and error pairs. Adapter and agent callbacks are also called directly to
 * reach each error branch.
 */
package com.cleversolutions.adapters.tapjoy

import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.Tapjoy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class TapjoyAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.TapjoyAdapter"
    /**
     * Tests replace "SdkKey" or the quoted "Inter" to get a second key or an empty interstitial
     * placement.
     */
    private val json = """{"appId":"SdkKey","inter_Id":"Inter","reward_Id":"Reward"}"""

    @Before
    fun resetSdk() {
        Tapjoy.reset()
        IronSource.reset()
    }

    /**
     * Cuts after the first ": ", so "Tapjoy TapjoyAgent: loaded" becomes "loaded".
     */
    private fun agentEvents() = events.filter { it.startsWith("Tapjoy TapjoyAgent: ") }.map { it.substringAfter(": ") }

    @Test
    fun initSetsThePrivacyPolicyAndConnectFlags() {
        // Value 1 gives subjectToGDPR true, consent "1", usPrivacy "1YY-" and belowConsentAge
        // true; the next test shows 2 giving "0", "1YN-" and false.
        settings.userConsent = 1
        settings.ccpaStatus = 1
        settings.taggedAudience = 1
        settings.debugMode = true
        val adapter = MediationHost.createAdapter(adapterClass)
        // Set before startInit so it reaches the connect flags as TJC_OPTION_USER_ID.
        adapter.userID = "user-1"
        adapter.startInit(MediationInfo("Tapjoy", "test", json, false, 0.0))
        idle()
        assertEquals("initialized", adapter.status)
        val policy = Tapjoy.getPrivacyPolicy()
        assertEquals(listOf(true, "1", true, "1YY-"), listOf(policy.subjectToGDPR, policy.userConsent, policy.belowConsentAge, policy.usPrivacy))
        assertEquals("SdkKey", Tapjoy.getSdkKey())
        assertEquals(mapOf("TJC_OPTION_ENABLE_LOGGING" to "true", "TJC_OPTION_USER_ID" to "user-1"), Tapjoy.getConnectFlags())
    }

    @Test
    fun initWithUnknownPrivacyThenAlreadyConnected() {
        initAdapter(adapterClass, json)
        val policy = Tapjoy.getPrivacyPolicy()
        assertEquals(listOf(false, null, null, "1---"), listOf(policy.subjectToGDPR, policy.userConsent, policy.belowConsentAge, policy.usPrivacy))
        assertEquals(mapOf("TJC_OPTION_ENABLE_LOGGING" to "false"), Tapjoy.getConnectFlags())
        // Connected already: the policy is set again, no second connect.
        settings.userConsent = 2
        settings.ccpaStatus = 2
        settings.taggedAudience = 2
        val (again, _) = initAdapter(adapterClass, json.replace("SdkKey", "OtherKey"))
        assertEquals("initialized", again.status)
        assertEquals("SdkKey", Tapjoy.getSdkKey())
        // The policy fetched before the second init is what gets checked, so the adapter must
        // update that same object in place.
        assertEquals(listOf(true, "0", false, "1YN-"), listOf(policy.subjectToGDPR, policy.userConsent, policy.belowConsentAge, policy.usPrivacy))
    }

    @Test
    fun initFailures() {
        // Empty JSON reports the missing app id without connecting; the failed status only follows
        // the connect failure fed in by hand.
        val (adapter, _) = initAdapter(adapterClass, "{}")
        assertEquals("App Id is empty", adapter.error)
        assertFalse(Tapjoy.isConnected())
        (adapter as TJConnectListener).onConnectFailure()
        assertEquals("failed", adapter.status)
        assertEquals("Failed connect to Tapjoy", adapter.error)
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<TapjoyAgent>(adapter, "interstitial", info)
        agent.show()
        // The idle runs the callbacks posted to the main looper; afterwards the shown ad is no
        // longer cached.
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), agentEvents())
        assertFalse(agent.isAdCached)
    }

    @Test
    fun rewardedCompletesThenCloses() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<TapjoyAgent>(adapter, "rewarded", info)
        agent.show()
        idle()
        assertEquals(listOf("completed", "closed"), agentEvents().takeLast(2))
    }

    @Test
    fun bidsGoThroughIronSourceAndAreReportedUnderTapjoy() {
        val json = """{"appId":"12345678","inter_rtb":"T1","mediation":"is"}"""
        // Without an active mediation network: no unit, and the integration warning.
        val (alone, _) = initAdapter(adapterClass, json)
        assertTrue(alone.biddingUnits.isEmpty())
        assertTrue(events.any { it.startsWith("Tapjoy warning: To increase your revenue") })
        events.clear()
        // The IronSource adapter must start first; the Tapjoy adapter then shares its unit under
        // key 2 as the same object, and warns no more.
        val (ironSource, _) = initAdapter("com.cleversolutions.adapters.IronSourceAdapter", json)
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = adapter.biddingUnits[2]!!
        assertSame(ironSource.biddingUnits[2], unit)
        assertFalse(events.any { it.startsWith("Tapjoy warning") })
        // Demand served at 0.003 comes back as cpm 3.0 credited to Tapjoy, a factor of 1000.
        IronSource.serveDemand("tapjoy", 0.003)
        unit.requestBid(activity, "0")
        idle()
        assertEquals("Tapjoy" to 3.0, unit.demandSource to unit.cpm)
    }

    @Test
    fun agentFailureBranches() {
        // The failed adapter still creates agents; their load ends with "Not initialized", code 0.
        val (failed, failedInfo) = initAdapter(adapterClass, "{}")
        val notConnected = load<TapjoyAgent>(failed, "interstitial", failedInfo)
        assertEquals("Not initialized" to 0, notConnected.error to notConnected.errorCode)

        val (adapter, info) = initAdapter(adapterClass, json.replace("\"Inter\"", "\"\""))
        val notFound = load<TapjoyAgent>(adapter, "interstitial", info)
        assertEquals("Placement not found" to 6, notFound.error to notFound.errorCode)

        // A request that succeeds before any content is available is no fill.
        val agent = MediationHost.createAgent(adapter, "rewarded", info, null) as TapjoyAgent
        agent.beginRequest()
        agent.onRequestSuccess(null)
        assertEquals("No fill" to 3, agent.error to agent.errorCode)
        // Code 204 maps to no fill 3, a 500 keeps its text "Server error" with code 0, and null
        // gives "Unknown Error".
        fun fail(error: TJError?): Pair<String?, Int> {
            agent.onRequestFailure(null, error)
            return agent.error to agent.errorCode
        }
        assertEquals("No fill" to 3, fail(TJError(204, "No content")))
        assertEquals("Server error" to 0, fail(TJError(500, "Server error")))
        assertEquals("Unknown Error" to 0, fail(null))
        // A show failure with no message reads "Internal"; otherwise the message is used as is.
        agent.onVideoError(null, null)
        assertEquals("Tapjoy TapjoyAgent: show failed: Internal", events.last())
        agent.onVideoError(null, "Video broken")
        assertEquals("Tapjoy TapjoyAgent: show failed: Video broken", events.last())
    }
}
