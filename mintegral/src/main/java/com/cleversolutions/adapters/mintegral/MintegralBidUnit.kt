/*
 * Runs a Mintegral bid through BidManager and turns the result into a CAS bid. bid() clears the
 * shared MBridgeIds token, builds a banner or plain request with the floor, and registers this
 * unit as the listener. onSuccessed and onFailed post the outcome to CASHandler, where
 * handleBidResponse checks the price and token, stores the response and starts expiry. initAgent
 * later copies the stored token into mbIds and builds the agent for the ad type. Win and loss
 * notices go back to Mintegral through the stored response and application context.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBridgeIds
import org.json.JSONObject

class MintegralBidUnit(
    unitType: Int,
    info: MediationInfo,
    private val mbIds: MBridgeIds,
    private val bannerSize: BannerSize?
) :
    BiddingUnit(unitType, info), BidListennning {

    private var bidResponse: BidResponsed? = null
    private var appContext: Context? = null
    private var winPending = false

    /**
     * Both listener callbacks funnel through here, so results are handled inside CASHandler.post
     * rather than inside the Mintegral callback.
     */
    private fun postResult(response: BidResponsed?, message: String?) {
        CASHandler.post {
            handleBidResponse(response, message)
        }
    }

    private fun handleBidResponse(response: BidResponsed?, message: String?) {
        if (response == null) {
            onBidRequestFailed(MintegralErrorMapper.toBiddingError(message))
        } else {
            // The price arrives as a string: "1.25" becomes 1.25, while "" or "abc" gives null,
            // and the bid is rejected with a loss notice.
            val price = response.price.toDoubleOrNull()
            if (price == null) {
                response.sendLossNotice(appContext, BidLossCode.bidPriceNotHighest())
                onBidRequestFailed(BiddingError(0, "Price is empty or not Double: ${response.price}"))
            } else {
                val adMarkup = response.bidToken
                if (adMarkup == null) {
                    response.sendLossNotice(appContext, BidLossCode.bidPriceNotHighest())
                    onBidRequestFailed(BiddingError(0, "AdMarkup is empty with price: $price"))
                } else {
                    // The token is written into the shared mbIds, which the created agent
                    // receives.
                    mbIds.bidToken = adMarkup
                    setBid(BidResponse(
                        null,
                        "",
                        response.bidId,
                        response.cur,
                        price,
                        adMarkup
                    ))
                    // The stored response makes isAdCached true and is read later by initAgent and
                    // by the win and loss notices.
                    bidResponse = response
                    setExpiredDelay()
                    onRequestSuccess()
                }
            }
        }
    }

    /**
     * Both the base state and a stored response are needed, so a reset bid never counts as cached.
     */
    override fun isAdCached(): Boolean {
        return super.isAdCached() && bidResponse != null
    }

    override fun bid(request: BidRequest) {
        // Clearing it first stops a token from an earlier bid from remaining in mbIds while the
        // new request is pending.
        mbIds.bidToken = ""
        // This allows one win notice per bid() call.
        winPending = true
        appContext = request.context.applicationContext
        // A floor of 0.0 or below is sent as null.
        val floor =
            if (request.floor > 0.0) request.floorStr
            else null
        // A non-null bannerSize selects a banner request that carries its width and height.
        val bidManager = if (bannerSize != null) {
            BidManager(
                BannerBidRequestParams(
                    mbIds.placementId,
                    mbIds.unitId,
                    floor,
                    bannerSize.width,
                    bannerSize.height
                )
            )
        } else {
            BidManager(mbIds.placementId, mbIds.unitId, floor)
        }
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    override fun initAgent(): MediationAgent {
        // The !! throws if no response is stored, so this must run only after a successful bid.
        mbIds.bidToken = bidResponse!!.bidToken
        return when (type) {
            4 -> MintegralRewardedAgent(mbIds)
            2 -> MintegralInterstitialAgent(mbIds)
            // Banner type 1 needs bannerSize; here !! throws when it is null.
            1 -> MintegralBannerAgent(mbIds, bannerSize!!)
            else -> throw NotImplementedError()
        }
    }

    override fun resetBid() {
        super.resetBid()
        bidResponse = null
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // The first call after bid() sends the win notice; any later call returns only a warning.
        if (winPending) {
            winPending = false
            val bid = bidResponse
            if (bid != null) {
                bid.sendWinNotice(appContext)
                listener.onBidResponse(JSONObject())
            } else {
                listener.onBidRequestFailed(BiddingError("Bid is null"))
            }
        } else {
            listener.onBidResponse(JSONObject().put("warning", "Win notice already send"))
        }
    }

    override fun sendLossNotice(notice: AuctionNotice) {
        // When isExpired is false, the notice is ignored and the bid is kept.
        if (isExpired) {
            // Reason 2 is reported to Mintegral as a timeout, anything else as an outbid
            val code = when (notice.reason) {
                2 -> BidLossCode.bidTimeOut()
                else -> BidLossCode.bidPriceNotHighest()
            }
            bidResponse?.sendLossNotice(appContext, code)
            resetBid()
        }
    }

    override fun onSuccessed(response: BidResponsed?) {
        // A success callback with a null response is treated as a failure with this message.
        postResult(response, "Loaded empty bid")
    }

    override fun onFailed(message: String?) {
        postResult(null, message)
    }
}
