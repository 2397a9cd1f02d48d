// Stand-in for the Vungle 6.10 SDK banner config (not in the repository).
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
    public BannerAdConfig(AdSize size) {
        setAdSize(size);
    }
}
