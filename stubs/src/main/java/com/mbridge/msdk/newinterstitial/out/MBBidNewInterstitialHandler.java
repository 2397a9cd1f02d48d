// Stand-in for the Mintegral SDK 16.2 interstitial from a bid (not in the repository): loads from a
// bid token and shows once (shown, clicked, completed, closed), answered through the listener on
// the main looper; a refused token fails the load, a show before the load fails the show.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.BidHandler;

public class MBBidNewInterstitialHandler extends BidHandler<NewInterstitialListener> {
    public MBBidNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId, false);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void answerLoad(String refusal) {
        if (refusal != null) {
            listener.onResourceLoadFail(ids, refusal);
            return;
        }
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void click() {
        listener.onAdClicked(ids);
    }
}
