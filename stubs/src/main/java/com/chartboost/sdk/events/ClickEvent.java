// Stand-in for the Chartboost 9 SDK click event (not in the repository).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ClickEvent extends AdEvent {
    public ClickEvent(String adID, Ad ad) {
        super(adID, ad);
    }
}
