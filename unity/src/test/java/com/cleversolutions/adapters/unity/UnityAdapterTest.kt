/*
 * Checks the Unity Ads adapter, UnityBannerAgent and UnityAdAgent through the inherited host,
 * resetting UnityAds before every test. Privacy choices are expected as strings in the
 * "unityads-metadata" SharedPreferences file, which metaData reads back. Load and show tests idle
 * the main looper and compare host event lines or agent status. Error tests call the SDK listener
 * methods on an agent directly and check the message, code and retry interval that each error maps
 * to.
 */
package com.cleversolutions.adapters.unity

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAds.UnityAdsLoadError
import com.unity3d.ads.UnityAds.UnityAdsShowCompletionState
import com.unity3d.ads.UnityAds.UnityAdsShowError
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class UnityAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.UnityAdapter"
    private val json = """{"GameID":"1234567","banner_PlacementID":"Banner","inter_PlacementID":"Inter","reward_PlacementID":"Reward"}"""

    @Before
    fun resetSdk() = UnityAds.reset()

    /**
     * Opens the private SharedPreferences file that should hold the privacy values; an unwritten
     * key reads as the null default.
     */
    private fun metaData() = activity.application.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE)

    @Test
    fun initWritesPrivacyMetaDataThenInitializes() {
        settings.userConsent = 1
        settings.ccpaStatus = 1
        settings.taggedAudience = 2
        settings.debugMode = true
        val (adapter, _) = initAdapter(adapterClass, json)
        assertEquals("initialized", adapter.status)
        assertEquals("1234567", UnityAds.getGameId())
        assertTrue(UnityAds.getDebugMode())
        val data = metaData()
        assertEquals("true", data.getString("gdpr.consent", null))
        assertEquals("false", data.getString("privacy.consent", null))
        assertEquals("false", data.getString("user.nonbehavioral", null))
        assertEquals("mixed", data.getString("privacy.mode", null))
        assertEquals("CAS", data.getString("mediation.name", null))
    }

    @Test
    fun initLeavesUnknownPrivacyUnsetAndSkipsWhenInitialized() {
        // With the settings as constructed, none of the three privacy keys is written; an unknown
        // choice stays unset rather than stored as false.
        initAdapter(adapterClass, json)
        assertNull(metaData().getString("gdpr.consent", null))
        assertNull(metaData().getString("privacy.consent", null))
        assertNull(metaData().getString("user.nonbehavioral", null))
        // A second adapter finds the SDK initialized and keeps the first game id.
        val (again, _) = initAdapter(adapterClass, """{"GameID":"other"}""")
        assertEquals("initialized", again.status)
        assertEquals("1234567", UnityAds.getGameId())
    }

    @Test
    fun initWithoutGameIdFailsVerification() {
        // Without a GameID the init fails with the empty-id message and the SDK stays
        // uninitialized.
        val (adapter, _) = initAdapter(adapterClass, "{}")
        assertEquals("failed", adapter.status)
        assertEquals("App Id is empty", adapter.error)
        assertFalse(UnityAds.isInitialized())
    }

    @Test
    fun bannerLoadsShowsAndDisposes() {
        val (adapter, info) = initAdapter(adapterClass, json)
        // Loaded at once for the default BANNER size; the view is the SDK's BannerView for the
        // banner placement, 320 wide.
        val banner = load<UnityBannerAgent>(adapter, "banner", info)
        assertEquals("loaded", banner.status)
        val view = banner.view as BannerView
        assertEquals("Banner", view.placementId)
        assertEquals(320, view.size.width)
        banner.show()
        banner.disposeAd()
        idle()
        // Checked after idle, so disposal work posted to the main looper has run: the view is
        // dropped and the BannerView destroyed.
        assertNull(banner.view)
        assertTrue(view.isDestroyed)
    }

    @Test
    fun bannerFailuresDropTheView() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val banner = load<UnityBannerAgent>(adapter, "banner", info)
        // The first failure drops the view. NO_FILL maps to "No Fill" code 3, another code keeps
        // the info's message with code 0, and a null info gives "Unknown error".
        banner.onBannerFailedToLoad(null, BannerErrorInfo("none", BannerErrorCode.NO_FILL))
        assertNull(banner.view)
        assertEquals("No Fill" to 3, banner.error to banner.errorCode)
        banner.onBannerFailedToLoad(null, BannerErrorInfo("broken", BannerErrorCode.WEBVIEW_ERROR))
        assertEquals("broken" to 0, banner.error to banner.errorCode)
        banner.onBannerFailedToLoad(null, null)
        assertEquals("Unknown error" to 0, banner.error to banner.errorCode)
    }

    @Test
    fun mediumRectangleIsNotSupported() {
        val (adapter, info) = initAdapter(adapterClass, json)
        // A medium rectangle is refused when the agent is created, so runCatching holds the
        // UnsupportedOperationException.
        val error = runCatching { MediationHost.createAgent(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE) }
        assertTrue(error.exceptionOrNull() is UnsupportedOperationException)
    }

    @Test
    fun interstitialLoadsAndShows() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<UnityAdAgent>(adapter, "interstitial", info)
        assertEquals("loaded", agent.status)
        agent.show()
        idle()
        // drop(2) skips the two lines left by the load, so only the show sequence is compared.
        assertEquals(
            listOf("shown", "clicked", "completed", "closed"),
            events.filter { it.startsWith("Unity UnityAdAgent") }.map { it.substringAfter(": ") }.drop(2)
        )
    }

    @Test
    fun rewardedCompletesOnlyWhenTheShowCompletes() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<UnityAdAgent>(adapter, "rewarded", info)
        // A skipped rewarded show closes the agent with no completed line; after a fresh
        // beginRequest, a full show does report completed.
        agent.onUnityAdsShowComplete("Reward", UnityAdsShowCompletionState.SKIPPED)
        assertFalse(events.any { it.endsWith(": completed") })
        assertEquals("closed", agent.status)
        agent.beginRequest()
        idle()
        agent.show()
        idle()
        assertTrue(events.any { it.endsWith(": completed") })
    }

    @Test
    fun loadErrorsMapToCodesAndRetryIntervals() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<UnityAdAgent>(adapter, "interstitial", info)
        // Feeds one load error with the SDK text "sdk message" and returns what follows "failed: "
        // in the newest event line.
        fun fail(error: UnityAdsLoadError?): String {
            agent.onUnityAdsFailedToLoad("Inter", error, "sdk message")
            return events.last().substringAfter("failed: ")
        }
        // Retry intervals: 360 s for an invalid argument, 120 s for a failed init, 10 s for a
        // timeout; no fill, internal errors and null get none.
        assertEquals("No Fill (code 3)", fail(UnityAdsLoadError.NO_FILL))
        assertEquals("sdk message (code 6, retry in 360.0 s)", fail(UnityAdsLoadError.INVALID_ARGUMENT))
        assertEquals("Unity not initialized (code 0, retry in 120.0 s)", fail(UnityAdsLoadError.INITIALIZE_FAILED))
        assertEquals("No connection (code 2, retry in 10.0 s)", fail(UnityAdsLoadError.TIMEOUT))
        assertEquals("sdk message (code 0)", fail(UnityAdsLoadError.INTERNAL_ERROR))
        assertEquals("sdk message (code 0)", fail(null))
    }

    @Test
    fun showFailuresAreFiltered() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<UnityAdAgent>(adapter, "interstitial", info)
        // None of the next five calls may add a line: another placement, TIMEOUT, INTERNAL_ERROR,
        // and NOT_READY with the invocation-timeout text or no message are all ignored.
        val before = events.size
        agent.onUnityAdsShowFailure("Other", UnityAdsShowError.NOT_READY, "m")
        agent.onUnityAdsShowFailure("Inter", UnityAdsShowError.TIMEOUT, "m")
        agent.onUnityAdsShowFailure("Inter", UnityAdsShowError.INTERNAL_ERROR, "m")
        agent.onUnityAdsShowFailure("Inter", UnityAdsShowError.NOT_READY, "Show Invocation Timeout")
        agent.onUnityAdsShowFailure("Inter", UnityAdsShowError.NOT_READY, null)
        assertEquals(before, events.size)
        // A failure that passes the filter is reported as the error name, a space, then the SDK
        // message.
        agent.onUnityAdsShowFailure("Inter", UnityAdsShowError.VIDEO_PLAYER_ERROR, "broken")
        assertEquals("Unity UnityAdAgent: show failed: VIDEO_PLAYER_ERROR broken", events.last())
    }
}
