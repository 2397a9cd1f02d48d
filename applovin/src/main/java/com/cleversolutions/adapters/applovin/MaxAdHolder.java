/*
 * Declares a contract for exposing a possibly null MaxAd and accepting nullable mediation info.
 */
package com.cleversolutions.adapters.applovin;

import com.applovin.mediation.MaxAd;
import com.cleversolutions.ads.mediation.MediationInfo;

import org.jetbrains.annotations.Nullable;

public interface MaxAdHolder {
    @Nullable
    MaxAd getMaxAd();

    void setMediationInfo(@Nullable MediationInfo info);
}
