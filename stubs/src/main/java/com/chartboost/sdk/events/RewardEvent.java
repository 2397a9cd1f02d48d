// Stand-in for the Chartboost 9 SDK reward event (not in the repository).
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class RewardEvent extends AdEvent {
    public RewardEvent(String adID, Ad ad) {
        super(adID, ad);
    }
}
