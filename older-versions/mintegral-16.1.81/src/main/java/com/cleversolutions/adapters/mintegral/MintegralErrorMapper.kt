/*
 * Turns a Mintegral failure message into a BiddingError by checking substrings in order, and the
 * first match wins. A null message counts as no fill (code 3). Network failures give code 2 "No
 * connection". Sign, unit and app lookup errors give code 6 with the raw message, and everything
 * else gives code 0. For example, "EXCEPTION_UNIT_NOT_FOUND_IN_APP" already matches the
 * "EXCEPTION_UNIT_NOT_FOUND" check.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.bidding.BiddingError

object MintegralErrorMapper {

    fun toBiddingError(msg: String?): BiddingError = when {
        msg == null || msg.contains("no ads available can show") ||
                msg.contains("no ads available") ||
                msg.contains("no server ads available") ||
                msg.contains("no ads source") ||
                msg.contains("load no ad") ||
                msg.contains("EXCEPTION_RETURN_EMPTY") ->
            BiddingError(3, "No Fill")

        ("init error" == msg || msg.contains("EXCEPTION_IV_RECALLNET_INVALIDATE")) ->
            BiddingError(0, msg)

        msg.contains("Network error,I/O exception")
                || msg.equals("network exception", true) ->
            BiddingError(2, "No connection")

        msg.contains("EXCEPTION_SIGN_ERROR") ||
                msg.contains("EXCEPTION_UNIT_NOT_FOUND") ||
                msg.contains("EXCEPTION_UNIT_NOT_FOUND_IN_APP") ||
                msg.contains("EXCEPTION_UNIT_ADTYPE_ERROR") ||
                msg.contains("EXCEPTION_APP_NOT_FOUND") ->
            BiddingError(6, msg)

        else -> BiddingError(0, msg)
    }

}
