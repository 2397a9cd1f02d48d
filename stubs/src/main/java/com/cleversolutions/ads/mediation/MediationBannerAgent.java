// Stand-in for the mediation host's banner agent base class (host API, not in the repository).
package com.cleversolutions.ads.mediation;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cleversolutions.ads.AdSize;

public abstract class MediationBannerAgent extends MediationAgent {
    private AdSize size = AdSize.BANNER;
    private AdSize loadedSize;
    private boolean refreshable = true;
    private boolean refreshTimerPause;

    public MediationBannerAgent() {
        this(false);
    }

    /** A banner with manual refresh is refreshed only by new requests of the host, as all are here. */
    public MediationBannerAgent(boolean manualRefresh) {
    }

    public View getView() {
        return null;
    }

    /** Set by the host before the request. */
    public void setSize(AdSize size) {
        this.size = size;
    }

    public AdSize getSize() {
        return size;
    }

    private static int indexOf(AdSize size) {
        if (size.getHeight() >= AdSize.MEDIUM_RECTANGLE.getHeight()) return 2;
        if (size.getHeight() >= AdSize.LEADERBOARD.getHeight()) return 1;
        return 0;
    }

    /** 0 banner, 1 leaderboard, 2 medium rectangle. */
    public int getSizeId() {
        return indexOf(size);
    }

    public AdSize getLoadedSize() {
        return loadedSize;
    }

    public void setLoadedSize(AdSize value) {
        loadedSize = value;
    }

    /** Index of the size of the current request, as getSizeId. */
    public int getLoadedSizeIndex() {
        return indexOf(loadedSize != null ? loadedSize : size);
    }

    @Override
    public void beginRequest() {
        loadedSize = size;
        super.beginRequest();
    }

    /** Layout parameters of the size in pixels, centred in the host's container. */
    public ViewGroup.LayoutParams createLayoutParams() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return new FrameLayout.LayoutParams(Math.round(size.getWidth() * metrics.density),
                Math.round(size.getHeight() * metrics.density), Gravity.CENTER);
    }

    /** A banner's request has nothing more to do here; the subclass loads its view. */
    @Override
    protected void requestAd() {
    }

    @Override
    protected void showAd() {
        onAdShown();
    }

    public void resume() {
    }

    public void pause() {
    }

    public boolean getRefreshTimerPause() {
        return refreshTimerPause;
    }

    public void setRefreshTimerPause(boolean value) {
        refreshTimerPause = value;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    public void setRefreshable(boolean value) {
        refreshable = value;
    }

    /** True when the line's price is above the host's banner floor; the stand-in has no floor. */
    public boolean isOverpriced() {
        return false;
    }

    /** False, after a failed load, when the size does not fit the screen. */
    public boolean validateSize() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        if (size.getWidth() * metrics.density > metrics.widthPixels) {
            onAdWrongSize();
            return false;
        }
        return true;
    }

    public void onAdWrongSize() {
        onAdFailedToLoad("Wrong ad size " + size, 6, -1f);
    }

    /** Called by the host when an impression of the banner is complete. */
    public void impressionComplete() {
        event("impression complete");
    }
}
