/*
 * Gives the AppLovin SDK's classic load error codes one mapping onto the mediation agent's failure
 * reports.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.sdk.AppLovinErrorCodes
import com.cleversolutions.ads.mediation.MediationAgent

object AppLovinUtils {
    /**
     * Maps a load error code of the AppLovin SDK to the agent's load failure: no fill (3), no
     * connection (2), an invalid zone (6, retried after 360 s); any other code fails with code 0.
     */
    fun reportError(agent: MediationAgent, errorCode: Int) {
        when (errorCode) {
            AppLovinErrorCodes.NO_FILL -> agent.onAdFailedToLoad(3)
            // A fetch timeout counts as a lost connection: both report code 2, which the host
            // shows as "No internet connection detected (code 2)".
            AppLovinErrorCodes.NO_NETWORK, AppLovinErrorCodes.FETCH_AD_TIMEOUT -> agent.onAdFailedToLoad(2)
            AppLovinErrorCodes.INVALID_ZONE -> agent.onAdFailedToLoad("Invalid zone", 6, 360.0f)
            else -> agent.onAdFailedToLoad("Error code $errorCode", 0)
        }
    }
}
