// Stand-in for the Google Mobile Ads SDK mediation API (not in the repository): events of an ad
// that an adapter served.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void reportAdImpression();

    void onAdClosed();
}
