/*
 * Forwards AdMob full-screen events for an app open ad to the mediation AdCallback, passing the
 * adapter on show and only the error message on a failed show.
 */
package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.AdCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class AdMobFullScreenCallback(
    private val callback: AdCallback,
    private val adapter: AdMobAppOpenAdapter
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        callback.onShown(adapter)
    }

    override fun onAdDismissedFullScreenContent() {
        callback.onClosed()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        callback.onShowFailed(error.message)
    }
}
