// Stand-in for the IronSource SDK 7.3 impression data (not in the repository).
package com.ironsource.mediationsdk.impressionData;

/**
 * Unlike the SDK's class, built from three values, not JSON.
 */
public class ImpressionData {
    private final String instanceId;
    private final Double revenue;
    private final String precision;

    public ImpressionData(String instanceId, Double revenue, String precision) {
        this.instanceId = instanceId;
        this.revenue = revenue;
        this.precision = precision;
    }

    public String getInstanceId() { return instanceId; }
    public Double getRevenue() { return revenue; }
    public String getPrecision() { return precision; }
}
