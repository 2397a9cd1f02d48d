// Stand-in for the Mintegral SDK 16.2 bid loss reasons (not in the repository).
package com.mbridge.msdk.mbbid.out;

public final class BidLossCode {
    private static final BidLossCode PRICE_NOT_HIGHEST = new BidLossCode("price not highest");
    private static final BidLossCode TIME_OUT = new BidLossCode("time out");

    private final String reason;

    private BidLossCode(String reason) {
        this.reason = reason;
    }

    public static BidLossCode bidPriceNotHighest() {
        return PRICE_NOT_HIGHEST;
    }

    public static BidLossCode bidTimeOut() {
        return TIME_OUT;
    }

    @Override
    public String toString() {
        return reason;
    }
}
