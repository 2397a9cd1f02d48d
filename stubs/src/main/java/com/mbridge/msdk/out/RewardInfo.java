// Stand-in for the Mintegral SDK 16.2 reward of a closed ad (not in the repository).
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
