// Stand-in for the Vungle 6.10 SDK banner loader (not in the repository).
package com.vungle.warren;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, String markup, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.loadAd(placementId, markup, config, callback);
    }

    /** The view of a loaded banner, once; null (and an error) when none is loaded. */
    public static VungleBanner getBanner(String placementId, String markup, BannerAdConfig config, PlayAdCallback callback) {
        return Vungle.take(placementId, markup, callback) ? new VungleBanner(Vungle.getContext(), placementId, callback) : null;
    }
}
