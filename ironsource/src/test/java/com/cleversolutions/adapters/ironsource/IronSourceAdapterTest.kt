/*
 * Exercises the IronSource adapter through the host harness. Each test resets the fake IronSource
 * singleton, initializes the adapter from a JSON settings string, and reads back what reached the
 * SDK or what the host logged. Keys ending in _Id set up demand-only units, while a key ending in
 * _rtb moves that ad type to a bidding unit, stored by ad type number. Agent behaviour is checked
 * by filtering the shared events log per agent and comparing the ordered lifecycle words.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSource.AD_UNIT
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.util.ReflectionHelpers

class IronSourceAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.IronSourceAdapter"
    /**
     * Deliberately left without its closing brace; each test appends either "}" or extra keys
     * followed by the brace.
     */
    private val waterfall = """{"appId":"12345678","banner_Id":"B1","inter_Id":"I1","reward_Id":"R1""""

    @Before
    fun resetSdk() {
        IronSource.reset()
        // Targeting is global, so age and gender are zeroed to keep one test's segment from
        // leaking into the next.
        CAS.targetingOptions.age = 0
        CAS.targetingOptions.gender = 0
    }

    /**
     * Keeps events that contain the agent name between a space and a colon, then drops everything
     * up to the first ": ", leaving words such as "loaded".
     */
    private fun lines(agent: String) = events.filter { it.contains(" $agent: ") }.map { it.substringAfter(": ") }

    /**
     * Initializes a fresh adapter, requests a bid with a floor of "0" and drains the main looper,
     * so the bid result is in place on return.
     */
    private fun bidUnit(json: String, type: Int): IronSourceBiddingUnit {
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = adapter.biddingUnits[type] as IronSourceBiddingUnit
        unit.requestBid(activity, "0")
        idle()
        return unit
    }

    @Test
    fun demandOnlyInitSetsPrivacySegmentAndCallbacksOnce() {
        settings.userConsent = 1
        settings.ccpaStatus = 1
        settings.taggedAudience = 1
        CAS.targetingOptions.age = 25
        CAS.targetingOptions.gender = 2
        settings.debugMode = true
        // No _rtb key is present, so both configured types become demand-only and no regular ad
        // units are registered.
        val (adapter, _) = initAdapter(adapterClass, """{"appId":"12345678","banner_Id":"B1","inter_Id":"I1"}""")
        assertEquals("initialized", adapter.status)
        assertEquals(setOf(AD_UNIT.BANNER, AD_UNIT.INTERSTITIAL), IronSource.getDemandOnlyAdUnits())
        assertEquals("12345678" to true, IronSource.getAppKey() to IronSource.getAdaptersDebug())
        assertTrue(IronSource.getAdUnits().isEmpty())
        assertEquals(true, IronSource.getConsent())
        // ccpaStatus 1 becomes do_not_sell "true" and taggedAudience 1 becomes is_child_directed
        // "true"; AdColony_COPPA is written only for audience 2, as the next test shows.
        assertEquals(listOf("true"), IronSource.getMetaData("do_not_sell"))
        assertEquals(listOf("true"), IronSource.getMetaData("is_child_directed"))
        assertNull(IronSource.getMetaData("AdColony_COPPA"))
        // Gender value 2 reaches the segment as "female".
        assertEquals(25 to "female", IronSource.getSegment().age to IronSource.getSegment().gender)
        // initMain runs after initialization already registered the callbacks, and a count of one
        // shows they are not added a second time.
        adapter.initMain()
        val callbacks = ReflectionHelpers.getField<List<Any>>(activity.application, "mActivityLifecycleCallbacks")
        assertEquals(1, callbacks.count { it is IronSourceLifecycleCallbacks })
    }

    @Test
    fun biddingInitTakesItsTypesFromTheWaterfall() {
        settings.taggedAudience = 2
        // With inter_rtb present only interstitial is a regular unit; banner and rewarded stay
        // demand-only, and the single bidding unit sits under type 2.
        val (adapter, _) = initAdapter(adapterClass, waterfall + ""","inter_rtb":"X"}""")
        assertEquals("initialized", adapter.status)
        assertEquals(setOf(AD_UNIT.INTERSTITIAL), IronSource.getAdUnits())
        assertEquals(setOf(AD_UNIT.BANNER, AD_UNIT.REWARDED_VIDEO), IronSource.getDemandOnlyAdUnits())
        assertEquals(listOf(2), adapter.biddingUnits.keys.toList())
        assertEquals(listOf("false"), IronSource.getMetaData("AdColony_COPPA"))
        // Age and gender are zero here, so no segment is set at all.
        assertNull(IronSource.getSegment())
    }

    @Test
    fun initWaitsUntilAdMobCompletes() {
        // AdMob locks IronSource in initMain and unlocks it once its own initialization completes.
        val admob = MediationHost.createAdapter("com.cleversolutions.adapters.AdMobAdapter")
        admob.startInit(MediationInfo(admob.net, "test", "{}", false, 0.0))
        val ironSource = MediationHost.createAdapter(adapterClass)
        ironSource.startInit(MediationInfo(ironSource.net, "test", waterfall + "}", false, 0.0))
        // Until AdMob finishes, IronSource stays initializing and has not received the app key.
        assertTrue(events.contains("IronSource init: waiting for the lock"))
        assertEquals("initializing", ironSource.status)
        assertNull(IronSource.getAppKey())
        idle()
        assertEquals("12345678", IronSource.getAppKey())
        assertEquals(listOf("initialized", "initialized"), listOf(admob.status, ironSource.status))
    }

    @Test
    fun appIdIsCheckedForLength() {
        // An empty error string means the id was accepted; lengths 5 and 10 pass while 4 and 11
        // fail, so both bounds are inclusive.
        fun verify(appId: String) = initAdapter(adapterClass, """{"appId":"$appId","inter_Id":"I1"}""").first.error
        assertEquals("App Id is empty", verify(""))
        assertEquals("App Id length should be between 5-10 characters", verify("1234"))
        assertEquals("App Id length should be between 5-10 characters", verify("12345678901"))
        assertEquals("", verify("12345"))
        assertEquals("", verify("1234567890"))
    }

    @Test
    fun demandOnlyInterstitialLoadsAndShows() {
        val (adapter, info) = initAdapter(adapterClass, waterfall + "}")
        val agent = load<MediationAgent>(adapter, "interstitial", info)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed"),
            lines("DemandOnlyInterstitialAgent"))
    }

    @Test
    fun demandOnlyRewardedCompletes() {
        val (adapter, info) = initAdapter(adapterClass, waterfall + "}")
        val agent = load<MediationAgent>(adapter, "rewarded", info)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines("DemandOnlyRewardedAgent"))
    }

    @Test
    fun demandOnlyBannerAsksForANewRequestAfterItsImpression() {
        val (adapter, info) = initAdapter(adapterClass, waterfall + "}")
        val banner = load<IronSourceBannerAgent>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE)
        assertEquals("loaded", banner.status)
        assertEquals(300, (banner.view as ISDemandOnlyBannerLayout).size.width)
        // The end of the impression is reported as a load failure with code 1001 and a 0 s retry,
        // so the host asks for a new banner at once.
        banner.impressionComplete()
        assertEquals("failed: Impression done (code 1001, retry in 0.0 s)", lines("IronSourceBannerAgent").last())
    }

    @Test
    fun bidIsPricedFromRevenueAndReportsImpressionRevenue() {
        // Revenue 0.0025 per impression becomes a cpm of 2.5 (0.0025 × 1000) at precision 1, and
        // the same 0.0025 later shows up as impression revenue.
        IronSource.serveDemand("ironsource", 0.0025)
        val unit = bidUnit("""{"appId":"12345678","inter_rtb":"X"}""", 2)
        assertEquals("bid", unit.status)
        assertEquals(2.5 to 1, unit.cpm to unit.priceAccuracy)
        assertEquals("IronSource", unit.demandSource)
        val winner = unit.loadWinner()
        assertTrue(winner is InterstitialAgent)
        winner.show()
        idle()
        assertEquals(listOf("loading", "loaded", "log: Loaded raw network name: ironsource", "shown", "revenue 0.0025 (precision 1)", "clicked", "closed"),
            lines("InterstitialAgent"))
    }

    @Test
    fun bidOfAConnectedNetworkIsReportedUnderItsLine() {
        // With no revenue served, the bid falls back to a cpm of 0.001 at precision 2.
        IronSource.serveDemand("Vungle", null)
        val (adapter, _) = initAdapter(adapterClass, """{"appId":"12345678","reward_rtb":"X"}""")
        val unit = adapter.biddingUnits[4] as IronSourceBiddingUnit
        val vungle = MediationInfo("Vungle", "line", "{}", false, 0.0)
        // Only the "is" key connects the Vungle line; after that the agent reports the line's
        // network and identifier instead of its own.
        assertEquals(false, unit.tryConnectingMediation("max", vungle))
        assertEquals(true, unit.tryConnectingMediation("is", vungle))
        unit.requestBid(activity, "0")
        idle()
        assertEquals(0.001 to 2, unit.cpm to unit.priceAccuracy)
        assertEquals("Vungle", unit.demandSource)
        assertEquals("Vungle", unit.agent.network)
        assertEquals("line", unit.agent.identifier)
    }

    @Test
    fun onlyOneBiddingBannerAtATime() {
        val unit = bidUnit("""{"appId":"12345678","banner_rtb":"X"}""", 1)
        val first = unit.agent as IronSourceBiddingBannerAgent
        assertEquals("bid", unit.status)
        // The first agent still holds the shared banner slot, so this bid fails with a 5 s retry;
        // impressionComplete frees the slot and the third bid succeeds.
        unit.requestBid(activity, "0")
        idle()
        assertEquals("failed: Instance already used (code 0, retry in 5.0 s)", lines("IronSourceBiddingBannerAgent").last())
        first.impressionComplete()
        unit.requestBid(activity, "0")
        idle()
        assertEquals("bid", unit.status)
    }

    @Test
    fun loadErrorsMapToCodesAndRetryIntervals() {
        val unit = bidUnit("""{"appId":"12345678","inter_rtb":"X"}""", 2)
        val agent = unit.agent as InterstitialAgent
        // Feeds a fake SDK error, or null, to the agent and returns the text after "failed: " from
        // its last log line.
        fun fail(code: Int?): String {
            agent.onAdLoadFailed(code?.let { IronSourceError(it, "sdk message") })
            return lines("InterstitialAgent").last().substringAfter("failed: ")
        }
        assertEquals("Null (code 0)", fail(null))
        assertEquals("No Fill (code 3)", fail(1158))
        assertEquals("No Internet (code 2, retry in 10.0 s)", fail(520))
        assertEquals("Reached cap limit (code 1004, retry in 360.0 s)", fail(526))
        assertEquals("Frequency capped (code 0, retry in 10.0 s)", fail(604))
        assertEquals("Expired ads (code 1001, retry in 0.0 s)", fail(1057))
        assertEquals("Not initialized (code 0, retry in 10.0 s)", fail(612))
        assertEquals("sdk message (code 6, retry in 360.0 s)", fail(1031))
        // A code with no mapping keeps the SDK message, appends "Code:" and the number, and gets
        // no retry.
        assertEquals("sdk message Code: 123 (code 0)", fail(123))
    }
}
