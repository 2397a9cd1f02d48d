// Stand-in for the Mintegral SDK 16.2 bid response (not in the repository): keeps the loss notice
// sent for it.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String bidId;
    private final String price;
    private final String cur;
    private final String bidToken;
    private BidLossCode lossCode;

    public BidResponsed(String bidId, String price, String cur, String bidToken) {
        this.bidId = bidId;
        this.price = price;
        this.cur = cur;
        this.bidToken = bidToken;
    }

    public String getBidId() {
        return bidId;
    }

    public String getPrice() {
        return price;
    }

    public String getCur() {
        return cur;
    }

    public String getBidToken() {
        return bidToken;
    }

    /**
     * Sends nothing in this stub, unlike Mintegral, which reports the win to its servers.
     */
    public void sendWinNotice(Context context) {
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        lossCode = code;
    }

    public BidLossCode getLossCode() {
        return lossCode;
    }
}
