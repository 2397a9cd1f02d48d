// Stand-in for the Chartboost 9 SDK full-screen ads (not in the repository): the cache and show
// cycle of Interstitial and Rewarded, answered through the callback on the main looper.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.callbacks.DismissibleAdCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

abstract class FullscreenAd implements Ad {
    private final String location;
    private final DismissibleAdCallback callback;
    private final Mediation mediation;
    private boolean cached;

    FullscreenAd(String location, DismissibleAdCallback callback, Mediation mediation) {
        this.location = location;
        this.callback = callback;
        this.mediation = mediation;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Caches the ad unless the SDK is not started or the location is empty; true when cached. */
    static boolean cache(Ad ad, AdCallback callback) {
        CacheError error = null;
        if (!Chartboost.isSdkStarted())
            error = new CacheError(CacheError.Code.SESSION_NOT_STARTED, new IllegalStateException("Chartboost is not started"));
        else if (ad.getLocation() == null || ad.getLocation().isEmpty())
            error = new CacheError(CacheError.Code.INVALID_LOCATION, new IllegalArgumentException("Location is empty"));
        callback.onAdLoaded(new CacheEvent(null, ad), error);
        return error == null;
    }

    /** False, with the show error reported, when the ad is not cached; otherwise the ad is shown. */
    static boolean show(Ad ad, AdCallback callback) {
        ShowEvent event = new ShowEvent(null, ad);
        if (!ad.isCached()) {
            callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD, null));
            return false;
        }
        callback.onAdRequestedToShow(event);
        callback.onAdShown(event, null);
        callback.onImpressionRecorded(new ImpressionEvent(null, ad));
        // A click is reported at every show here, while Chartboost reports one only when the user
        // taps the ad.
        callback.onAdClicked(new ClickEvent(null, ad), null);
        return true;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public boolean isCached() {
        return cached;
    }

    @Override
    public void cache() {
        post(() -> cached = cache(this, callback));
    }

    /** A cached ad is shown once: impression, click, then the end of the show and the dismiss. */
    @Override
    public void show() {
        // Opens no activity here, while Chartboost shows the ad in CBImpressionActivity.
        post(() -> {
            if (!show(this, callback)) return;
            cached = false;
            onShowEnded();
            callback.onAdDismiss(new DismissEvent(null, this));
        });
    }

    void onShowEnded() {
    }

    @Override
    public void clearCache() {
        cached = false;
    }
}
