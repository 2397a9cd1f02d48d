// Stand-in for the Chartboost 9 SDK ad interface (not in the repository).
package com.chartboost.sdk.ads;

public interface Ad {
    String getLocation();

    boolean isCached();

    void cache();

    void show();

    void clearCache();
}
