/*
 * Checks the MobFox adapter against a fake MobfoxSDK. After a reset, init gives the SDK the
 * application, privacy and targeting values, writes a CCPA preference, and reports success only
 * after a delay. Banner and interstitial agents are then loaded through the host, their SDK
 * objects are read back with getLastBanner and getLastInterstitial, and the ordered lifecycle
 * lines from the events log are compared. Floors and ids are checked by loading agents with
 * hand-built MediationInfo lines.
 */
package com.cleversolutions.adapters.mobfox

import android.app.Activity
import android.location.Location
import android.preference.PreferenceManager
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.core.CoreActivity
import com.mobfox.android.core.MFXStorage
import com.mobfox.android.core.javascriptengine.ControllerEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

class MobFoxAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.mobfox.MobFoxAdapter"
    private val json = """{"banner_id":"Banner","inter_id":"Inter","reward_id":"Reward"}"""

    @Before
    fun resetSdk() {
        MobfoxSDK.reset()
        // Targeting is shared state, so age, gender and location are cleared before every test.
        CAS.targetingOptions.apply { age = 0; gender = 0; location = null }
    }

    /**
     * Initializes and then advances the clock by 3000 ms, which is enough for the delayed success.
     */
    private fun init(json: String = this.json) = initAdapter(adapterClass, json).also { idle(3000) }

    /**
     * Reads the CCPA value the adapter stores under IABUSPrivacy_String in the default shared
     * preferences, or null when it is absent.
     */
    private fun privacyString() = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABUSPrivacy_String", null)

    private fun lines(agent: String) = events.filter { it.startsWith("MobFox $agent: ") }.map { it.substringAfter(": ") }

    @Test
    fun initPassesPrivacyAndTargetingAndSucceedsAfterTheDelay() {
        settings.taggedAudience = 2
        settings.ccpaStatus = 1
        CAS.targetingOptions.apply { age = 25; gender = 2; location = Location("gps").apply { latitude = 1.5; longitude = 2.5 } }
        val (adapter, _) = initAdapter(adapterClass, json)
        assertSame(activity.application, MobfoxSDK.getApplication())
        // taggedAudience 2 gives a COPPA value of false.
        assertEquals(false, MobfoxSDK.getCOPPA())
        assertEquals("25" to "female", MobfoxSDK.getDemoAge() to MobfoxSDK.getDemoGender())
        assertEquals(1.5 to 2.5, MobfoxSDK.getLatitude() to MobfoxSDK.getLongitude())
        // ccpaStatus 1 writes "1NY-" here, and ccpaStatus 2 writes "1NN-" in the CCPA test below.
        assertEquals("1NY-", privacyString())
        // The controller's preference lock is released once the value is written.
        assertFalse(ControllerEngine.isPrefsLocked())
        // At 2999 ms the adapter is still initializing, and one more millisecond completes it.
        idle(2999)
        assertEquals("initializing", adapter.status)
        idle(1)
        assertEquals("initialized", adapter.status)
        // Lifecycle callbacks: other activities pause and resume the SDK, its own do not.
        val other = Robolectric.buildActivity(Activity::class.java).setup().pause()
        assertTrue(MobfoxSDK.isPaused())
        other.resume()
        Robolectric.buildActivity(CoreActivity::class.java).setup().pause()
        assertFalse(MobfoxSDK.isPaused())
    }

    @Test
    fun childrenAreRefusedAndUnknownTargetingIsSkipped() {
        settings.taggedAudience = 1
        val (adapter, _) = initAdapter(adapterClass, json)
        // taggedAudience 1 fails init before the SDK receives the application.
        assertEquals("failed", adapter.status)
        assertEquals("Not allowed to tagged for children apps", adapter.error)
        assertNull(MobfoxSDK.getApplication())
        settings.taggedAudience = 0
        init()
        // With audience 0 and no targeting, none of the COPPA, age, gender or location values
        // reach the SDK.
        assertNull(MobfoxSDK.getCOPPA())
        assertNull(MobfoxSDK.getDemoAge() ?: MobfoxSDK.getDemoGender() ?: MobfoxSDK.getLatitude())
    }

    @Test
    fun ccpaPreferenceIsWrittenOrRemoved() {
        settings.ccpaStatus = 2
        init()
        assertEquals("1NN-", privacyString())
        settings.ccpaStatus = 0
        init()
        // ccpaStatus 0 removes the preference instead of writing one.
        assertNull(privacyString())
        assertFalse(ControllerEngine.isPrefsLocked())
    }

    @Test
    fun bannerBuildsItsContainerOnLoadAndReleasesOnDispose() {
        val (adapter, info) = init()
        val agent = load<MobfoxBannerAgent>(adapter, "banner", info)
        assertEquals("loaded", agent.status)
        val sdkBanner = MobfoxSDK.getLastBanner()
        // The SDK banner gets the configured id, a 320x50 size and a refresh of 0.
        assertEquals(listOf("Banner", 320, 50, 0), listOf(sdkBanner.adId, sdkBanner.width, sdkBanner.height, sdkBanner.refresh))
        // The SDK view is wrapped as the first child of the agent's FrameLayout.
        assertSame(sdkBanner.view, (agent.view as FrameLayout).getChildAt(0))
        agent.show()
        sdkBanner.view.performClick()
        assertEquals(listOf("loading", "loaded", "shown", "clicked"), lines("MobfoxBannerAgent"))
        // The host may dispose from another thread: the release then runs later on the main thread.
        Thread { agent.disposeAd() }.apply { start(); join() }
        idle()
        assertNull(agent.view)
        assertTrue(sdkBanner.isReleased)
    }

    @Test
    fun interstitialLoadsShowsAndReleases() {
        val (adapter, info) = init()
        val agent = load<MobfoxInterstitialAgent>(adapter, "interstitial", info)
        // Interstitials store v_rewarded "0"; the rewarded format uses the same agent class and
        // stores "1".
        assertEquals("0", MFXStorage.sharedInstance(activity).getPrefString("v_rewarded"))
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed"), lines("MobfoxInterstitialAgent"))
        agent.disposeAd()
        assertFalse(agent.isAdCached)
        // disposeAd releases the SDK interstitial and clears the cached state.
        assertTrue(MobfoxSDK.getLastInterstitial().isReleased)
    }

    @Test
    fun rewardedCompletesOnClose() {
        val (adapter, info) = init()
        val agent = load<MobfoxInterstitialAgent>(adapter, "rewarded", info)
        assertEquals("1", MFXStorage.sharedInstance(activity).getPrefString("v_rewarded"))
        assertEquals("Reward", MobfoxSDK.getLastInterstitial().adId)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), lines("MobfoxInterstitialAgent"))
    }

    @Test
    fun idsAndFloors() {
        val (adapter, _) = init()
        // Given floor, sent as is.
        load<MobfoxBannerAgent>(adapter, "banner", MediationInfo("MobFox", "test", """{"banner_id":"B","banner_ecpm":1.5}""", false, 3.0))
        assertEquals(1.5f, MobfoxSDK.getLastBanner().floorPrice)
        // No floor given: the line's eCPM when positive, otherwise none.
        load<MobfoxInterstitialAgent>(adapter, "interstitial", MediationInfo("MobFox", "test", json, false, 2.0))
        assertEquals(2.0f, MobfoxSDK.getLastInterstitial().floorPrice)
        load<MobfoxInterstitialAgent>(adapter, "interstitial", MediationInfo("MobFox", "test", json, false, 0.0))
        assertNull(MobfoxSDK.getLastInterstitial().floorPrice)
        // Demo lines use the test inventory and a zero floor, which sends none.
        load<MobfoxInterstitialAgent>(adapter, "rewarded", MediationInfo("MobFox", "test", "{}", true, 2.0))
        assertEquals("cb70a3dd13bc519b29f78cdf5440c516", MobfoxSDK.getLastInterstitial().adId)
        assertNull(MobfoxSDK.getLastInterstitial().floorPrice)
        // An empty id is refused when the agent is created.
        val error = runCatching { MediationHost.createAgent(adapter, "banner", MediationInfo("MobFox", "test", "{}", false, 0.0), AdSize.BANNER) }
        assertEquals("Empty ID", error.exceptionOrNull()?.message)
    }
}
