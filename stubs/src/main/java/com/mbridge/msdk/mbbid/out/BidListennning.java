// Stand-in for the Mintegral SDK 16.2 bid listener (not in the repository).
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String message);

    void onSuccessed(BidResponsed response);
}
