/*
 * Loads and shows the IronSource LevelPlay interstitial, with all callbacks handled by the
 * IronSourceFullScreenAgent base.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource

class InterstitialAgent : IronSourceFullScreenAgent() {

    override fun requestAd() {
        // Clears the previous ad's info and sets this agent as the interstitial listener before
        // loading, so callbacks reach the latest requester.
        setAdInfo(null)
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.loadInterstitial()
    }

    override fun showAd() {
        if (IronSource.isInterstitialReady()) {
            (context as? Activity)?.let {
                ContextProvider.getInstance().updateActivity(it)
            }
            // The impression listener is added only for the show. The base class removes it again
            // on close or on show failure.
            IronSource.addImpressionDataListener(this)
            IronSource.showInterstitial()
        } else showFailed("Ad not ready")
    }
}
