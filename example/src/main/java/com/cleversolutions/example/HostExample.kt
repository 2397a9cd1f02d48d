package com.cleversolutions.example

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Plays the mediation host for one adapter under Robolectric: creates the adapter by class name,
 * initializes it with the settings JSON, then creates, loads and shows the agent of the chosen
 * type, printing every event line. Properties: adapter (class name), type (init, banner,
 * interstitial, rewarded, or bid-banner, bid-interstitial, bid-rewarded for the adapter's bidding
 * unit: bid, win, load and show), settings (the network's JSON), ads (host settings JSON:
 * debugMode, taggedAudience, userConsent, ccpaStatus, demo), floor (the bid floor).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HostExample {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** Idles until the condition holds, for answers that come from other threads. */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun run() {
        val type = System.getProperty("type", "init")
        val ads = JSONObject(System.getProperty("ads", "{}").ifEmpty { "{}" })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = ContextService(activity.application).apply { setActivity(activity) }
        val settings = AdsSettings().apply {
            debugMode = ads.optBoolean("debugMode")
            taggedAudience = ads.optInt("taggedAudience")
            userConsent = ads.optInt("userConsent")
            ccpaStatus = ads.optInt("ccpaStatus")
        }
        MediationHost.setup(service, settings) { println(it) }
        MediationHost.setDemoAdMode(ads.optBoolean("demo"))

        val adapter = MediationHost.createAdapter(System.getProperty("adapter"))
        val info = MediationInfo(adapter.net, "example", System.getProperty("settings", "{}"), false, 0.0)
        adapter.startInit(info)
        idle()
        if (type == "init") return
        if (adapter.status != "initialized") return

        if (type.startsWith("bid-")) {
            val flag = mapOf("bid-banner" to 1, "bid-interstitial" to 2, "bid-rewarded" to 4)[type]
            val unit = adapter.biddingUnits[flag] ?: return println("No bidding unit for $type")
            unit.requestBid(activity, System.getProperty("floor", "0"))
            idleUntil { unit.status != "bidding" }
            if (unit.status != "bid") return
            val winner = unit.loadWinner()
            idleUntil { winner.status != "loading" }
            winner.show()
            idle()
            return
        }
        val agent = MediationHost.createAgent(adapter, type, info, AdSize.BANNER)
        agent.beginRequest()
        idle()
        agent.show()
        // The host's banner view resumes the banner it shows.
        (agent as? MediationBannerAgent)?.resume()
        idle()
        agent.disposeAd()
        idle()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(HostExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
