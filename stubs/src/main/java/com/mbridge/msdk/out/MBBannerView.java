// Stand-in for the Mintegral SDK 16.2 banner view (not in the repository): loads from a bid token,
// answered through the listener on the main looper; a refused token fails the load.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidManager;

import java.util.UUID;

public class MBBannerView extends RelativeLayout {
    private BannerSize size;
    private MBridgeIds ids;
    private int refreshTime;
    private boolean allowShowCloseBtn = true;
    private BannerAdListener listener;
    private String requestId;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        ids = new MBridgeIds(placementId, unitId);
    }

    public BannerSize getSize() {
        return size;
    }

    /**
     * Only stored in this stub, so the banner never refreshes itself, unlike Mintegral, which
     * reloads it on that interval.
     */
    public void setRefreshTime(int seconds) {
        refreshTime = seconds;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowShowCloseBtn = allow;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    public void loadFromBid(String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null || released) return;
            String refusal = BidManager.checkToken(ids.getUnitId(), token);
            if (refusal != null) {
                listener.onLoadFailed(ids, refusal);
                return;
            }
            requestId = UUID.randomUUID().toString();
            listener.onLoadSuccessed(ids);
        });
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
        listener = null;
    }
}
