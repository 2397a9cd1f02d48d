// Stand-in for the IronSource SDK 7.3 impression data listener (not in the repository).
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
