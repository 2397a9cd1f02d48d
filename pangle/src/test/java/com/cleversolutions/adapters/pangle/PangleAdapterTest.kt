/*
 * Tests the Pangle adapter against a fake TTAdSdk. Init builds a config from the app id and the
 * privacy settings, and each agent's load request is captured as the ad manager's last slot. Tests
 * load agents through the host, compare slot fields and the ordered lifecycle lines, and call SDK
 * callbacks directly to check how failures are worded.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config

class PangleAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.pangle.PangleAdapter"
    /**
     * banner_IdMREC is used instead of banner_Id when the medium rectangle size is requested.
     */
    private val json = """{"appId":"8025677","banner_Id":"Banner","banner_IdMREC":"Mrec","inter_Id":"Inter","reward_Id":"Reward"}"""

    @Before
    fun resetSdk() = TTAdSdk.reset()

    private fun lines(agent: String) = events.filter { it.startsWith("Pangle $agent: ") }.map { it.substringAfter(": ") }

    /**
     * The slot from the most recent load request, read to see what the agent asked for.
     */
    private fun slot() = TTAdSdk.getAdManager().lastSlot

    @Test
    fun initBuildsTheConfigWithPrivacy() {
        settings.taggedAudience = 1
        settings.userConsent = 1
        settings.ccpaStatus = 2
        settings.debugMode = true
        val (adapter, _) = initAdapter(adapterClass, json)
        assertEquals("initialized", adapter.status)
        val config = TTAdSdk.getConfig()
        assertEquals("8025677", config.appId)
        assertTrue(config.isDebug)
        // taggedAudience 1, consent 1 and ccpaStatus 2 map to coppa 1, gdpr 1 and ccpa 0.
        assertEquals(listOf(1, 1, 0), listOf(config.coppa, config.gdpr, config.ccpa))
    }

    @Test
    fun initPrivacyBranchesAndFailures() {
        settings.taggedAudience = 2
        settings.userConsent = 2
        settings.ccpaStatus = 1
        initAdapter(adapterClass, json)
        // The opposite settings map to coppa 0, gdpr 0 and ccpa 1.
        assertEquals(listOf(0, 0, 1), TTAdSdk.getConfig().let { listOf(it.coppa, it.gdpr, it.ccpa) })
        settings.taggedAudience = 0
        settings.userConsent = 0
        settings.ccpaStatus = 0
        initAdapter(adapterClass, json)
        // With all three settings at 0, coppa is still sent as 0 while gdpr and ccpa stay unset.
        assertEquals(listOf(0, null, null), TTAdSdk.getConfig().let { listOf(it.coppa, it.gdpr, it.ccpa) })
        // The settings template's placeholder counts as no app id.
        val (empty, _) = initAdapter(adapterClass, """{"appId":"PANGLE_APP_ID"}""")
        assertEquals("failed" to "App Id is empty", empty.status to empty.error)
        // An SDK failure without a message is reported with an empty one.
        (empty as PangleAdapter).fail(-1, null)
        assertEquals("Pangle init: failed: ", events.last())
    }

    @Test
    fun bannerRendersAndReportsLoaded() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<PangleBannerAgent>(adapter, "banner", info)
        // A plain banner asks for one ad by its code id, with no bid markup.
        assertEquals(listOf("Banner", 1, null), slot().let { listOf(it.codeId, it.adCount, it.bidAdm) })
        // The banner view is laid out at 320x50.
        assertEquals(320 to 50, agent.view!!.layoutParams.let { it.width to it.height })
        agent.show()
        assertEquals(listOf("loading", "loaded", "shown"), lines("PangleBannerAgent"))
        agent.disposeAd()
        assertNull(agent.view)
        // A medium rectangle asks for 300x250 with its own key, and has no demo line.
        val mrec = load<PangleBannerAgent>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE)
        assertEquals(listOf("Mrec", 300f, 250f), slot().let { listOf(it.codeId, it.expressViewAcceptedWidth, it.expressViewAcceptedHeight) })
        assertEquals("loaded", mrec.status)
        val demo = MediationInfo("Pangle", "test", json, true, 0.0)
        assertTrue(runCatching { MediationHost.createAgent(adapter, "banner", demo, AdSize.MEDIUM_RECTANGLE) }.exceptionOrNull() is NotImplementedError)
    }

    @Test
    fun bannerFailures() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<PangleBannerAgent>(adapter, "banner", info)
        // An empty ad list fails with "No banner ads".
        agent.onNativeExpressAdLoad(mutableListOf())
        assertEquals("failed: No banner ads (code 0)", lines("PangleBannerAgent").last())
        // A render failure keeps only its message; the code 106 is not appended.
        agent.onRenderFail(null, "render failed", 106)
        assertEquals("failed: render failed (code 0)", lines("PangleBannerAgent").last())
        // Error -16 gets a 5 s retry, while 20001 is reported with its code and no retry.
        agent.onError(-16, "no network")
        assertEquals("failed: no network Code: -16 (code 0, retry in 5.0 s)", lines("PangleBannerAgent").last())
        agent.onError(20001, "no fill")
        assertEquals("failed: no fill Code: 20001 (code 0)", lines("PangleBannerAgent").last())
        // The placeholder id reaches the SDK empty, which refuses it.
        load<PangleInterstitialAgent>(adapter, "interstitial", MediationInfo("Pangle", "test", """{"inter_Id":"PANGLE_INTER_ID"}""", false, 0.0))
        assertEquals("failed: Code id is empty Code: -1 (code 0)", lines("PangleInterstitialAgent").last())
    }

    @Test
    fun interstitialLoadsPortraitAndShows() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<PangleInterstitialAgent>(adapter, "interstitial", info)
        // Interstitials are requested with orientation 1, and their lifecycle includes
        // "completed".
        assertEquals("Inter" to 1, slot().let { it.codeId to it.orientation })
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines("PangleInterstitialAgent"))
        agent.disposeAd()
        assertFalse(agent.isAdCached)
    }

    @Test
    @Config(qualifiers = "land")
    fun rewardedLoadsLandscapeShowsAndFailsShowOnVideoError() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<PangleRewardedAgent>(adapter, "rewarded", info)
        // Under the landscape qualifier the rewarded slot uses orientation 2.
        assertEquals(listOf("Reward", 2, 1), slot().let { listOf(it.codeId, it.orientation, it.adCount) })
        agent.show()
        idle()
        // A video error after the ad has closed is still reported as a show failure.
        agent.onVideoError()
        assertEquals(
            listOf("loading", "loaded", "shown", "clicked", "completed", "closed", "show failed: Video error"),
            lines("PangleRewardedAgent")
        )
    }
}
