/*
 * Drives the Mintegral adapter against a fake MBridge SDK. Each test resets the SDK factory,
 * initializes the adapter from JSON settings, and inspects the SDK object or the host's event log.
 * Bidding units are looked up by ad type number, asked for a bid, and then their winner is loaded,
 * so most tests run requestBid, idle, loadWinner, idle in that order. Bid rejections and expiry
 * are checked through the loss codes written onto the fake BidResponsed objects.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.adapters.MintegralAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationAdapter
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.RewardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class MintegralAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.MintegralAdapter"
    /**
     * Every ad type gets both a placement and a unit id; appId and apiKey are each required, as
     * the init failure checks show.
     */
    private val json = """{"appId":"144002","apiKey":"key","banner_placement":"p1","banner_unit":"u1",
        "inter_placement":"p2","inter_unit":"u2","reward_placement":"p4","reward_unit":"u4"}"""

    @Before
    fun resetSdk() = MBridgeSDKFactory.reset()

    private fun sdk() = MBridgeSDKFactory.getMBridgeSDK()

    /**
     * Throws when the adapter built no bidding unit for that type.
     */
    private fun unit(adapter: MediationAdapter, type: Int): BiddingUnit = adapter.biddingUnits[type]!!

    /** Bids through the host, then loads the winner. */
    private fun bidAndLoad(unit: BiddingUnit, floor: String = "0"): Any {
        unit.requestBid(activity, floor)
        idle()
        assertEquals("bid", unit.status)
        val agent = unit.loadWinner()
        idle()
        assertEquals("loaded", agent.status)
        return agent
    }

    /**
     * Matches the network prefix plus the agent name, so lines from other agents and networks are
     * left out.
     */
    private fun lines(agent: String) = events.filter { it.startsWith("Mintegral $agent: ") }.map { it.substringAfter(": ") }

    @Test
    fun initAppliesConsentAndDoNotTrackThenInitializes() {
        // Consent 1 maps to consentStatus 1 and an authority_all_info value of 1, ccpaStatus 1
        // turns do-not-track on, and debugMode sets the SDK debug constant.
        settings.userConsent = 1
        settings.ccpaStatus = 1
        settings.debugMode = true
        val (adapter, _) = initAdapter(adapterClass, json)
        assertEquals("initialized", adapter.status)
        assertEquals("144002", sdk().appId)
        assertEquals(1, sdk().consentStatus)
        assertEquals(1, sdk().getUserPrivateInfoType("authority_all_info"))
        assertTrue(sdk().doNotTrackStatus)
        assertTrue(MBridgeConstans.DEBUG)
    }

    @Test
    fun initPrivacyBranchesAndFailures() {
        settings.userConsent = 2
        settings.ccpaStatus = 2
        val (adapter, _) = initAdapter(adapterClass, json)
        // Consent 2 maps both values to 0, and ccpaStatus 2 leaves do-not-track off.
        assertEquals(0, sdk().consentStatus)
        assertEquals(0, sdk().getUserPrivateInfoType("authority_all_info"))
        assertFalse(sdk().doNotTrackStatus)
        (adapter as MintegralAdapter).onInitFail(null)
        // A null init error is logged as "Null".
        assertEquals("Mintegral init: failed: Null", events.last())

        MBridgeSDKFactory.reset()
        settings.userConsent = 0
        settings.ccpaStatus = 0
        initAdapter(adapterClass, json)
        // With consent and CCPA both at 0 nothing is sent, so both values stay null.
        assertNull(sdk().consentStatus)
        assertNull(sdk().getUserPrivateInfoType("authority_all_info"))

        // Each missing key fails init with its own message, and appId is checked before apiKey.
        assertEquals("App Id is empty", initAdapter(adapterClass, """{"apiKey":"key"}""").first.error)
        assertEquals("AppKey is empty", initAdapter(adapterClass, """{"appId":"1"}""").first.error)
    }

    @Test
    fun bannerBidsWithoutFloorAndLoadsFromToken() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = unit(adapter, 1)
        val banner = bidAndLoad(unit) as MintegralBannerAgent
        // With a floor of "0" the bid comes back at 0.01.
        assertEquals(0.01, unit.cpm, 0.0)
        val view = banner.view as MBBannerView
        assertEquals(320 to 50, view.size.width to view.size.height)
        // The creative identifier is the banner view's request id.
        assertEquals(view.requestId, banner.creativeIdentifier)
        banner.show()
        // disposeAd releases the SDK view and clears the agent's view.
        banner.disposeAd()
        idle()
        assertNull(banner.view)
        assertTrue(view.isReleased)
        assertEquals(listOf("loading", "loaded", "shown"), lines("MintegralBannerAgent"))
    }

    @Test
    fun interstitialBidsAtFloorAndShows() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = unit(adapter, 2)
        val agent = bidAndLoad(unit, "1.5") as MintegralInterstitialAgent
        // A floor of 1.5 comes back as the bid price.
        assertEquals(1.5, unit.cpm, 0.0)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed"), lines("MintegralInterstitialAgent"))
    }

    @Test
    fun rewardedCompletesOnlyForACompleteView() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val agent = bidAndLoad(unit(adapter, 4)) as MintegralRewardedAgent
        agent.show()
        idle()
        // The first two lines are loading and loaded, so they are dropped before comparing.
        assertEquals(listOf("shown", "clicked", "completed", "closed"), lines("MintegralRewardedAgent").drop(2))
        // A second close with an incomplete reward adds another "closed" but no further
        // "completed".
        agent.onAdClose(null, RewardInfo(false))
        assertEquals("closed", lines("MintegralRewardedAgent").last())
        assertEquals(1, lines("MintegralRewardedAgent").count { it == "completed" })
    }

    @Test
    fun initBiddingRefusesSmallBannersAndClampsHeights() {
        val (adapter, info) = initAdapter(adapterClass, json)
        // A 32-pixel-high banner and ad type 8 get no unit, and a 300x600 request is clamped to a
        // 300x250 view.
        assertNull(adapter.initBidding(1, info, AdSize(320, 32, false)))
        assertNull(adapter.initBidding(8, info, null))
        val (noUnits, noUnitsInfo) = initAdapter(adapterClass, """{"appId":"1","apiKey":"k"}""")
        assertTrue(noUnits.biddingUnits.isEmpty())
        assertNull(noUnits.initBidding(2, noUnitsInfo, null))
        val banner = bidAndLoad(adapter.initBidding(1, info, AdSize(300, 600, false))!!) as MintegralBannerAgent
        val size = (banner.view as MBBannerView).size
        assertEquals(300 to 250, size.width to size.height)
    }

    @Test
    fun bidRejectionsSendLossNotices() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = unit(adapter, 2) as MintegralBidUnit
        // Hands a bid response straight to the unit, drains the looper, and returns the failure
        // text.
        fun answer(response: BidResponsed?): String {
            unit.onSuccessed(response)
            idle()
            assertEquals("failed", unit.status)
            return unit.error.toString()
        }
        // A price that is not a number and a missing token both fail the bid and mark the response
        // as not the highest price.
        val badPrice = BidResponsed("b1", "abc", "USD", "token")
        assertEquals("Price is empty or not Double: abc (code 0)", answer(badPrice))
        assertSame(BidLossCode.bidPriceNotHighest(), badPrice.lossCode)
        val noToken = BidResponsed("b2", "2.0", "USD", null)
        assertEquals("AdMarkup is empty with price: 2.0 (code 0)", answer(noToken))
        assertSame(BidLossCode.bidPriceNotHighest(), noToken.lossCode)
        // A null response fails as an empty bid.
        assertEquals("Loaded empty bid (code 0)", answer(null))

        // Before the SDK initializes, the bid is refused.
        MBridgeSDKFactory.reset()
        val (failed, _) = initAdapter(adapterClass, """{"inter_unit":"u2"}""")
        unit(failed, 2).requestBid(activity, "0")
        idle()
        assertEquals("Not initialized (code 0)", unit(failed, 2).error.toString())
    }

    @Test
    fun winNoticeOncePerBidAndLossOnlyAfterExpiry() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val unit = unit(adapter, 4) as MintegralBidUnit
        bidAndLoad(unit)
        unit.loadWinner()
        // Loading the winner twice sends the win notice only once; the second send carries just a
        // warning.
        val notices = events.filter { it.contains("win notice") }
        assertEquals(listOf("{}", """{"warning":"Win notice already send"}"""), notices.map { it.substringAfter("sent ") })

        val response = BidResponsed("b1", "2.5", "USD", "token")
        unit.onSuccessed(response)
        idle()
        // A loss notice before the bid lifetime ends is ignored: no loss code is set and the 2.5
        // price is kept.
        unit.sendLossNotice(AuctionNotice(2, 3.0))
        assertNull(response.lossCode)
        assertEquals(2.5, unit.cpm, 0.0)
        // Once BID_LIFETIME_MILLIS has passed, the loss notice marks the response as timed out and
        // resets the cpm to 0.
        idle(BiddingUnit.BID_LIFETIME_MILLIS)
        unit.sendLossNotice(AuctionNotice(2, 3.0))
        assertSame(BidLossCode.bidTimeOut(), response.lossCode)
        assertEquals(0.0, unit.cpm, 0.0)
    }

    @Test
    fun loadErrorsMapToGroups() {
        val (adapter, _) = initAdapter(adapterClass, json)
        val agent = bidAndLoad(unit(adapter, 2)) as MintegralInterstitialAgent
        // Passes a message to the resource load failure callback and returns the text after
        // "failed: ".
        fun fail(message: String?): String {
            agent.onResourceLoadFail(null, message)
            return events.last().substringAfter("failed: ")
        }
        assertEquals("No Fill (code 3)", fail(null))
        assertEquals("Can not find the unitID in dashboard (code 6)", fail("EXCEPTION_UNIT_NOT_FOUND"))
        assertEquals("AppID and appKey do not match correctly (code 6)", fail("EXCEPTION_SIGN_ERROR"))
        assertEquals("Not initialized (code 0)", fail("EXCEPTION_IV_RECALLNET_INVALIDATE"))
        assertEquals("No Fill (code 3)", fail("EXCEPTION_RETURN_EMPTY"))
        assertEquals("No Fill (code 3)", fail("campaign: no ads source"))
        // Both the mixed-case message with a suffix and "NETWORK EXCEPTION" become "No connection"
        // with code 2, yet the bare lowercase "network error,i/o exception" is kept unchanged with
        // code 0.
        assertEquals("No connection (code 2)", fail("Network error,I/O exception: reset"))
        assertEquals("No connection (code 2)", fail("NETWORK EXCEPTION"))
        assertEquals("network error,i/o exception (code 0)", fail("network error,i/o exception"))
        // A message that matches no group is reported unchanged with code 0.
        assertEquals("No Ads Available (code 0)", fail("No Ads Available"))
    }
}
