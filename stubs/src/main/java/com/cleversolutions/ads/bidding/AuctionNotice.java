// Stand-in for the mediation host's auction result notice (host API, not in the repository).
package com.cleversolutions.ads.bidding;

public class AuctionNotice {
    /** 1 lost to a higher bid, 2 timed out. */
    private final int reason;
    private final double price;

    public AuctionNotice(int reason, double price) {
        this.reason = reason;
        this.price = price;
    }

    public int getReason() {
        return reason;
    }

    public double getPrice() {
        return price;
    }
}
