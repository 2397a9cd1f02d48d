// Stand-in for the Mintegral SDK 16.2 rewarded video from a bid (not in the repository): loads
// from a bid token and shows once (shown, clicked, completed, closed with the reward), answered
// through the listener on the main looper; a refused token fails the load, a show before the
// load fails the show.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends BidHandler<RewardVideoListener> {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId, true);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void answerLoad(String refusal) {
        if (refusal != null) {
            listener.onVideoLoadFail(ids, refusal);
            return;
        }
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void click() {
        listener.onVideoAdClicked(ids);
    }
}
