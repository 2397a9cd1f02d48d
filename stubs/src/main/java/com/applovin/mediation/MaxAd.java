// Stand-in for an AppLovin MAX ad (not in the repository): what MAX reports of a loaded ad.
package com.applovin.mediation;

public class MaxAd {
    private final String networkName;
    private final double revenue;
    private final String creativeId;

    /** The revenue of one impression in USD, 0 when unknown. */
    public MaxAd(String networkName, double revenue, String creativeId) {
        this.networkName = networkName;
        this.revenue = revenue;
        this.creativeId = creativeId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
