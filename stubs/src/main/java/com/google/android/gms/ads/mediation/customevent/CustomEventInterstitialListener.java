// Stand-in for the Google Mobile Ads SDK custom event API (not in the repository).
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}
