// Stand-in for the IronSource SDK 7.3 ad info of a loaded ad (not in the repository).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String auctionId;
    private final String adNetwork;
    private final String instanceId;
    private final Double revenue;

    /** The revenue is per impression in USD, null when the network does not tell it. */
    public AdInfo(String auctionId, String adNetwork, String instanceId, Double revenue) {
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
        this.instanceId = instanceId;
        this.revenue = revenue;
    }

    public String getAuctionId() { return auctionId; }
    public String getAdNetwork() { return adNetwork; }
    public String getInstanceId() { return instanceId; }
    public Double getRevenue() { return revenue; }
    public String getEncryptedCPM() { return ""; }
}
