/*
 * Holds at most one Mintegral bid response for an agent and turns it into a bid token, a price
 * report, or a win or loss notice. requestBidToken returns the held token, or else starts a new
 * bid and returns null. onSuccessed checks the answer and stores it. notifyWin or cancelBid then
 * sends a notice and clears the response, so the next requestBidToken bids again.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context

import com.cleversolutions.ads.mediation.MediationAgent
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

import java.lang.ref.WeakReference

class BidRequester(
    agent: MediationAgent
) : BidListennning {

    /**
     * A weak reference lets the agent be collected while a bid is pending; later callbacks are
     * then dropped.
     */
    private val agentRef = WeakReference(agent)
    private var bidResponse: BidResponsed? = null

    fun requestBidToken(bidParams: CommonBidRequestParams): String? {
        bidResponse?.bidToken?.let { return it }
        val bidManager = BidManager(bidParams)
        bidManager.setBidListener(this)
        bidManager.bid()
        return null
    }

    fun cancelBid(context: Context) {
        // Does nothing when no response is held.
        bidResponse?.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
        bidResponse = null
    }

    fun notifyWin(context: Context) {
        bidResponse?.sendWinNotice(context)
        bidResponse = null
    }

    override fun onFailed(bidFailedInfo: String?) {
        agentRef.get()?.onAdFailedToLoad(bidFailedInfo)
    }

    override fun onSuccessed(response: BidResponsed?) {
        val agent = agentRef.get() ?: return
        if (response == null) {
            agent.onAdFailedToLoad("Loaded with empty response")
            return
        }
        // Only USD bids are kept; any other currency gets a loss notice and a load failure.
        if (response.cur != "USD") {
            response.sendLossNotice(
                agent.contextService.context, BidLossCode.bidPriceNotHighest()
            )
            agent.onAdFailedToLoad("Loaded in wrong currency: ${response.cur}")
            return
        }
        // For example, "0.85" gives 0.85, while text that is not a number gives null and is
        // declined.
        val price = response.price.toDoubleOrNull()
        if (price == null) {
            response.sendLossNotice(
                agent.contextService.context, BidLossCode.bidPriceNotHighest()
            )
            agent.onAdFailedToLoad("Loaded wrong price: ${response.price}")
            return
        }
        bidResponse = response
        // The stored response supplies the token on the next requestBidToken call.
        agent.onAdFetched(price)
    }
}
