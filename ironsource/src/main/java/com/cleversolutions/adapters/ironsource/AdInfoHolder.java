/*
 * Lets an IronSource placement hold the AdInfo of a load and a MediationInfo, each nullable and
 * replaced through its own setter.
 */
package com.cleversolutions.adapters.ironsource;

import com.cleversolutions.ads.mediation.MediationInfo;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for IronSource placements that provide AdInfo
 */
public interface AdInfoHolder {
    /**
     * Null when nothing is held, e.g. just after a new request.
     */
    @Nullable
    AdInfo getAdInfo();

    void setAdInfo(@Nullable AdInfo info);

    @Nullable
    MediationInfo getMediationInfo();

    void setMediationInfo(@Nullable MediationInfo info);
}
