// Stand-in for the AppLovin SDK click listener (not in the repository).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
