// Stand-in for the mediation host's bidding unit base class (host API, not in the repository).
// It keeps the bid (price, expiry), reports the bid state to the host and answers win and loss
// notices; the host asks it to bid, then loads the winner.
package com.cleversolutions.ads.bidding;

import android.content.Context;
import android.os.SystemClock;

import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.mediation.MediationAdapter;
import com.cleversolutions.ads.mediation.MediationAgent;
import com.cleversolutions.ads.mediation.MediationHost;
import com.cleversolutions.ads.mediation.MediationInfo;
import com.cleversolutions.basement.CASHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class BiddingUnit implements BiddingResponseListener, MediationAgent.LoadListener {
    /** How long a bid stays valid. */
    public static final long BID_LIFETIME_MILLIS = 30 * 60 * 1000L;

    private final int type;
    private final MediationInfo info;
    private MediationAgent agent;
    private BidResponse bid;
    private double lastPrice;
    private long expiresAt;
    private int priceAccuracy;
    private String demandSource;
    private String auctionId;
    private String status = "none";
    private BiddingError error;
    private long retryDelay;

    public BiddingUnit(int type, MediationInfo info) {
        this(type, info, true);
    }

    /** A unit whose agent requests the ad itself, without a bid request of its own, passes false; the stand-in host treats both alike. */
    public BiddingUnit(int type, MediationInfo info, boolean bidRequestRequired) {
        this.type = type;
        this.info = info;
        this.demandSource = info.getNet();
    }

    /** 1 banner, 2 interstitial, 4 rewarded. */
    public int getType() {
        return type;
    }

    public MediationInfo getInfo() {
        return info;
    }

    public String getStatus() {
        return status;
    }

    public BiddingError getError() {
        return error;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    private void event(String event) {
        MediationHost.event(info.getNet() + " " + getClass().getSimpleName() + ": " + event);
    }

    // ---- Driven by the host ----

    public void bid(Context context, int roundIndex, AdsSettings settings, String sessionFloor) {
        double floor;
        try {
            floor = Double.parseDouble(sessionFloor);
        } catch (NumberFormatException e) {
            floor = 0.0;
        }
        bid(new BidRequest(context, settings, floor));
    }

    public void bid(BidRequest request) {
        onBidRequestFailed("Bid request is not supported");
    }

    /** Starts a bid for the host: the result arrives as the status "bid" or "failed". */
    public void requestBid(Context context, String sessionFloor) {
        status = "bidding";
        error = null;
        event("bidding");
        try {
            bid(context, 0, MediationHost.getSettings(), sessionFloor);
        } catch (Throwable e) {
            onBidRequestFailed(e.toString());
        }
    }

    /**
     * The host's win: the win notice is sent, then the winner's agent is created unless the bid
     * already loaded it, and loaded.
     */
    public MediationAgent loadWinner() {
        BidResponse current = bid;
        sendWinNotice(current == null ? 0.0 : current.getPrice(), new BiddingResponseListener() {
            @Override
            public void onBidResponse(JSONObject response) {
                event("win notice sent " + response);
            }

            @Override
            public void onBidRequestFailed(BiddingError error) {
                event("win notice failed: " + error);
            }
        });
        MediationAgent winner = agent != null && agent.isAdCached() ? agent : initAgent();
        agent = winner;
        if (!winner.isAdCached()) {
            winner.initialize(info);
            winner.beginRequest();
        }
        return winner;
    }

    public abstract MediationAgent initAgent();

    public MediationAgent getAgent() {
        return agent;
    }

    public void setAgent(MediationAgent value) {
        agent = value;
    }

    public boolean isAdCached() {
        return bid != null;
    }

    public BidResponse getBid() {
        return bid;
    }

    public void setBid(BidResponse value) {
        if (bid != null) lastPrice = bid.getPrice();
        bid = value;
    }

    /** The price of the current bid, 0 without one. */
    public double getCpm() {
        return bid == null ? 0.0 : bid.getPrice();
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public String getAdMarkup() {
        return bid == null ? null : bid.getAdMarkup();
    }

    public String getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(String value) {
        auctionId = value;
    }

    public int getPriceAccuracy() {
        return priceAccuracy;
    }

    public void setPriceAccuracy(int value) {
        priceAccuracy = value;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public void setDemandSource(String value) {
        demandSource = value;
    }

    public void resetBid() {
        if (bid != null) lastPrice = bid.getPrice();
        bid = null;
        expiresAt = 0L;
        status = "none";
    }

    public void setExpiredDelay() {
        expiresAt = SystemClock.elapsedRealtime() + BID_LIFETIME_MILLIS;
    }

    public boolean isExpired() {
        return expiresAt > 0L && SystemClock.elapsedRealtime() >= expiresAt;
    }

    public void sendWinNotice(double price, BiddingResponseListener listener) {
        listener.onBidResponse(new JSONObject());
    }

    public void sendLossNotice(AuctionNotice notice) {
        sendLossNotice(notice.getReason(), notice.getPrice());
    }

    public void sendLossNotice(int reasonCode, double winnerPrice) {
        if (isExpired()) resetBid();
    }

    public boolean tryConnectingMediation(String mediation, MediationInfo data) {
        return false;
    }

    /** The current price of a network's unit of this type, or 0 when the network has none. */
    public double findNetworkECPM(String network, int adType) {
        MediationAdapter adapter = MediationHost.getAdapter(network);
        BiddingUnit unit = adapter == null ? null : adapter.getBiddingUnits().get(adType);
        return unit == null ? 0.0 : unit.getCpm();
    }

    // ---- Agents that the unit loads itself ----

    public void initAgentOnBidRequest(MediationAgent value) {
        agent = value;
        value.initialize(info);
    }

    public void setSelfLoadListenerFor(MediationAgent value) {
        value.setLoadListener(this);
    }

    @Override
    public void onLoaded(MediationAgent loaded) {
        onRequestSuccess();
    }

    @Override
    public void onFailedToLoad(MediationAgent failed) {
        onBidRequestFailed(new BiddingError(3, failed.getError()));
    }

    // ---- Results ----

    public void onRequestSuccess() {
        status = "bid";
        event("bid " + getCpm() + " from " + demandSource + " (accuracy " + priceAccuracy + ")");
    }

    public void onBidRequestFailed(String message) {
        onBidRequestFailed(new BiddingError(0, message));
    }

    @Override
    public void onBidRequestFailed(BiddingError value) {
        onBidRequestFailed(value, -1L);
    }

    /** A retry delay of -1 leaves the host's own. */
    public void onBidRequestFailed(BiddingError value, long delayMillis) {
        status = "failed";
        error = value;
        retryDelay = delayMillis;
        event("bid failed: " + value + (delayMillis >= 0 ? ", retry in " + delayMillis + " ms" : ""));
    }

    @Override
    public void onBidResponse(JSONObject response) {
        if (bid == null) onBidRequestFailed(new BiddingError(3, "No bid"));
        else onRequestSuccess();
    }

    // ---- OpenRTB requests sent by the host ----

    /**
     * Posts the JSON body on a worker thread; the answer comes back on the main thread through
     * onBidResponse, no content as "No bid". The host's bidding endpoint, when set, replaces the
     * scheme and host of the URL.
     */
    public void processPOSTRequest(String url, String body) {
        String target = url;
        String endpoint = MediationHost.getBiddingEndpoint();
        if (endpoint != null) target = endpoint + url.replaceFirst("^[a-z]+://[^/]+", "");
        String address = target;
        new Thread(() -> {
            Runnable result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    result = () -> onBidRequestFailed(new BiddingError(3, "No bid"));
                } else if (code == HttpURLConnection.HTTP_OK) {
                    JSONObject json = new JSONObject(read(connection.getInputStream()));
                    result = () -> onBidResponse(json);
                } else {
                    result = () -> onBidRequestFailed(new BiddingError(code, "HTTP " + code));
                }
                connection.disconnect();
            } catch (Throwable e) {
                result = () -> onBidRequestFailed(new BiddingError(2, e.toString()));
            }
            CASHandler.post(result);
        }, "bid-request").start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        in.close();
        return buffer.toString("UTF-8");
    }

    /** Takes the first bid of an OpenRTB response as the unit's bid, or none. */
    public void updateBid(JSONObject response) {
        JSONArray seats = response.optJSONArray("seatbid");
        JSONObject seat = seats == null ? null : seats.optJSONObject(0);
        JSONArray bids = seat == null ? null : seat.optJSONArray("bid");
        JSONObject first = bids == null ? null : bids.optJSONObject(0);
        if (first == null || first.optDouble("price", 0.0) <= 0.0) {
            setBid(null);
            return;
        }
        setBid(new BidResponse(seat.optString("seat", null), response.optString("id"),
                first.optString("id"), response.optString("cur", "USD"),
                first.optDouble("price"), first.optString("adm", null)));
        setExpiredDelay();
    }

    /** The OpenRTB no-bid reason codes. */
    public String getNoBidReasonMessage(int reason) {
        switch (reason) {
            case 1: return "Technical Error";
            case 2: return "Invalid Request";
            case 3: return "Known Web Spider";
            case 4: return "Suspected Non-Human Traffic";
            case 5: return "Cloud, Data center, or Proxy IP";
            case 6: return "Unsupported Device";
            case 7: return "Blocked Publisher or Site";
            case 8: return "Unmatched User";
            default: return "No bid";
        }
    }
}
