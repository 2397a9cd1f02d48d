// Stand-in for the Chartboost 9 SDK dismiss event (not in the repository).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class DismissEvent extends AdEvent {
    public DismissEvent(String adID, Ad ad) {
        super(adID, ad);
    }
}
