// Stand-in for the Chartboost 9 SDK show event (not in the repository).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ShowEvent extends AdEvent {
    public ShowEvent(String adID, Ad ad) {
        super(adID, ad);
    }
}
