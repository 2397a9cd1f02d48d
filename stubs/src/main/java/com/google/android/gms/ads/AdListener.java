// Stand-in for the Google Mobile Ads SDK banner listener (not in the repository).
package com.google.android.gms.ads;

/**
 * This stub lacks the SDK's onAdImpression callback.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
