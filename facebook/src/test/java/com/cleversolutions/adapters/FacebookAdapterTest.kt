/*
 * Checks three things in the Facebook adapter. Its data processing options are read from manifest
 * meta-data when the adapter is constructed, and it sets the mixed audience flag. Its bidding runs
 * through IronSource's unit but is reported under Facebook. AdSettings and IronSource are reset
 * before each test.
 */
package com.cleversolutions.adapters

import android.os.Bundle
import com.cleversolutions.ads.mediation.HostTest
import com.cleversolutions.ads.mediation.MediationHost
import com.facebook.ads.AdSettings
import com.ironsource.mediationsdk.IronSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FacebookAdapterTest : HostTest() {
    private val adapterClass = "com.cleversolutions.adapters.FacebookAdapter"

    @Before
    fun resetSdk() {
        AdSettings.reset()
        IronSource.reset()
    }

    /** Sets the application's manifest meta-data. */
    private fun meta(vararg values: Pair<String, String>) {
        // Replaces the whole meta-data bundle, so keys from earlier calls do not carry over.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!
            .metaData = Bundle().apply { values.forEach { putString(it.first, it.second) } }
    }

    /**
     * Formats the options as "[list] country state", or "none" when no options were set.
     */
    private fun options(): String = AdSettings.getDataProcessingOptions()?.let {
        "${it.toList()} ${AdSettings.getDataProcessingCountry()} ${AdSettings.getDataProcessingState()}"
    } ?: "none"

    @Test
    fun constructionAppliesTheDataProcessingOptionsOfTheManifest() {
        meta("FB_dp" to "LDU_1_1000")
        val (adapter, _) = initAdapter(adapterClass, "{}")
        assertEquals("initialized", adapter.status)
        assertEquals("[LDU] 1 1000", options())
    }

    @Test
    fun dataProcessingOptionsFromEachFormOfTheMetaData() {
        // Construction alone applies the options, so no init runs here.
        fun construct(vararg values: Pair<String, String>): String {
            AdSettings.reset()
            meta(*values)
            MediationHost.createAdapter(adapterClass)
            return options()
        }
        assertEquals("[] 0 0", construct("FB_dp" to ""))
        assertEquals("[LDU] 0 0", construct("FB_dp" to "LDU"))
        // "LDU_x_5" keeps LDU with a country of 0 for the non-number part and state 5. "LDU_1" has
        // no state part and stays one whole option.
        assertEquals("[LDU] 0 5", construct("FB_dp" to "LDU_x_5"))
        assertEquals("[LDU_1] 0 0", construct("FB_dp" to "LDU_1"))
        // FB_dp wins over FB_ccpa. FB_ccpa alone gives no options for "0" and LDU for "1".
        assertEquals("[other] 0 0", construct("FB_dp" to "other", "FB_ccpa" to "0"))
        assertEquals("[] 0 0", construct("FB_ccpa" to "0"))
        assertEquals("[LDU] 0 0", construct("FB_ccpa" to "1"))
        assertEquals("none", construct())
    }

    @Test
    fun initSetsMixedAudienceForChildren() {
        settings.taggedAudience = 1
        val (adapter, _) = initAdapter(adapterClass, "{}")
        // Tagged audience 1 turns on the mixed audience flag, and settings with no rtb ids leave
        // no bidding units.
        assertEquals("Facebook init: success", events.last())
        assertTrue(AdSettings.isMixedAudience())
        assertEquals(emptyMap<Int, Any>(), adapter.biddingUnits)
    }

    @Test
    fun bidsGoThroughIronSourceAndAreReportedUnderFacebook() {
        val json = """{"appId":"12345678","inter_rtb":"P1","mediation":"is"}"""
        val (alone, _) = initAdapter(adapterClass, json)
        // With mediation "is" but no IronSource adapter yet, Facebook gets no bidding units. After
        // IronSource initializes, Facebook's unit is the very same object.
        assertTrue(alone.biddingUnits.isEmpty())
        val (ironSource, _) = initAdapter("com.cleversolutions.adapters.IronSourceAdapter", json)
        val (facebook, _) = initAdapter(adapterClass, json)
        val unit = facebook.biddingUnits[2]!!
        assertSame(ironSource.biddingUnits[2], unit)
        IronSource.serveDemand("facebook", 0.002)
        unit.requestBid(activity, "0")
        idle()
        // Revenue 0.002 per impression becomes a CPM of 2.0, and the demand name "facebook" is
        // reported as "Facebook".
        assertEquals("Facebook" to 2.0, unit.demandSource to unit.cpm)
        unit.loadWinner().show()
        idle()
        assertEquals(listOf("shown", "revenue 0.002 (precision 1)", "clicked", "closed"),
            events.filter { it.startsWith("Facebook InterstitialAgent: ") }.map { it.substringAfter(": ") })
    }
}
