// Stand-in for the Mintegral SDK 16.2 full-screen ads from a bid (not in the repository): loads
// from a bid token and shows once, answered through the listener on the main looper; a refused
// token fails the load, a show before the load fails the show.
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.mbbid.out.BidManager;

import java.util.UUID;

public abstract class BidHandler<L extends BidHandler.Listener> {
    public interface Listener {
        void onAdShow(MBridgeIds ids);

        void onAdClose(MBridgeIds ids, RewardInfo info);

        void onShowFail(MBridgeIds ids, String message);

        void onVideoComplete(MBridgeIds ids);
    }

    protected final MBridgeIds ids;
    protected L listener;
    private final boolean reward;
    private boolean ready;
    private String requestId;

    protected BidHandler(String placementId, String unitId, boolean reward) {
        ids = new MBridgeIds(placementId, unitId);
        this.reward = reward;
    }

    /**
     * Ignored in this stub, unlike Mintegral, which uses it to set whether the video plays muted.
     */
    public void playVideoMute(int mute) {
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
            if (refusal == null) {
                requestId = UUID.randomUUID().toString();
                ready = true;
            }
            answerLoad(refusal);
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
            click();
            listener.onVideoComplete(ids);
            listener.onAdClose(ids, new RewardInfo(reward));
        });
    }

    protected abstract void answerLoad(String refusal);

    protected abstract void click();
}
