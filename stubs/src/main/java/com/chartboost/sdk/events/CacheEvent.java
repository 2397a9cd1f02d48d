// Stand-in for the Chartboost 9 SDK cache event (not in the repository).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class CacheEvent extends AdEvent {
    public CacheEvent(String adID, Ad ad) {
        super(adID, ad);
    }
}
