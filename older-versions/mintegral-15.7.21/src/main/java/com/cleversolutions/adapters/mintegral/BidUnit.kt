/*
 * Runs one Mintegral bid for one ad type and turns a won bid into an agent that loads the ad. The
 * constructor fixes the request parameters, and bid sends them through a BidManager with this
 * object as listener. onSuccessed or onFailed then report the outcome to the mediation base class.
 * The stored BidResponsed and the application context are later used by sendWinNotice and
 * sendLossNotice, and initAgent hands the same request parameters to the matching agent.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import org.json.JSONObject

class BidUnit(
    adType: Int,
    data: MediationInfo,
    placementId: String,
    unitId: Int,
    size: AdSize?
) : BiddingUnit(adType, data, false), BidListennning {

    /**
     * Built once in init: type 1 gets banner parameters carrying the size and fails with an Error
     * if the size is null, while every other type gets common parameters.
     */
    private val requestParams: CommonBidRequestParams
    /**
     * Application context kept from bid for win and loss notices; null until bid is first called.
     */
    private var context: Context? = null
    private var response: BidResponsed? = null
    /**
     * True from bid until the first sendWinNotice, so a second win notice for the same bid falls
     * through to the error.
     */
    private var bidPending = false

    init {
        requestParams = if (adType == 1) {
            if (size == null)
                throw Error("Banner have no Ad Size")
            BannerBidRequestParams(placementId, unitId.toString(), size.width, size.height)
        } else {
            CommonBidRequestParams(placementId, unitId.toString())
        }
    }

    override fun isAdCached(): Boolean {
        return super.isAdCached() && response != null
    }

    override fun bid(context: Context, timeout: Int, adSettings: AdsSettings, floor: String) {
        this.context = context.applicationContext
        bidPending = true
        // Exact string compare: "0.0" clears the floor, while "1.25" or even "0" is passed on
        // unchanged.
        if (floor == "0.0")
            requestParams.setmFloorPrice(null)
        else requestParams.setmFloorPrice(floor)
        val manager = BidManager(requestParams)
        manager.setBidListener(this)
        manager.bid()
    }

    override fun initAgent(): MediationAgent {
        // The !! throws if no markup was set. The banner cast holds because init built
        // BannerBidRequestParams for type 1.
        val bidToken = adMarkup!!
        return when (type) {
            1 -> BannerAgent(requestParams as BannerBidRequestParams, bidToken)
            2 -> InterstitialVideoAgent(requestParams, bidToken)
            4 -> RewardVideoAgent(requestParams, bidToken)
            else -> throw Error("Not supported type $type")
        }
    }

    override fun resetBid() {
        super.resetBid()
        response = null
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        if (bidPending) {
            bidPending = false
            val response = response
            if (response != null) {
                response.sendWinNotice(context)
                listener.onBidResponse(JSONObject())
                return
            }
        }
        listener.onBidError(BiddingError("Bid is null"))
    }

    override fun sendLossNotice(reason: Int, price: Double) {
        // Loss notices are forwarded only once the bid has expired; otherwise the call does
        // nothing and the response is kept.
        if (isExpired) {
            // Reason 2 is a timeout, anything else is treated as outbid
            val lossCode = if (reason == 2) BidLossCode.bidTimeOut() else BidLossCode.bidPriceNotHighest()
            response?.sendLossNotice(context, lossCode)
            resetBid()
        }
    }

    override fun onSuccessed(response: BidResponsed?) {
        if (response == null) {
            onBidRequestFailed(BiddingError(204, "Loaded empty bid", null), null, -1L)
            return
        }
        // For example "1.5" becomes 1.5, while "" or "abc" gives null, so Mintegral is told the
        // bid lost and the request fails with 406.
        val price = response.price.toDoubleOrNull()
        if (price == null) {
            response.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed(BiddingError(406, "Price is empty or not Double: " + response.price, null), null, -1L)
            return
        }
        val bidToken = response.bidToken
        if (bidToken == null) {
            response.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed(BiddingError(406, "AdMarkup is empty with price: $price", null), null, -1L)
            return
        }

        setBid(BidResponse(JSONObject(), "", response.bidId, response.cur, price, bidToken))
        // Stored before onRequestSuccess so isAdCached already sees the response when the base
        // class reacts.
        this.response = response
        setExpiredDelay()
        onRequestSuccess()
    }

    override fun onFailed(msg: String?) {
        onBidRequestFailed(BiddingError(204, msg ?: "", null), null, -1L)
    }
}
