package com.cleversolutions.ads.mediation

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The tests' host: a fresh activity and host session per test, with every event line kept. */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    val events = mutableListOf<String>()
    val settings = AdsSettings()
    lateinit var activity: Activity

    @Before
    fun setUpHost() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = ContextService(activity.application)
        service.setActivity(activity)
        MediationHost.setup(service, settings) { events.add(it) }
    }

    /** Runs the main looper's due tasks, after advancing its clock by the milliseconds. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun initAdapter(className: String, json: String): Pair<MediationAdapter, MediationInfo> {
        val adapter = MediationHost.createAdapter(className)
        val info = MediationInfo(adapter.net, "test", json, false, 0.0)
        adapter.startInit(info)
        idle()
        return adapter to info
    }

    fun <T : MediationAgent> load(adapter: MediationAdapter, type: String, info: MediationInfo, size: AdSize = AdSize.BANNER): T {
        @Suppress("UNCHECKED_CAST")
        val agent = MediationHost.createAgent(adapter, type, info, size) as T
        agent.beginRequest()
        idle()
        return agent
    }
}
