// Stand-in for the AppLovin SDK interstitial (not in the repository): showing an ad reports its
// display, a click and its end to the listeners on the main looper; showing no ad is refused.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAd create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAd();
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        if (ad == null) throw new IllegalArgumentException("No ad to show");
        // Every show reports a click between the display and the hide, whereas the SDK reports one
        // only when the user taps the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) displayListener.adDisplayed(ad);
            if (clickListener != null) clickListener.adClicked(ad);
            if (displayListener != null) displayListener.adHidden(ad);
        });
    }
}
