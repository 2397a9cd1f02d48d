/*
 * Runs one Mintegral bid for a placement and unit and turns the result into a mediation bid. bid
 * starts a BidManager request, and its result arrives in onSuccessed or onFailed. A valid response
 * is stored with a 40-minute expiry, and its token becomes the ad markup. initAgent uses that
 * markup to build the banner, interstitial or rewarded agent, and the stored response is used for
 * win and loss notices. resetBid clears the response and expiry together.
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
import java.util.concurrent.TimeUnit

class MintegralBiddingUnit(
    adType: Int,
    data: MediationInfo,
    placementId: String,
    unitId: Int,
    adSize: AdSize?
) : BiddingUnit(adType, data, false), BidListennning {

    private val params: CommonBidRequestParams
    private var context: Context? = null
    private var response: BidResponsed? = null
    private var expireTime = 0L

    /**
     * Banners must have a size, and the size is carried inside BannerBidRequestParams, where
     * MintegralBannerAgent later reads its width and height.
     */
    init {
        // 1 is the banner type
        params = if (adType == 1) {
            if (adSize == null) throw Error("Banner have no Ad Size")
            BannerBidRequestParams(placementId, unitId.toString(),
                adSize.width, adSize.height)
        } else {
            CommonBidRequestParams(placementId, unitId.toString())
        }
    }

    override fun isAdCached(): Boolean {
        // Stays false until onSuccessed has stored a response, and again after resetBid.
        return super.isAdCached() && response != null
    }

    override fun bid(context: Context, type: Int, adSettings: AdsSettings) {
        // The application context is kept for the win and loss notices sent later.
        this.context = context.applicationContext
        // A new BidManager is made for every bid call.
        val bidManager = BidManager(params)
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    override fun initAgent(): MediationAgent {
        // adMarkup comes from setBid in onSuccessed; calling this before a successful bid throws.
        val bidToken = adMarkup!!
        return when (type) {
            // Banner
            1 -> {
                // This cast relies on init having built BannerBidRequestParams for ad type 1.
                MintegralBannerAgent(params as BannerBidRequestParams, bidToken)
            }
            // Interstitial
            2 -> {
                MintegralInterstitialAgent(params, bidToken)
            }
            // Rewarded
            4 -> {
                MintegralRewardedAgent(params, bidToken)
            }
            else -> throw Error("Not supported type $type")
        }
    }

    override fun resetBid() {
        super.resetBid()
        response = null
        expireTime = 0L
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // A local copy lets the null check smart-cast the field.
        val response = response
        if (response != null) {
            response.sendWinNotice(context)
            // An empty JSON object is reported as the win response.
            listener.onBidResponse(JSONObject())
        } else {
            listener.onBidError(BiddingError("Bid is null"))
        }
    }

    override fun sendLossNotice(reason: Int, price: Double) {
        // Acts only when a bid is stored and more than 40 minutes have passed since it arrived,
        // e.g. a bid at time T acts only after T + 2,400,000 ms; earlier calls leave the bid
        // untouched.
        if (expireTime > 0 && System.currentTimeMillis() > expireTime) {
            // Reason 2 is a timeout
            val lossCode = if (reason == 2) {
                BidLossCode.bidTimeOut()
            } else {
                BidLossCode.bidPriceNotHighest()
            }
            response?.sendLossNotice(context, lossCode)
            resetBid()
        }
    }

    override fun onSuccessed(adResult: BidResponsed?) {
        if (adResult == null) {
            onBidRequestFailed(BiddingError(200, "Loaded empty bid", null), null, -1L)
            return
        }
        // The price is a string: "1.25" parses to 1.25, while an empty or non-numeric string gives
        // null.
        val price = adResult.price.toDoubleOrNull()
        if (price == null) {
            // Bid rejected
            adResult.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed(BiddingError(200, "Price is empty or not Double: ${adResult.price}", null), null, -1L)
            return
        }
        val adMarkup = adResult.bidToken
        if (adMarkup == null) {
            // Bid rejected
            adResult.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
            onBidRequestFailed(BiddingError(200, "AdMarkup is empty with price: $price", null), null, -1L)
            return
        }
        // The bid token is passed as the ad markup that initAgent later reads.
        setBid(BidResponse(JSONObject(), "", adResult.bidId, adResult.cur, price, adMarkup))
        response = adResult
        expireTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(40)
        // Success is reported only after the response and expiry are stored, so isAdCached is
        // already true when it is handled.
        onRequestSuccess()
    }

    override fun onFailed(msg: String?) {
        // A null SDK message is reported as an empty string.
        onBidRequestFailed(msg ?: "")
    }
}
