// Stand-in for the Chartboost 9 SDK impression event (not in the repository).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ImpressionEvent extends AdEvent {
    public ImpressionEvent(String adID, Ad ad) {
        super(adID, ad);
    }
}
