// Stand-in for the Vungle 6.10 SDK ad config (not in the repository): keeps what it is given.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { VUNGLE_MREC, BANNER, BANNER_SHORT, BANNER_LEADERBOARD }

    private boolean muted;
    private AdSize adSize;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
