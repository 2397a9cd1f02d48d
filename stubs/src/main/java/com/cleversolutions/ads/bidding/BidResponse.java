// Stand-in for the mediation host's bid of one unit (host API, not in the repository).
package com.cleversolutions.ads.bidding;

public class BidResponse {
    private final String seat;
    private final String id;
    private final String bidId;
    private final String currency;
    private final double price;
    private final String adMarkup;

    public BidResponse(String seat, String id, String bidId, String currency, double price, String adMarkup) {
        this.seat = seat;
        this.id = id;
        this.bidId = bidId;
        this.currency = currency;
        this.price = price;
        this.adMarkup = adMarkup;
    }

    public BidResponse(double price) {
        this(null, "", "", "USD", price, null);
    }

    public String getSeat() { return seat; }
    public String getId() { return id; }
    public String getBidId() { return bidId; }
    public String getCurrency() { return currency; }
    public double getPrice() { return price; }
    public String getAdMarkup() { return adMarkup; }
}
