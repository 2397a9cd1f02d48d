/*
 * Supplies AdAgent with a Chartboost interstitial for the configured location, so caching, showing
 * and callbacks all come from AdAgent.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Mediation
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.ads.Interstitial
import com.chartboost.sdk.callbacks.InterstitialCallback

internal class InterstitialAgent(
    private val location: String,
    private val mediation: Mediation
) : AdAgent(), InterstitialCallback {
    override fun createAd(): Ad {
        return Interstitial(location, this, mediation)
    }
}
