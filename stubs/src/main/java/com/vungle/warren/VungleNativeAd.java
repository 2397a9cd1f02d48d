// Stand-in for the Vungle 6.10 SDK native ad (not in the repository): one view that reports a
// click on it.
package com.vungle.warren;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class VungleNativeAd {
    private View view;

    VungleNativeAd(Context context, String placementId, PlayAdCallback callback) {
        view = new FrameLayout(context);
        view.setOnClickListener(v -> callback.onAdClick(placementId));
    }

    /** The ad's view; null once the ad is finished. */
    public View renderNativeView() {
        return view;
    }

    /**
     * Ignored here; the SDK uses it to track visibility.
     */
    public void setAdVisibility(boolean visible) {
    }

    public void finishDisplayingAd() {
        view = null;
    }
}
