// Stand-in for the Chartboost 9 SDK ad events (not in the repository): the ad and, when the SDK
// has one, the ad id.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class AdEvent {
    private final String adID;
    private final Ad ad;

    public AdEvent(String adID, Ad ad) {
        this.adID = adID;
        this.ad = ad;
    }

    public String getAdID() {
        return adID;
    }

    public Ad getAd() {
        return ad;
    }
}
