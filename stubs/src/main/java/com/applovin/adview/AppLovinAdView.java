// Stand-in for the AppLovin SDK banner view (not in the repository): keeps the rendered ad and
// reports a click on the view to its click listener.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;
    private boolean paused;
    private boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
        setOnClickListener(view -> {
            if (clickListener != null && ad != null) clickListener.adClicked(ad);
        });
    }

    public AppLovinAdSize getSize() {
        return size;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void renderAd(AppLovinAd ad) {
        // Only keeps the ad so a click can report it; nothing is drawn, unlike the SDK, which
        // renders the ad's creative in the view.
        this.ad = ad;
    }

    public AppLovinAd getAd() {
        return ad;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        destroyed = true;
        clickListener = null;
        ad = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
