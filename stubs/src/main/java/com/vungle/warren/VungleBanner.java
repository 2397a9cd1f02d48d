// Stand-in for the Vungle 6.10 SDK banner view (not in the repository): rendering reports the
// start and the view, a click on the view reports a click.
package com.vungle.warren;

import android.content.Context;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    private final String placementId;
    private final PlayAdCallback callback;
    private boolean adVisible;
    private boolean rendered;
    private boolean destroyed;

    VungleBanner(Context context, String placementId, PlayAdCallback callback) {
        super(context);
        this.placementId = placementId;
        this.callback = callback;
        setOnClickListener(v -> callback.onAdClick(placementId));
    }

    public void setAdVisibility(boolean visible) {
        adVisible = visible;
    }

    public boolean isAdVisible() {
        return adVisible;
    }

    /**
     * Empty here; the SDK then stops managing visibility itself.
     */
    public void disableLifeCycleManagement(boolean disable) {
    }

    public void renderAd() {
        if (destroyed || rendered) return;
        rendered = true;
        // Only fires start and viewed; the SDK draws a loaded ad.
        Vungle.post(() -> {
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
    }

    public boolean isRendered() {
        return rendered;
    }

    public void destroyAd() {
        destroyed = true;
        setOnClickListener(null);
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
