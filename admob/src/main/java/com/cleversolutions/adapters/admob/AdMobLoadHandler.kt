/*
 * Extension helpers that turn AdMob load results into MediationAgent callbacks, as the banner
 * listener uses them.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.AEvent
import com.cleversolutions.ads.mediation.MediationAgent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

internal fun MediationAgent.checkMediationAdapter(info: ResponseInfo?): Boolean {
    // If reading the adapter class name throws, a warning is logged and the response still counts
    // as loaded.
    try {
        // A response served through the AEvent adapter counts as a failed load
        if (info?.mediationAdapterClassName == AEvent::class.java.name) {
            onAdFailedToLoad("Price is too low or No Fill")
            return false
        }
    } catch (e: Throwable) {
        warning("Get mediation adapter class name failed: $e")
    }
    onAdLoaded()
    return true
}

fun MediationAgent.reportLoadError(e: LoadAdError) {
    when (e.code) {
        // Request configuration errors pass the SDK message with an extra 360.0f argument, network
        // and no-fill errors get fixed messages, and any other code passes the SDK message with 0.
        AdRequest.ERROR_CODE_INVALID_REQUEST,
        AdRequest.ERROR_CODE_APP_ID_MISSING,
        AdRequest.ERROR_CODE_REQUEST_ID_MISMATCH,
        AdRequest.ERROR_CODE_INVALID_AD_STRING -> onAdFailedToLoad(e.message, 6, 360.0f)
        AdRequest.ERROR_CODE_NETWORK_ERROR -> onAdFailedToLoad("No connection", 2)
        AdRequest.ERROR_CODE_MEDIATION_NO_FILL,
        AdRequest.ERROR_CODE_NO_FILL -> onAdFailedToLoad("No Fill", 3)
        else -> onAdFailedToLoad(e.message, 0)
    }
}
