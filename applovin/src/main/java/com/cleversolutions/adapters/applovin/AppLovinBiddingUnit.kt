/*
 * Bids with a MAX ad unit by loading a real ad and reading its price. bid creates the MAX agent
 * for the type, makes it the unit's agent and listens for its load. onLoaded then turns the loaded
 * MaxAd's revenue into an eCPM and picks the demand source from the network name. It attaches a
 * matching connected mediation before setting the bid. Connected mediations are collected earlier
 * through tryConnectingMediation, and the agents pass load errors through handleLoadError.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxErrorCode
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo

/**
 * MAX ad unit of one type. The bid loads the MAX agent of the type; its loaded MaxAd gives the
 * price, the demand source and the connected mediation.
 */
class AppLovinBiddingUnit(
    type: Int,
    data: MediationInfo,
    val unitId: String,
    private val adapter: AppLovinAdapter,
    private val size: AdSize?
) : BiddingUnit(type, data) {

    // The SDK instance exists once the adapter's initMain has run.
    val sdk: AppLovinSdk
        get() = adapter.sdk

    // Store connected MAX mediations
    private val connectedMediations = ArrayList<MediationInfo>(8)
    /**
     * Guards disableBannerRetries so the extra parameter is written only once per unit.
     */
    private var bannerRetriesDisabled = false

    /**
     * Only the max mediation is accepted and kept; onLoaded later picks the kept entry whose net
     * matches the demand source.
     */
    override fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean {
        if (mediation == "max") {
            connectedMediations.add(data)
            return true
        }
        return false
    }

    /**
     * True only when the base unit and its current agent both report a cached ad.
     */
    override fun isAdCached(): Boolean {
        return super.isAdCached() && getAgent()?.isAdCached() == true
    }

    // The agent is created on bid request
    override fun initAgent(): MediationAgent {
        // Valid only after bid has created an agent; before that getAgent() is null and the !!
        // throws.
        return getAgent()!!
    }

    override fun bid(request: BidRequest) {
        // Reset on every bid so that a source from an earlier load does not carry over.
        demandSource = "AppLovin"
        val agent: MediationAgent = when (type) {
            // Type 1 is a banner, sized only when a size was given; type 2 is an interstitial; any
            // other type gets a rewarded agent.
            1 -> AppLovinMaxBannerAgent(this).also { banner -> size?.let { banner.setSize(it) } }
            2 -> AppLovinMaxInterstitialAgent(this)
            else -> AppLovinMaxRewardedAgent(this)
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    /** MAX retries failed banner loads on its own; the host retries instead. Set once per unit. */
    fun disableBannerRetries() {
        if (bannerRetriesDisabled) return
        bannerRetriesDisabled = true
        // The parameter is set on the SDK instance shared through the adapter, so it reaches every
        // banner loaded through that instance.
        sdk.settings.setExtraParameter("disable_auto_retry_ad_formats", "BANNER,LEADER,MREC")
    }

    /** No fill (3), no connection (2); any other error fails with its message and code 0. */
    fun handleLoadError(agent: MediationAgent, error: MaxError?) {
        if (error == null) {
            agent.onAdFailedToLoad("Unknown error", 0)
            return
        }
        when (error.code) {
            MaxErrorCode.NO_FILL -> agent.onAdFailedToLoad(3)
            MaxErrorCode.NO_NETWORK, MaxErrorCode.NETWORK_TIMEOUT -> agent.onAdFailedToLoad(2)
            else -> agent.onAdFailedToLoad(error.message, 0)
        }
    }

    override fun onLoaded(agent: MediationAgent) {
        // Callbacks from an agent replaced by a newer bid are ignored.
        if (getAgent() != agent) return

        val holder = agent as MaxAdHolder
        val ad = holder.maxAd
        if (ad == null) {
            onBidRequestFailed("Loaded but MaxAd is null")
            return
        }
        val name = ad.networkName ?: ""
        // Takes the first listed name found in the network name, ignoring case, so Google AdMob
        // gives AdMob. No match, or a null name, gives AppLovin.
        demandSource = NETWORKS.firstOrNull { name.contains(it, ignoreCase = true) } ?: "AppLovin"

        // Revenue is per impression and is scaled to eCPM. Accuracy 1 marks a known price, 2 an
        // undisclosed one, for which the previous price or 0.001 stands.
        val ecpm: Double
        if (ad.revenue > 0.0) {
            setPriceAccuracy(1)
            // For example, revenue of 0.0025 per impression gives an eCPM of 2.5.
            ecpm = ad.revenue * 1000
        } else {
            setPriceAccuracy(2)
            ecpm = if (lastPrice > 0.0) lastPrice else .001
        }

        // Set to null when no connected mediation has that net.
        holder.setMediationInfo(connectedMediations.firstOrNull { it.net == demandSource })
        // The bid and its expiry are set before super.onLoaded, so the price is already in place
        // when the base class handles the load.
        setBid(BidResponse(ecpm))
        setExpiredDelay()
        super.onLoaded(agent)
    }

    private companion object {
        // Network names of the host that MAX network names contain, such as "Google AdMob".
        val NETWORKS = listOf("AdMob", "Facebook", "Unity", "IronSource", "Vungle", "Mintegral",
            "Pangle", "InMobi", "Chartboost", "Tapjoy")
    }
}
