// Stand-in for the Google Mobile Ads SDK custom event API (not in the repository).
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {
    void onAdLoaded(View view);
}
