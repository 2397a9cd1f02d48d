// Stand-in for the Vungle 6.10 SDK ad config (not in the repository): keeps its ad size.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { VUNGLE_MREC, BANNER, BANNER_SHORT, BANNER_LEADERBOARD }

    private AdSize adSize;

    /**
     * The body is empty, so the muted choice is dropped. Vungle would play the ad without sound.
     */
    public void setMuted(boolean muted) {
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
