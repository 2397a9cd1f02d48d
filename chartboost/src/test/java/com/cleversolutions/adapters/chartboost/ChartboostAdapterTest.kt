/*
 * Checks the Chartboost adapter through HostTest: the consents and logging applied at init, the
 * length checks on the app id and signature, and each format's load, show and event lines.
 * Chartboost.reset runs before every test, since the SDK's start state and consents are read back
 * through static calls. An SDK that has already started keeps its first app id, so a second init
 * only applies the consents again.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Banner
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.GDPR
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationBannerAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ChartboostAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.ChartboostAdapter"
    /**
     * Valid ids have 24 characters for the app id and 40 for the signature. The verify test probes
     * these lengths one character off either way.
     */
    private val appId = "0123456789abcdef01234567"
    private val signature = "0123456789abcdef0123456789abcdef01234567"
    private val json = """{"appId":"$appId","signature":"$signature","banner_Id":"Banner","inter_Id":"Inter","reward_Id":"Reward"}"""

    @Before
    fun resetSdk() = Chartboost.reset()

    /**
     * Reads the stored consent for a standard name ("gdpr", "ccpa" or "coppa"); it is null when
     * the adapter set none.
     */
    private fun consent(standard: String) = Chartboost.getDataUseConsent(activity, standard)?.consent

    private fun agentEvents(agent: String) = events.filter { it.startsWith("Chartboost $agent: ") }.map { it.substringAfter(": ") }

    @Test
    fun initAppliesConsentsThenStarts() {
        // Host values map as follows: userConsent 1 to BEHAVIORAL, ccpaStatus 2 to OPT_IN_SALE,
        // taggedAudience 1 to a COPPA flag of true, and debug mode to LoggingLevel.ALL.
        settings.userConsent = 1
        settings.ccpaStatus = 2
        settings.taggedAudience = 1
        settings.debugMode = true
        val (adapter, _) = initAdapter(adapterClass, json)
        assertEquals("initialized", adapter.status)
        assertEquals(appId, Chartboost.getAppId())
        assertEquals(GDPR.GDPR_CONSENT.BEHAVIORAL, consent("gdpr"))
        assertEquals(CCPA.CCPA_CONSENT.OPT_IN_SALE, consent("ccpa"))
        assertEquals(true, consent("coppa"))
        assertEquals(LoggingLevel.ALL, Chartboost.getLoggingLevel())
    }

    @Test
    fun initLeavesUnknownConsentsUnsetAndSkipsTheStartWhenStarted() {
        initAdapter(adapterClass, json)
        assertNull(consent("gdpr"))
        assertNull(consent("ccpa"))
        assertNull(consent("coppa"))
        // Started already: the consents are applied again, the first app id is kept.
        settings.userConsent = 2
        settings.ccpaStatus = 1
        settings.taggedAudience = 2
        val (again, _) = initAdapter(adapterClass, json.replace(appId, "abcdef0123456789abcdef01"))
        assertEquals("initialized", again.status)
        assertEquals(appId, Chartboost.getAppId())
        assertEquals(GDPR.GDPR_CONSENT.NON_BEHAVIORAL, consent("gdpr"))
        assertEquals(CCPA.CCPA_CONSENT.OPT_OUT_SALE, consent("ccpa"))
        assertEquals(false, consent("coppa"))
    }

    @Test
    fun verifyNeeds24CharacterAppIdAnd40CharacterSignature() {
        // Initializes with only an id and a signature and returns the adapter's error text.
        fun verify(id: String, sign: String) =
            initAdapter(adapterClass, """{"appId":"$id","signature":"$sign"}""").first.error
        assertEquals("App Id is empty", verify("", signature))
        assertEquals("Invalid App Id", verify(appId.drop(1), signature))
        assertEquals("App Signature is empty", verify(appId, ""))
        assertEquals("Invalid App signature Id", verify(appId, signature + "0"))
        // None of the rejected settings reaches the SDK start.
        assertFalse(Chartboost.isSdkStarted())
    }

    @Test
    fun bannerShowsOnTheNextResumeAndClearsItsCacheOnce() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<BannerAgent>(adapter, "banner", info, AdSize.MEDIUM_RECTANGLE)
        val banner = agent.view as Banner
        assertEquals(Banner.BannerSize.MEDIUM, banner.bannerSize)
        assertEquals(listOf("loading", "loaded"), agentEvents("BannerAgent"))
        // Two resumes still give a single "clicked" line after idle, and no "shown" line joins the
        // banner's events.
        agent.resume()
        agent.resume()
        idle()
        assertEquals(listOf("loading", "loaded", "clicked"), agentEvents("BannerAgent"))
        // The host's call reaches the agent: the cache is cleared once per shown banner.
        val host: MediationBannerAgent = agent
        host.impressionComplete()
        assertFalse(banner.isCached)
        banner.cache()
        idle()
        // After the banner is cached again, a second impressionComplete leaves that cache in
        // place.
        host.impressionComplete()
        assertTrue(banner.isCached)
        agent.disposeAd()
        idle()
        assertNull(agent.view)
    }

    @Test
    fun interstitialCachesShowsAndCloses() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<InterstitialAgent>(adapter, "interstitial", info)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "closed"), agentEvents("InterstitialAgent"))
        assertEquals("Inter", agent.creativeIdentifier)
        // The shown interstitial no longer counts as cached.
        assertFalse(agent.isAdCached)
        // An ad that the SDK holds cached already is kept and shown.
        val cached = object : AdAgent(), InterstitialCallback {
            val ad = Interstitial("Inter", this, Mediation("CAS", "1", "9.3.0.0"))
            override fun createAd() = ad
        }
        cached.initialize(info)
        cached.ad.cache()
        idle()
        cached.beginRequest()
        cached.show()
        idle()
        assertEquals("closed", cached.status)
    }

    @Test
    fun rewardedReportsTheRewardAsCompleted() {
        val (adapter, info) = initAdapter(adapterClass, json)
        val agent = load<RewardedAgent>(adapter, "rewarded", info)
        agent.show()
        idle()
        assertEquals(listOf("loading", "loaded", "shown", "clicked", "completed", "closed"), agentEvents("RewardedAgent"))
    }

    @Test
    fun cacheErrorsMapToCodes() {
        // Refused before the SDK starts: an unlisted code gives its name and exception, code 0.
        val (adapter, info) = initAdapter(adapterClass, json.replace(appId, "short"))
        val agent = load<InterstitialAgent>(adapter, "interstitial", info)
        assertEquals("SESSION_NOT_STARTED java.lang.IllegalStateException: Chartboost is not started", agent.error)
        assertEquals(0, agent.errorCode)
        fun fail(code: CacheError.Code): Pair<String?, Int> {
            // A CacheEvent paired with a CacheError goes down the failure path; only the error
            // text and code are read back.
            agent.onAdLoaded(CacheEvent(null, null), CacheError(code, null))
            return agent.error to agent.errorCode
        }
        // Network failure and no internet both map to code 2, no ad found to "No Fill" with 3, and
        // a disabled banner to "Disabled" with 6.
        assertEquals("NETWORK_FAILURE" to 2, fail(CacheError.Code.NETWORK_FAILURE))
        assertEquals("INTERNET_UNAVAILABLE" to 2, fail(CacheError.Code.INTERNET_UNAVAILABLE))
        assertEquals("No Fill" to 3, fail(CacheError.Code.NO_AD_FOUND))
        assertEquals("Disabled" to 6, fail(CacheError.Code.BANNER_DISABLED))
    }
}
