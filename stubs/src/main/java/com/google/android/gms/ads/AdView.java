// Stand-in for the Google Mobile Ads SDK banner view (not in the repository): keeps its size, ad
// unit and the last request; answers loads through its listener on the main looper, refuses an
// empty ad unit; a click reports clicked, opened and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;

public final class AdView extends FrameLayout {
    private static int responses;
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize value) {
        adSize = value;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String value) {
        adUnitId = value;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener value) {
        adListener = value;
    }

    public AdRequest getRequest() {
        return request;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Any non-empty ad unit loads here with no network request, unlike the SDK, which can also
     * fail with no fill.
     */
    public void loadAd(AdRequest value) {
        request = value;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit id is empty", "com.google.android.gms.ads"));
                return;
            }
            responseInfo = new ResponseInfo("banner-" + (++responses), AdMobAdapter.class.getName());
            adListener.onAdLoaded();
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (responseInfo == null || adListener == null) return handled;
        // Closed follows at once here, while the SDK reports it only when the user returns to the
        // app.
        adListener.onAdClicked();
        adListener.onAdOpened();
        adListener.onAdClosed();
        return true;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
