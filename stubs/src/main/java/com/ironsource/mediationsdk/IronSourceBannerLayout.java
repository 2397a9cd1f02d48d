// Stand-in for the IronSource SDK 7.3 bidding banner view (not in the repository).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private LevelPlayBannerListener listener;
    private boolean destroyed;

    /**
     * The size is dropped in this stub, unlike IronSource, whose banner layout keeps it for
     * getSize.
     */
    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public LevelPlayBannerListener getLevelPlayBannerListener() { return listener; }
    public void setLevelPlayBannerListener(LevelPlayBannerListener value) { listener = value; }
    public boolean isDestroyed() { return destroyed; }

    void destroy() {
        destroyed = true;
        listener = null;
    }
}
