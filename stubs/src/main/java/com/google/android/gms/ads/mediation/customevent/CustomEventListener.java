// Stand-in for the Google Mobile Ads SDK custom event API (not in the repository).
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventListener {
    void onAdFailedToLoad(AdError error);

    void onAdOpened();

    void onAdClosed();
}
