// Stand-in for the Google Mobile Ads SDK mediation API (not in the repository).
package com.google.android.gms.ads.mediation;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onVideoStart();
}
