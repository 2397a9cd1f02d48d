// Stand-in for the Amazon Mobile Ads SDK targeting options of a load (not in the repository).
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public class AdTargetingOptions {
    private long floorPrice;
    private final Map<String, String> advancedOptions = new HashMap<>();

    /** The floor in micros, 0 for none. */
    public AdTargetingOptions setFloorPrice(long micros) {
        floorPrice = micros;
        return this;
    }

    public long getFloorPrice() {
        return floorPrice;
    }

    public AdTargetingOptions setAdvancedOption(String key, String value) {
        advancedOptions.put(key, value);
        return this;
    }

    public String getAdvancedOption(String key) {
        return advancedOptions.get(key);
    }
}
