// Stand-in for the Chartboost 9 SDK banner view (not in the repository): cached and shown through
// the callback on the main looper; it stays cached until its cache is cleared.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;

public class Banner extends FrameLayout implements Ad {
    public enum BannerSize { STANDARD, MEDIUM, LEADERBOARD }

    private final String location;
    private final BannerSize bannerSize;
    private final BannerCallback callback;
    private final Mediation mediation;
    private boolean cached;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.location = location;
        this.bannerSize = size;
        this.callback = callback;
        this.mediation = mediation;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    @Override
    public boolean isCached() {
        return cached;
    }

    @Override
    public void cache() {
        FullscreenAd.post(() -> cached = FullscreenAd.cache(this, callback));
    }

    @Override
    public void show() {
        // Nothing is drawn here, so the banner view stays empty while the show callbacks run.
        FullscreenAd.post(() -> FullscreenAd.show(this, callback));
    }

    @Override
    public void clearCache() {
        cached = false;
    }

    /** Removes the banner from its parent view. */
    public void detach() {
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }
}
