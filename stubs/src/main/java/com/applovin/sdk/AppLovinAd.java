// Stand-in for an AppLovin SDK ad (not in the repository).
package com.applovin.sdk;

public class AppLovinAd {
    private final long adIdNumber;

    public AppLovinAd(long adIdNumber) {
        this.adIdNumber = adIdNumber;
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }
}
