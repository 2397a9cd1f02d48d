/*
 * Runs one adapter outside an app. The run test builds a Robolectric activity and sets up
 * MediationHost with settings read from system properties. It optionally installs manifest
 * meta-data, a local bid server and served demand, then initializes the adapters in order and
 * drives the last one by type. Everything happens on the main looper, so each step is followed by
 * idle or idleUntil before its result is read. The companion main runs the same test through
 * JUnitCore, so the example starts as a plain program and exits with the result.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxLoads
import com.cleversolutions.AEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.CASAppOpen
import com.cleversolutions.ads.LoadAdCallback
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.ironsource.mediationsdk.IronSource
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Plays the mediation host for one adapter under Robolectric: creates the adapter by class name,
 * initializes it with the settings JSON, then creates, loads and shows the agent of the chosen
 * type, printing every event line. Properties: adapter (class name), type (init, banner, mrec,
 * interstitial, rewarded, or bid-banner, bid-interstitial, bid-rewarded for the adapter's bidding
 * unit: bid, win, load and show), settings (the network's JSON), ads (host settings JSON:
 * debugMode, taggedAudience, userConsent, ccpaStatus, demo), floor (the bid floor), meta (the
 * application's manifest meta-data JSON), bidserver (the answer of a bid server on 127.0.0.1),
 * demand (what fills IronSource's bidding loads and MAX loads: {"network": name, "revenue": per impression}).
 * More adapters, comma-separated, are initialized first with the same settings; the last one is
 * driven.
 * AdMob: type appopen (key appopen_AdUnit of the settings), ads key appId, parameter (the server
 * parameter that AdMob's mediation hands AEvent on bid types).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HostExample {

    /**
     * Runs the main-looper tasks due within the next 5 s of looper time; results posted to the
     * main thread appear only after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** Idles until the condition holds, for answers that come from other threads. */
    private fun idleUntil(condition: () -> Boolean) {
        // Runs at most 100 rounds, each an idle plus 100 ms of real sleep. That gives about 10 s
        // of waiting before it returns with the condition still false.
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(100)
        }
    }

    /** A shown banner is resumed, as on screen (some show only then), and its view tree (first children) is printed. */
    private fun resumeBanner(agent: MediationAgent) {
        // Interstitial and rewarded agents, and banners that never loaded, are skipped.
        if (agent !is MediationBannerAgent || agent.status !in setOf("shown", "loaded")) return
        agent.resume()
        val names = mutableListOf<String>()
        var view = agent.view
        while (view != null) {
            names += view.javaClass.simpleName
            // Follows only the first child at each level, stopping at a view that is not a group
            // or has no children. The output reads like "Outer > Inner".
            view = (view as? ViewGroup)?.takeIf { it.childCount > 0 }?.getChildAt(0)
        }
        println("${agent.network} banner view: ${names.joinToString(" > ")}")
    }

    @Test
    fun run() {
        val type = System.getProperty("type", "init")
        // An empty property becomes "{}" so parsing works, and the opt getters give false or 0 for
        // missing keys.
        val ads = JSONObject(System.getProperty("ads", "{}").ifEmpty { "{}" })
        // setup() carries the activity through create, start and resume, so the host gets a live
        // activity.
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
        // The app's manifest meta-data (meta: JSON of keys and values), read through getMetaData.
        val meta = JSONObject(System.getProperty("meta", "").ifEmpty { "{}" })
        // All meta-data values are stored as strings, whatever type the JSON held.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData =
            Bundle().apply { meta.keys().forEach { putString(it, meta.getString(it)) } }
        // A bid server on this machine (bidserver: the OpenRTB answer it gives); it prints each request.
        System.getProperty("bidserver", "").ifEmpty { null }?.let { answer ->
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                println("bid server: POST ${exchange.requestURI.path} ${exchange.requestBody.readBytes().decodeToString()}")
                val body = answer.toByteArray()
                // The length sent is the byte count, which differs from the character count for
                // non-ASCII answers.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            server.start()
            MediationHost.setBiddingEndpoint("http://127.0.0.1:${server.address.port}")
        }
        System.getProperty("demand", "").ifEmpty { null }?.let { JSONObject(it) }?.let {
            val network = it.getString("network")
            // A missing revenue is passed on as null, an undisclosed price. IronSource and MAX get
            // the same demand.
            val revenue = if (it.has("revenue")) it.getDouble("revenue") else null
            IronSource.serveDemand(network, revenue)
            MaxLoads.serveDemand(network, revenue)
        }

        val names = System.getProperty("adapter").split(",")
        // Extra adapters start with the same settings JSON but with no idle of their own. Anything
        // they post to the main looper runs in the idle after the driven adapter starts.
        names.dropLast(1).map { MediationHost.createAdapter(it) }
            .forEach { it.startInit(MediationInfo(it.net, "example", System.getProperty("settings", "{}"), false, 0.0)) }
        val adapter = MediationHost.createAdapter(names.last())
        // Only the driven adapter receives the appId from the ads JSON.
        if (ads.has("appId")) adapter.appID = ads.getString("appId")
        val info = MediationInfo(adapter.net, "example", System.getProperty("settings", "{}"), false, 0.0)
        adapter.startInit(info)
        idle()
        if (type == "init") return
        // Later steps need an initialized adapter; any other status ends the run silently after
        // the init events.
        if (adapter.status != "initialized") return
        // optString yields an empty ad unit when the settings lack appopen_AdUnit.
        if (type == "appopen") return showAppOpen(adapter, activity, info.readSettings().optString("appopen_AdUnit"))

        if (type.startsWith("bid-")) {
            // Flags are 1 for banner, 2 for interstitial and 4 for rewarded. An unknown bid- type
            // gives a null flag, no unit and the message below.
            val flag = mapOf("bid-banner" to 1, "bid-interstitial" to 2, "bid-rewarded" to 4)[type]
            val unit = adapter.biddingUnits[flag] ?: return println("No bidding unit for $type")
            unit.requestBid(activity, System.getProperty("floor", "0"))
            val parameter = System.getProperty("parameter", "")
            // When AdMob's custom event fills, the run ends there and the unit's own bid is not
            // awaited.
            if (parameter.isNotEmpty() && serveCustomEvent(activity, flag!!, parameter)) return
            idleUntil { unit.status != "bidding" }
            // A failed bid, or one still pending after the wait, ends the run; only "bid" goes on
            // to load the winner.
            if (unit.status != "bid") return
            val winner = unit.loadWinner()
            idleUntil { winner.status != "loading" }
            winner.show()
            resumeBanner(winner)
            idle()
            return
        }
        // mrec: the banner in the medium rectangle size.
        val mrec = type == "mrec"
        // Every other type is used as the agent type name with the BANNER size.
        val agent = MediationHost.createAgent(adapter, if (mrec) "banner" else type, info, if (mrec) AdSize.MEDIUM_RECTANGLE else AdSize.BANNER)
        agent.beginRequest()
        idle()
        agent.show()
        resumeBanner(agent)
        idle()
        (agent as? MediationBannerAgent)?.impressionComplete()
        agent.disposeAd()
        idle()
    }

    /** The host's app open ad: a show before the load, the load, then the show. */
    private fun showAppOpen(adapter: MediationAdapter, activity: Activity, adUnit: String) {
        val ad = adapter.initAppOpenAd(adUnit, CASAppOpen("example"))
        val callback = object : AdCallback {
            override fun onShown(ad: AdStatusHandler) = println("${ad.network} app open: shown ${ad.creativeIdentifier}")
            override fun onShowFailed(message: String) = println("${adapter.net} app open: show failed: $message")
            override fun onClosed() = println("${adapter.net} app open: closed")
        }
        // The first show comes before any load, so its callback shows how the ad answers a show
        // with no ad loaded.
        ad.show(activity, callback, false)
        ad.loadAd(activity, false, object : LoadAdCallback {
            override fun onAdLoaded() = println("${adapter.net} app open: loaded")
            override fun onAdFailedToLoad(error: AdError) = println("${adapter.net} app open: failed: ${error.message}")
        })
        idle()
        // The second show runs only when the load left an ad available.
        if (ad.isAdAvailable()) ad.show(activity, callback, false)
        idle()
    }

    /**
     * Plays AdMob's own mediation at its custom event line: hands AEvent the server parameter as
     * the SDK would, prints the answer and shows what AEvent filled. A fill ends AdMob's request
     * there, served through AEvent (which the agent reports as "Price is too low or No Fill").
     */
    private fun serveCustomEvent(activity: Activity, flag: Int, parameter: String): Boolean {
        val event = AEvent()
        val params = Bundle().apply { putString("parameter", parameter) }
        // One rewarded callback prints for every format; the banner and interstitial callbacks
        // below delegate MediationAdCallback to it.
        val sdk = object : MediationRewardedAdCallback {
            override fun onAdOpened() = println("AdMob AEvent: opened")
            override fun onVideoStart() = println("AdMob AEvent: video start")
            override fun reportAdImpression() = println("AdMob AEvent: impression")
            override fun onAdClosed() = println("AdMob AEvent: closed")
        }
        var filled = false
        // Builds a load callback for each format. On success it marks the fill and hands AEvent
        // back the format's callback object; on failure it prints AdMob's error message.
        fun <A, C> load(callback: C) = object : MediationAdLoadCallback<A, C> {
            override fun onSuccess(ad: A): C = callback.also { filled = true; println("AdMob AEvent: filled") }
            override fun onFailure(error: com.google.android.gms.ads.AdError) = println("AdMob AEvent: no fill: ${error.message}")
        }
        when (flag) {
            1 -> event.loadBannerAd(MediationBannerAdConfiguration(activity, params), load(object : MediationBannerAdCallback, MediationAdCallback by sdk {}))
            2 -> event.loadInterstitialAd(MediationInterstitialAdConfiguration(activity, params), load(object : MediationInterstitialAdCallback, MediationAdCallback by sdk {}))
            else -> event.loadRewardedAd(MediationRewardedAdConfiguration(activity, params), load(sdk))
        }
        // Banners are not shown through showAd; interstitial and rewarded fills are shown at once.
        if (filled && flag != 1) event.showAd(activity)
        return filled
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Exits with 0 only when the test passed, after printing each failure's stack trace.
            val result = JUnitCore.runClasses(HostExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
