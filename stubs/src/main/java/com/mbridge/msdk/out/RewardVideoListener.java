// Stand-in for the Mintegral SDK 16.2 rewarded video listener (not in the repository).
package com.mbridge.msdk.out;

public interface RewardVideoListener extends BidHandler.Listener {
    void onLoadSuccess(MBridgeIds ids);

    void onVideoLoadSuccess(MBridgeIds ids);

    void onVideoLoadFail(MBridgeIds ids, String message);

    void onVideoAdClicked(MBridgeIds ids);

    void onEndcardShow(MBridgeIds ids);
}
