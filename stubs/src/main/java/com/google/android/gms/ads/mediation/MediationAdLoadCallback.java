// Stand-in for the Google Mobile Ads SDK mediation API (not in the repository): an adapter's load
// result; success returns the callback for the ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(AdError error);
}
