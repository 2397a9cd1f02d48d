// Stand-in for the Google Mobile Ads SDK mediation API (not in the repository).
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
