// Stand-in for the AppLovin SDK ad service (not in the repository): answers loads through the
// listener on the main looper; an empty zone id is refused.
package com.applovin.sdk;

public final class AppLovinAdService {
    private long lastAdId;

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        // Always fills; the SDK can report failures such as no fill.
        AppLovinAd ad = new AppLovinAd(++lastAdId);
        AppLovinSdk.post(() -> listener.adReceived(ad));
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        if (zoneId == null || zoneId.isEmpty()) {
            AppLovinSdk.post(() -> listener.failedToReceiveAd(AppLovinErrorCodes.INVALID_ZONE));
            return;
        }
        loadNextAd(null, listener);
    }
}
