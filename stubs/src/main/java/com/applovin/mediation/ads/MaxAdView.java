// Stand-in for the AppLovin MAX banner view (not in the repository): answers loads through the
// listener on the main looper and reports a click on the view.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAd ad;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(view -> {
            if (listener != null && ad != null) listener.onAdClicked(ad);
        });
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here; MAX applies extra parameters to the view.
     */
    public void setExtraParameter(String key, String value) {
    }

    /**
     * Does nothing: this view never refreshes, while MAX banners refresh on their own until this
     * is called.
     */
    public void stopAutoRefresh() {
    }

    public void loadAd() {
        if (destroyed || listener == null) return;
        MaxLoads.load(adUnitId, listener, loaded -> ad = loaded);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        ad = null;
    }
}
