// Stand-in for the Amazon Mobile Ads SDK banner layout (not in the repository): a load is answered
// through the listener on the main looper, refused before the app registers; a loaded banner shows
// itself unless auto show is disabled, else on showAd.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private final AdSize adSize;
    private AdListener listener;
    private AdTargetingOptions options;
    private boolean autoShow = true;
    private boolean loading;
    private boolean loaded;
    private boolean showing;
    private boolean destroyed;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public AdListener getListener() {
        return listener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdTargetingOptions getTargetingOptions() {
        return options;
    }

    public void disableAutoShow() {
        autoShow = false;
    }

    /** False when the load can't start: destroyed or already loading. */
    public boolean loadAd(AdTargetingOptions options) {
        if (destroyed || loading) return false;
        this.options = options;
        loading = true;
        loaded = false;
        showing = false;
        // Every load of a registered app fills, and nothing is fetched or drawn; unlike the SDK,
        // which can fail a load, it never reports NO_FILL or a network error.
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (destroyed || listener == null) return;
            if (!AdRegistration.isRegistered()) {
                listener.onAdFailedToLoad(this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "The app is not registered"));
                return;
            }
            loaded = true;
            showing = autoShow;
            listener.onAdLoaded(this, new AdProperties());
        });
        return true;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isShowing() {
        return showing;
    }

    /** False unless a loaded banner is there to show. */
    public boolean showAd() {
        if (destroyed || !loaded) return false;
        showing = true;
        return true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        showing = false;
        listener = null;
    }
}
