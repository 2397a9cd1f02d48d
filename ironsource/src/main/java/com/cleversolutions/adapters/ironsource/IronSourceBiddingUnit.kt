/*
 * Runs one bidding auction entry for a single format through the IronSource SDK. bid creates the
 * agent for the type and loads it, with the unit listening to that load. onLoaded reads the
 * agent's AdInfo, maps the network name to a demand source, derives an eCPM and attaches any
 * connected mediation entry for that source. It then records the bid and expiry before passing the
 * load on.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import java.util.Locale

class IronSourceBiddingUnit(type: Int, data: MediationInfo) : BiddingUnit(type, data) {
    init {
        demandSource = "IronSource"
    }

    // Store connected IronSource mediations
    private val connectedMediations = ArrayList<MediationInfo>(8)

    override fun tryConnectingMediation(mediation: String, data: MediationInfo): Boolean {
        if (mediation == "is") {
            connectedMediations.add(data)
            return true
        }
        return false
    }

    override fun isAdCached(): Boolean {
        // Counts as cached only when both the base unit and the current agent say so; with no
        // agent the answer is false.
        return super.isAdCached() && getAgent()?.isAdCached() == true
    }

    // The agent is created on bid request
    override fun initAgent(): MediationAgent {
        // Relies on bid having already created and attached the agent.
        return getAgent()!!
    }

    override fun bid(request: BidRequest) {
        // Reset before each bid because onLoaded replaces it with the winning network.
        demandSource = "IronSource"
        // Type codes follow the adapter's format bits: 1 banner, 2 interstitial, 4 rewarded.
        val agent: MediationAgent = when (type) {
            1 -> IronSourceBiddingBannerAgent()
            2 -> InterstitialAgent()
            4 -> RewardedVideoAgent()
            else -> TODO()
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    override fun onLoaded(agent: MediationAgent) {
        // Loads from any agent other than the current one are ignored.
        if (this.getAgent() != agent) return

        // Check AdInfo
        val adInfo = (agent as? AdInfoHolder)?.adInfo
        if (adInfo == null) {
            onBidRequestFailed("Loaded but ad info is null")
            return
        }

        // Lowercasing with a fixed locale keeps matching stable; names not in the table fall back
        // to "IronSource".
        val rawNet = adInfo.adNetwork.lowercase(Locale.ENGLISH)
        agent.log("Loaded raw network name: $rawNet")

        // Detect network name
        demandSource = when (rawNet) {
            "inmobi" -> "InMobi"
            "meta" -> "Facebook"
            "pangle" -> "Pangle"
            "mintegral" -> "Mintegral"
            "unityads" -> "Unity"
            "mytarget" -> "myTarget"
            "admob" -> "AdMob"
            "vungle" -> "Vungle"
            "tapjoy" -> "Tapjoy"
            "adcolony" -> "AdColony"
            "ironsource" -> "IronSource"
            "facebook" -> "Facebook"
            else -> "IronSource"
        }

        // Get ECPM
        val ecpm: Double
        val price = adInfo.revenue
        // Revenue is taken as the value of one impression, so 0.0025 becomes an eCPM of 2.5,
        // marked with accuracy 1.
        if (price != null && price > .0) {
            setPriceAccuracy(1)
            ecpm = price * 1000
        } else {
            agent.warning(
                "Loaded with unknown price from " + demandSource
                        + " with encrypted CPM " + adInfo.encryptedCPM
            )
            // With no usable revenue the price is marked with accuracy 2 and estimated: matching
            // network names use the known eCPM for "Facebook", others reuse lastPrice if above
            // zero, or else 0.001.
            setPriceAccuracy(2)
            // Use Facebook ECPM if loaded with Facebook
            ecpm = if (demandSource == "Facebook"
                || rawNet.contains("facebook", ignoreCase = true)
                || rawNet.contains("audience", ignoreCase = true)
            ) {
                findNetworkECPM("Facebook", type)
            } else {
                if (lastPrice > .0) lastPrice else .001
            }
        }

        // Check is IronSource connected to network Mediation
        (agent as AdInfoHolder).mediationInfo = connectedMediations.firstOrNull {
            it.net == demandSource
        }

        // Apply auction completed
        setBid(BidResponse(ecpm))
        // The bid and its expiry are recorded before the base onLoaded runs.
        setExpiredDelay()
        super.onLoaded(agent)
    }
}
