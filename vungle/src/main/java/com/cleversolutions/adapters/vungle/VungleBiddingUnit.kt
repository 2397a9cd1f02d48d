/*
 * Builds a JSON bid request for one Vungle placement, posts it, and turns a successful bid into an
 * ad agent. bid() checks the network and the bid token, stores a fresh auction id, and writes the
 * request with JSONStringer before handing it to processPOSTRequest. The reply comes back through
 * onBidResponse, which applies it with updateBid. initAgent reads adMarkup with a non-null
 * assertion, so it throws if no markup has been set.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.adapters.VungleAdapter
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.vungle.warren.Vungle
import java.util.UUID
import org.json.JSONObject
import org.json.JSONStringer

internal class VungleBiddingUnit(
    type: Int,
    info: MediationInfo,
    private val placementId: String,
    private val adapter: VungleAdapter
) : BiddingUnit(type, info) {

    /**
     * Type 1 gets a BannerAgent, types 2 and 4 get a FullscreenAgent, and any other type throws
     * NotImplementedError.
     */
    override fun initAgent(): MediationAgent {
        val adMarkup = adMarkup!!
        return when (type) {
            1 -> BannerAgent(placementId, adMarkup)
            2, 4 ->
                FullscreenAgent(placementId, adMarkup)
            else -> throw NotImplementedError()
        }
    }

    override fun bid(request: BidRequest) {
        // With no connection the bid fails with code 2 and no token is requested.
        if (!CASHandler.isNetworkConnected()) {
            onBidRequestFailed(
                BiddingError(2, "Not connection")
            )
            return
        }
        val bidToken = Vungle.getAvailableBidTokens(request.context, placementId, 0)
        if (bidToken.isNullOrEmpty()) {
            onBidRequestFailed("Bid token is empty")
            return
        }
        // A token that is present but shorter than 10 characters is rejected, so a 9-character
        // token fails with "Bid token is invalid".
        if (bidToken.length < 10) {
            onBidRequestFailed("Bid token is invalid")
            return
        }

        // The same UUID serves as the request id, the impression id and the stored auctionId.
        val auctionId = UUID.randomUUID().toString()
        this.auctionId = auctionId

        // Every object and array opened below must be closed in matching order, because
        // JSONStringer tracks nesting.
        val json = JSONStringer().`object`()
        json.key("id").value(auctionId)
        json.key("imp").array().`object`()
        json.key("id").value(auctionId)
        json.key("tagid").value(placementId)
        json.key("displaymanager").value("Vungle")
        json.key("displaymanagerver").value(adapter.requiredVersion)

        // Fields supplied by the request go inside the impression object, next to tagid and before
        // ext.
        request.appendImpInfo(json)

        json.key("ext").`object`()
        json.key("vungle").`object`()
        json.key("bid_token").value(bidToken)
        json.endObject().endObject()

        val displaySize = request.context.resources.displayMetrics
        // Type 1 writes a banner object sized to the full display, with its own nested ext and the
        // btype and battr arrays.
        if (type == 1) {
            json.key("instl").value(1L)
            json.key("banner").`object`()
            json.key("w").value(displaySize.widthPixels)
            json.key("h").value(displaySize.heightPixels)
            json.key("pos").value(7L)
            json.key("topframe").value(1L)
            json.key("ext").`object`()
            json.key("placementtype").value("interstitial")
            json.key("playableonly").value(false)
            json.key("allowscustomclosebutton").value(false)
            json.endObject()
            json.key("btype").array().value(4L).endArray()
            json.key("battr")
                .array()
                .value(1L)
                .value(2L)
                .endArray()
                .endObject()
        } else {
            // Other types get a skippable mp4 video object, with durations from 0 to 60 and
            // bitrates from 250 to 9999.
            json.key("video").`object`()
            json.key("w").value(displaySize.widthPixels)
            json.key("h").value(displaySize.heightPixels)
            json.key("mimes").array().value("video/mp4").endArray()
            json.key("protocols").array().value(2L).value(5L).endArray()
            json.key("skip").value(1L)
            json.key("skipmin").value(6L)
            json.key("skipafter").value(5L)
            json.key("minduration").value(0L)
            json.key("maxduration").value(60L)
            json.key("linearity").value(1L)
            json.key("minbitrate").value(250L)
            json.key("maxbitrate").value(9999L)
            json.key("boxingallowed").value(1L)
            json.key("playbackmethod").array()
                .value(1L).value(2L).value(3L).value(4L).endArray()
            json.key("delivery").array()
                .value(2L).endArray()
            json.key("pos").value(7L)
                .endObject()
        }
        // This closes the impression object and the imp array; the banner or video object was
        // already closed by its own chain.
        json.endObject().endArray()

        json.key("app").`object`()
        json.key("id").value(adapter.appID)
        json.key("publisher").`object`()
        json.key("id").value(adapter.publisherId)
        json.endObject()
        request.appendAppInfo(json)
        json.endObject()

        json.key("device").`object`()
        request.appendDeviceInfo(json)
        json.endObject()

        json.key("regs").`object`()
        request.appendRegsInfo(json)
        json.endObject()

        json.key("user").`object`()
        request.appendUserInfo(json)
        json.endObject()

        // The request's body fields are added after "at", and the root object is closed last.
        json.key("at").value(1L)
        request.appendBodyInfo(json)
        json.endObject()

        // The endpoint id is appended to a fixed path, so the URL differs for each adapter
        // configuration.
        val url = "https://rtb.ads.vungle.com/bid/t/" + adapter.endPointId
        val body = json.toString()
        processPOSTRequest(url, body)
    }

    override fun onBidResponse(response: JSONObject) {
        updateBid(response)
        // If updateBid leaves bid null, the failure uses code 3 and a message built from "nbr",
        // which optInt reads as 0 when it is absent.
        if (bid == null) {
            onBidRequestFailed(
                BiddingError(
                    3,
                    getNoBidReasonMessage(response.optInt("nbr")),
                    response
                )
            )
        } else {
            super.onBidResponse(response)
        }
    }
}
