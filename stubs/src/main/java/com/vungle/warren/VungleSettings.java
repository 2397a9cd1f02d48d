// Stand-in for the Vungle 6.10 SDK init settings (not in the repository): keeps what it is given.
package com.vungle.warren;

public final class VungleSettings {
    private final boolean androidIdOptOut;
    private final long minimumSpaceForAd;
    private final long minimumSpaceForInit;
    private final boolean bannerRefreshDisabled;

    private VungleSettings(Builder builder) {
        androidIdOptOut = builder.androidIdOptOut;
        minimumSpaceForAd = builder.minimumSpaceForAd;
        minimumSpaceForInit = builder.minimumSpaceForInit;
        bannerRefreshDisabled = builder.bannerRefreshDisabled;
    }

    public boolean getAndroidIdOptOut() { return androidIdOptOut; }
    public long getMinimumSpaceForAd() { return minimumSpaceForAd; }
    public long getMinimumSpaceForInit() { return minimumSpaceForInit; }
    public boolean isBannerRefreshDisabled() { return bannerRefreshDisabled; }

    public static class Builder {
        private boolean androidIdOptOut;
        private long minimumSpaceForAd;
        private long minimumSpaceForInit;
        private boolean bannerRefreshDisabled;

        public Builder setAndroidIdOptOut(boolean optOut) {
            androidIdOptOut = optOut;
            return this;
        }

        public Builder setMinimumSpaceForAd(long bytes) {
            minimumSpaceForAd = bytes;
            return this;
        }

        public Builder setMinimumSpaceForInit(long bytes) {
            minimumSpaceForInit = bytes;
            return this;
        }

        public Builder disableBannerRefresh() {
            bannerRefreshDisabled = true;
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings(this);
        }
    }
}
