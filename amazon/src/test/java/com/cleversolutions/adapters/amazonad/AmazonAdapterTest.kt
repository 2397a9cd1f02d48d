/*
 * Tests the Amazon adapter under Robolectric, using HostTest's activity, settings and event log.
 * Before each test AdRegistration is reset, and consent and audience are set to values that pass
 * the init gates. Each test then builds banners through the host and inspects the AdLayout behind
 * each agent. The adapter is the listener of every layout and sends each layout event to the
 * banner agent kept for that layout in bannerAgents.
 */
package com.cleversolutions.adapters.amazonad

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdLayout
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.AdSize
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.cleversolutions.ads.AdSize as HostSize

class AmazonAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.amazonad.AmazonAdapter"
    private val json = """{"AppID":"amazon-app"}"""

    /**
     * Consent 1 and audience 2 are the values that init accepts; initGates shows what other values
     * give.
     */
    @Before
    fun resetSdk() {
        AdRegistration.reset()
        settings.userConsent = 1
        settings.taggedAudience = 2
    }

    private fun init(): AmazonAdapter {
        val (adapter, _) = initAdapter(adapterClass, json)
        assertEquals("initialized", adapter.status)
        return adapter as AmazonAdapter
    }

    /** Loads a banner of the line and size, with the line's floor eCPM. */
    private fun banner(adapter: AmazonAdapter, json: String = this.json, ecpm: Double = 0.0, demo: Boolean = false,
                       size: HostSize = HostSize.BANNER): AZBannerAgent {
        val info = MediationInfo("Amazon", "test", json, demo, ecpm)
        return load(adapter, "banner", info, size)
    }

    /**
     * Casts the agent's view, so it throws when the agent holds no AdLayout.
     */
    private fun AZBannerAgent.layout() = view as AdLayout

    /**
     * Debug mode and the host's demo mode turn on Amazon testing and logging, and the json AppID
     * becomes the registered app key.
     */
    @Test
    fun initRegistersTheAppInDemoTesting() {
        settings.debugMode = true
        MediationHost.setDemoAdMode(true)
        init()
        assertEquals("amazon-app", AdRegistration.getAppKey())
        assertTrue(AdRegistration.isRegistered())
        assertTrue(AdRegistration.isTestingEnabled())
        assertTrue(AdRegistration.isLoggingEnabled())
    }

    /**
     * An empty or placeholder AppID, audience 0 or consent 2 each stops init with its own error
     * and leaves the app unregistered. Without demo mode, testing stays off.
     */
    @Test
    fun initGates() {
        fun error(json: String) = initAdapter(adapterClass, json).first.error
        assertEquals("App ID is empty", error("{}"))
        assertEquals("App ID is empty", error("""{"AppID":"YOUR_AMAZON_APP_KEY"}"""))
        settings.taggedAudience = 0
        assertEquals("Not allowed to tagged for children apps", error(json))
        settings.userConsent = 2
        assertEquals("Allowed ony when GDPR accepted", error(json))
        assertFalse(AdRegistration.isRegistered())
        settings.userConsent = 1
        settings.taggedAudience = 2
        init()
        assertFalse(AdRegistration.isTestingEnabled())
    }

    /**
     * The banner loads hidden and becomes visible only on show. Expanding is reported as a click
     * and pauses the refresh timer; collapsing resumes the timer.
     */
    @Test
    fun bannerLoadsHiddenShowsAndRoutesEvents() {
        val adapter = init()
        val banner = banner(adapter)
        assertEquals("loaded", banner.status)
        val layout = banner.layout()
        assertSame(AdSize.SIZE_320x50, layout.adSize)
        assertSame(adapter, layout.listener)
        assertFalse(layout.isShowing)
        banner.show()
        assertTrue(layout.isShowing)
        adapter.onAdExpanded(layout)
        assertTrue(banner.refreshTimerPause)
        adapter.onAdCollapsed(layout)
        assertFalse(banner.refreshTimerPause)
        assertEquals(listOf("loading", "loaded", "shown", "clicked"),
            events.filter { it.startsWith("Amazon AZBannerAgent") }.map { it.substringAfter(": ") })

        // A failed line loads a new layout; the old one no longer reaches the agent.
        adapter.onAdFailedToLoad(layout, AdError(AdError.ErrorCode.NO_FILL, "none"))
        assertEquals("No Fill", banner.error)
        banner.beginRequest()
        idle()
        assertTrue(layout.isDestroyed)
        adapter.onAdFailedToLoad(layout, AdError(AdError.ErrorCode.NETWORK_ERROR, "gone"))
        // The failure from the destroyed layout is ignored, so the status stays that of the newly
        // loaded layout.
        assertEquals("loaded", banner.status)
        adapter.onAdFailedToLoad(banner.layout(), AdError(AdError.ErrorCode.NETWORK_ERROR, "gone"))
        assertEquals("gone", banner.error)

        banner.disposeAd()
        idle()
        assertNull(banner.view)
        assertTrue(adapter.bannerAgents.isEmpty())
    }

    /**
     * MEDIUM_RECTANGLE maps to 300x250. A show during loading and a show of a destroyed layout
     * both fail. The second failure also drops the view and removes the layout from bannerAgents.
     */
    @Test
    fun bannerSizesAndShowFailures() {
        val adapter = init()
        assertSame(AdSize.SIZE_300x250, banner(adapter, size = HostSize.MEDIUM_RECTANGLE).layout().adSize)
        // The screen of the tests is 320 dp wide.
        val wide = banner(adapter, size = HostSize.LEADERBOARD)
        assertEquals("Wrong ad size 728x90", wide.error)
        assertNull(wide.view)

        val banner = banner(adapter)
        banner.layout().loadAd(null)
        banner.show()
        assertEquals("show failed: The banner ad cannot be shown because it is still loading.", events.last().substringAfter(": "))
        idle()
        val layout = banner.layout()
        layout.destroy()
        banner.show()
        idle()
        assertEquals("show failed: Show failed", events.last().substringAfter(": "))
        assertNull(banner.view)
        assertFalse(adapter.bannerAgents.containsKey(layout))
    }

    /**
     * Floors are in micros: 1.5 gives 1500000. banner_ecpm takes priority over the line eCPM even
     * when it is 0, the line eCPM of 2.0 applies only when banner_ecpm is absent, and demo lines
     * send no floor.
     */
    @Test
    fun floorInMicros() {
        val adapter = init()
        fun floor(json: String, ecpm: Double = 0.0, demo: Boolean = false) =
            banner(adapter, json, ecpm, demo).layout().targetingOptions.floorPrice
        assertEquals(1500000L, floor("""{"banner_ecpm":1.5}"""))
        assertEquals(2000000L, floor(json, ecpm = 2.0))
        assertEquals(0L, floor(json))
        assertEquals(0L, floor("""{"banner_ecpm":0}""", ecpm = 2.0))
        assertEquals(0L, floor("""{"banner_ecpm":1.5}""", demo = true))
    }

    /**
     * With no ccpaStatus there is no pj option; status 1 and status 2 give the us_privacy strings
     * 1NY- and 1NN-.
     */
    @Test
    fun ccpaAdvancedOption() {
        val adapter = init()
        fun pj() = banner(adapter).layout().targetingOptions.getAdvancedOption("pj")
        assertNull(pj())
        settings.ccpaStatus = 1
        assertEquals("""{"us_privacy":"1NY-"}""", pj())
        settings.ccpaStatus = 2
        assertEquals("""{"us_privacy":"1NN-"}""", pj())
    }
}
