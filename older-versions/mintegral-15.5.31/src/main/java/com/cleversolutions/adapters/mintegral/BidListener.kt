/*
 * Keeps one bid per agent. fetchBidToken either returns the stored token or starts a new Mintegral
 * bid. The bid callbacks check the response before storing it and passing its price to the agent.
 * notifyWin and notifyLoss send the outcome for the stored response and then clear it, which makes
 * the next fetch bid again.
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

class BidListener(agent: MediationAgent) : BidListennning {

    /**
     * Weak reference, so callbacks that arrive after the agent is gone are dropped.
     */
    private val agentRef = WeakReference(agent)
    private var bidResponse: BidResponsed? = null

    /**
     * Returns null after starting a bid. The token comes back only on a later call, once
     * onSuccessed has stored a response.
     */
    fun fetchBidToken(bidParams: CommonBidRequestParams): String? {
        bidResponse?.bidToken?.let { return it }
        BidManager(bidParams).apply {
            setBidListener(this@BidListener)
            bid()
        }
        return null
    }

    fun notifyLoss(context: Context) {
        // Does nothing when no response is stored.
        bidResponse?.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
        bidResponse = null
    }

    fun notifyWin(context: Context) {
        bidResponse?.sendWinNotice(context)
        bidResponse = null
    }

    override fun onFailed(reason: String?) {
        val agent = agentRef.get() ?: return
        agent.onAdFailedToLoad(reason)
    }

    override fun onSuccessed(response: BidResponsed?) {
        val agent = agentRef.get() ?: return
        response ?: run {
            agent.onAdFailedToLoad("Loaded with empty response")
            return
        }
        // Responses in any other currency are reported lost and never stored.
        if (response.cur != "USD") {
            response.sendLossNotice(agent.contextService.context, BidLossCode.bidPriceNotHighest())
            agent.onAdFailedToLoad("Loaded in wrong currency: ${response.cur}")
            return
        }
        // For example, "0.85" becomes 0.85, is stored and is passed to onAdFetched. A price that
        // cannot be parsed is reported lost instead.
        val price = response.price.toDoubleOrNull()
        if (price != null) {
            bidResponse = response
            agent.onAdFetched(price)
        } else {
            response.sendLossNotice(agent.contextService.context, BidLossCode.bidPriceNotHighest())
            agent.onAdFailedToLoad("Loaded wrong price: ${response.price}")
        }
    }
}
