// Stand-in for the Google Mobile Ads SDK app open ad (not in the repository): keeps the orientation
// of its load, answers loads through the callback on the main looper, refuses an empty ad unit;
// shown once: shown, clicked, dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public final class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }

    private final int orientation;
    private boolean immersiveMode;

    private AppOpenAd(int orientation, ResponseInfo responseInfo) {
        super(responseInfo);
        this.orientation = orientation;
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation, AppOpenAdLoadCallback callback) {
        load(adUnitId, "appopen", error -> callback.onAdFailedToLoad(error), info -> callback.onAdLoaded(new AppOpenAd(orientation, info)));
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Stored but never read, so show ignores it; the SDK shows the ad in immersive mode when it is
     * set.
     */
    public void setImmersiveMode(boolean value) {
        immersiveMode = value;
    }

    public void show(Activity activity) {
        show(activity, reward -> { });
    }
}
