// Stand-in for the IronSource SDK 7.3 demand-only banner view (not in the repository).
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private final Activity activity;
    private final ISBannerSize size;
    private ISDemandOnlyBannerListener listener;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.activity = activity;
        this.size = size;
    }

    public Activity getActivity() { return activity; }
    public ISBannerSize getSize() { return size; }
    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }
    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener value) { listener = value; }
}
