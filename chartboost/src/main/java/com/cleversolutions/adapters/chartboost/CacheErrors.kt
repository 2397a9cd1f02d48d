/*
 * Maps a Chartboost cache result onto a mediation agent: no error reports a load, network, no-fill
 * and disabled codes map to fixed messages and numeric codes, and any other code passes its name
 * and exception with code 0.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.events.CacheError
import com.cleversolutions.ads.mediation.MediationAgent

internal object CacheErrors {
    fun handleLoadError(agent: MediationAgent, error: CacheError?){
        if (error == null) {
            agent.onAdLoaded()
            return
        }

        when (error.code) {
            CacheError.Code.NETWORK_FAILURE,
            CacheError.Code.INTERNET_UNAVAILABLE ->
                agent.onAdFailedToLoad(error.code.name, 2)
            CacheError.Code.NO_AD_FOUND ->
                agent.onAdFailedToLoad("No Fill", 3)
            CacheError.Code.BANNER_DISABLED ->
                agent.onAdFailedToLoad("Disabled", 6)
            else -> agent.onAdFailedToLoad(
                error.code.name + ' ' + error.exception, 0
            )
        }
    }
}
