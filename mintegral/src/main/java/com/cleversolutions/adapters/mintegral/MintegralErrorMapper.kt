/*
 * Turns a failure message from the SDK into a BiddingError code and text. Known exact messages are
 * matched first. Unmatched messages are checked for no-fill and connection phrases by substring,
 * and anything else keeps its own text with code 0. The banner, interstitial and rewarded agents
 * all pass their load failure messages here.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.bidding.BiddingError

internal object MintegralErrorMapper {
    fun toBiddingError(value: String?): BiddingError {
        // Dashboard and credential problems map to code 6, initialization problems to 0, and empty
        // returns to 3.
        return when (value) {
            // A missing message is treated as no fill.
            null -> BiddingError(3, "No Fill")

            "EXCEPTION_UNIT_NOT_FOUND" ->
                BiddingError(6, "Can not find the unitID in dashboard")

            "EXCEPTION_UNIT_BIDDING_TYPE_ERROR" ->
                BiddingError(6, "Bidding type is error，recreate a new unitID for bid")

            "EXCEPTION_UNIT_NOT_FOUND_IN_APP" ->
                BiddingError(6, "Can not find the unitID of the appID")

            "EXCEPTION_UNIT_ADTYPE_ERROR" ->
                BiddingError(6, "The adtype of the unitID is wrong")

            "EXCEPTION_APP_NOT_FOUND" ->
                BiddingError(6, "Can not find the appId")

            "EXCEPTION_SIGN_ERROR" ->
                BiddingError(6, "AppID and appKey do not match correctly")

            "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT" ->
                BiddingError(6, "PlacementId is incorrect")

            "EXCEPTION_IV_RECALLNET_INVALIDATE" ->
                BiddingError(0, "Not initialized")

            "init error" ->
                BiddingError(0, "Not initialized")

            "EXCEPTION_RETURN_EMPTY" ->
                BiddingError(3, "No Fill")

            else -> when {
                // These substring checks run only for messages with no exact match; e.g. a message
                // containing load no ad becomes code 3, No Fill.
                value.contains("no ads available can show")
                        || value.contains("no ads available")
                        || value.contains("no server ads available")
                        || value.contains("no ads source")
                        || value.contains("load no ad") ->
                    BiddingError(3, "No Fill")

                // The I/O phrase is a case-sensitive substring match, while network exception must
                // be the whole message in any case: NETWORK EXCEPTION gives code 2, but a longer
                // message containing it does not.
                value.contains("Network error,I/O exception")
                        || value.equals("network exception", ignoreCase = true) ->
                    BiddingError(2, "No connection")

                else ->
                    BiddingError(0, value)
            }
        }
    }
}
