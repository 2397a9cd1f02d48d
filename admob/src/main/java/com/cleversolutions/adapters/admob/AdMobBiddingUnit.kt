/*
 * Estimates an AdMob price by probing, because the loaded agent reports no price of its own. bid
 * creates a fresh agent for the unit type and starts its request; meanwhile AdMobBridge passes bid
 * response strings to processBidPrice, which steps currentPrice and probePrice and says whether to
 * stop because the price fell below the session floor. onLoaded then publishes probePrice as the
 * bid, and on failure the retry delay depends on currentPrice against the floor.
 */
package com.cleversolutions.adapters.admob

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.google.android.gms.ads.AdRequest
import org.json.JSONObject

internal class AdMobBiddingUnit(
    unitType: Int,
    mediationInfo: MediationInfo,
    private val adUnitId: String,
    private val adRequestBuilder: AdRequest.Builder
) : BiddingUnit(unitType, mediationInfo, false) {

    /**
     * Negative means no price has been received yet for the current request.
     */
    private var currentPrice: Double = -1.0
    private var probePrice: Double = .0
    private var floorPrice: Double = .0

    override fun isAdCached(): Boolean =
        super.isAdCached() && agent?.isAdCached == true

    override fun initAgent(): MediationAgent {
        return agent!!
    }

    init {
        // Registers itself so bid responses for its type reach this instance.
        AdMobBridge.registerUnit(this)
    }

    override fun bid(context: Context, roundIndex: Int, settings: AdsSettings, sessionFloor: String) {
        // A floor that is not a number counts as zero.
        floorPrice = sessionFloor.toDoubleOrNull() ?: .0
        currentPrice = -1.0
        probePrice = .0

        // Unit types: 1 banner, 2 interstitial, 4 rewarded
        val agent = when (type) {
            2 -> AdmobInterstitialAgent(adUnitId, adRequestBuilder)
            4 -> AdmobRewardedAgent(adUnitId, adRequestBuilder)
            1 -> AdMobBannerAdapter(adUnitId, adRequestBuilder, true)
            else -> throw NotImplementedError()
        }
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    override fun resetBid() {
        currentPrice = -1.0
        probePrice = .0
        super.resetBid()
    }

    override fun sendWinNotice(priceCPM: Double, listener: BiddingResponseListener) {
        listener.onBidResponse(JSONObject())
    }

    /**
     * Acts only once the bid has expired: the agent is logged, disposed with errors ignored,
     * dropped, and the bid reset; a loss on a bid that has not expired keeps the loaded ad.
     */
    override fun sendLossNotice(reasonCode: Int, winnerPriceCPM: Double) {
        if (isExpired) {
            agent?.let {
                it.log("Ad has Expired")
                try {
                    it.disposeAd()
                } catch (ignored: Throwable) {
                }
                agent = null
            }
            resetBid()
        }
    }

    override fun onLoaded(agent: MediationAgent) {
        // Ignores events from an agent that has since been replaced by a newer bid.
        if (agent != this.agent) return
        setExpiredDelay()
        // With no price seen, a fixed probe of 500 is bid with accuracy 2; otherwise the computed
        // probe price is bid with accuracy 0.
        if (currentPrice < 0.0) {
            agent.warning("Loaded with unknown price")
            probePrice = 500.0
            priceAccuracy = 2
        } else
            priceAccuracy = 0
        setBid(BidResponse(probePrice))
        super.onLoaded(agent)
    }

    override fun onFailedToLoad(agent: MediationAgent) {
        if (agent != this.agent) return
        super.onFailedToLoad(agent)
        val error = BiddingError(204, agent.error, null)
        val price = currentPrice
        // E.g. a floor of 2 and a known price of 1.5 give the shorter 10000 delay, while an
        // unknown price of -1 gives 120000.
        val timeout = if (price > 0.0 && price < floorPrice) {
            // Reported price is lower floor
            10000L
        } else {
            // Reported price unknown or higher floor
            120000L
        }
        onBidRequestFailed(error, timeout)
    }

    /**
     * Returns true only when the resulting price is below floorPrice, meaning the request should
     * stop; every other outcome returns false and the request continues.
     */
    fun processBidPrice(bidResponse: String?): Boolean {
        val agent = agent
        if (agent == null) {
            Log.e("CAS", "Admob Bridge $adUnitId Request processing but Agent are Null")
            return false
        }

        var price = -1.0
        var nextPrice = -1.0
        // Only text starting with a brace, optionally after a byte order mark, is parsed as JSON;
        // anything else leaves price at -1.
        if (bidResponse != null && (bidResponse.startsWith('{')
                || bidResponse.startsWith("\ufeff{"))
        ) {
            try {
                val root = JSONObject(bidResponse)
                price = root.optDouble("cpm", price)
                nextPrice = root.optDouble("next", nextPrice)
            } catch (e: Throwable) {
                agent.warning("Parameter parse failed: $e")
            }
        }

        if (price < 0.0) {
            if (currentPrice < 0.0) {
                agent.log("No price, proceed to the next step.")
                return false
            }
            // Steps both prices down, e.g. current 4, probe 3: step 2, giving current 2 and probe
            // 1. The stepped-down current price is then checked against floorPrice below.
            val step = (currentPrice - probePrice) * 2.0
            currentPrice -= step
            probePrice -= step
            price = currentPrice
        } else {
            // Calculate on new price
            val newProbePrice: Double = when {
                // For the first price, a positive next price makes the probe the midpoint, e.g.
                // cpm 4 and next 2 give probe 3; without it the probe equals the price.
                currentPrice < 0.0 -> {
                    if (!(nextPrice > 0.0)) {
                        agent.log("The first price is set incorrectly.")
                        price
                    } else {
                        nextPrice + (price - nextPrice) * 0.5
                    }
                }
                // For a lower price without next, the probe sits half the drop below it, e.g.
                // current 4 and price 3 give 2.5; if the drop is not smaller than the price, e.g.
                // 10 to 3, the probe is half the price, 1.5.
                price < currentPrice -> {
                    if (!(nextPrice > 0.0)) {
                        val delta = currentPrice - price
                        if (delta < price) {
                            price - delta * 0.5
                        } else {
                            price * 0.5
                        }
                    } else {
                        nextPrice + (price - nextPrice) * 0.5
                    }
                }
                else -> {
                    // A price equal to or above the current one leaves both prices unchanged and
                    // the request continues.
                    agent.warning("Error in pricing configuration after: $currentPrice")
                    return false
                }
            }
            // Save prices and continue request
            probePrice = newProbePrice
            currentPrice = price
        }
        return if (price < floorPrice) {
            agent.log("Price is too low. Stop request", true)
            true
        } else
            false
    }
}
