// Stand-in for the Mintegral SDK 16.2 rewarded video from a bid (not in the repository): loads
// from a bid token and shows once (shown, clicked, completed, closed with the reward), answered
// through the listener on the main looper; a refused token fails the load, a show before the
// load fails the show.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.mbbid.out.BidManager;

import java.util.UUID;

public class MBBidRewardVideoHandler {
    private final MBridgeIds ids;
    private RewardVideoListener listener;
    private int mute;
    private boolean ready;
    private String requestId;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
        this.mute = mute;
    }

    public int getMute() {
        return mute;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isBidReady() {
        return ready;
    }

    private void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) action.run();
        });
    }

    public void loadFromBid(String token) {
        post(() -> {
            String refusal = BidManager.checkToken(ids.getUnitId(), token);
            if (refusal != null) {
                listener.onVideoLoadFail(ids, refusal);
                return;
            }
            requestId = UUID.randomUUID().toString();
            ready = true;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }

    public void showFromBid() {
        boolean shown = ready;
        ready = false;
        post(() -> {
            if (!shown) {
                listener.onShowFail(ids, "ad is not ready");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoAdClicked(ids);
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        });
    }
}
