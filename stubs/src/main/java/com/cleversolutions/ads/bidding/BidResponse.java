// Stand-in for the mediation host's bid of one unit (host API, not in the repository).
package com.cleversolutions.ads.bidding;

public class BidResponse {
    private final double price;
    private final String adMarkup;

    /** The host reads only the price and the ad markup of an OpenRTB bid. */
    public BidResponse(String seat, String id, String bidId, String currency, double price, String adMarkup) {
        this.price = price;
        this.adMarkup = adMarkup;
    }

    public BidResponse(double price) {
        this(null, "", "", "USD", price, null);
    }

    public double getPrice() { return price; }
    public String getAdMarkup() { return adMarkup; }
}
