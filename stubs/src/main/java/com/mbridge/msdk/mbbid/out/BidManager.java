// Stand-in for the Mintegral SDK 16.2 bid manager (not in the repository): answers a bid through
// the listener on the main looper, at the floor price (or its own minimum without one), with a new
// token that the ad loads of the same unit accept; refused before init.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.system.a;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BidManager {
    /** The price of a bid without a floor. */
    public static final String MIN_PRICE = "0.01";

    private static final Map<String, String> issuedTokens = new HashMap<>();

    private final String unitId;
    private final String floorPrice;
    private BidListennning listener;

    public BidManager(String placementId, String unitId, String floorPrice) {
        this.unitId = unitId;
        this.floorPrice = floorPrice;
    }

    public BidManager(BannerBidRequestParams params) {
        this(params.placementId, params.unitId, params.floorPrice);
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!a.isInitialized()) {
                listener.onFailed("init error");
                return;
            }
            String token = UUID.randomUUID().toString();
            issuedTokens.put(token, unitId);
            String price = floorPrice == null ? MIN_PRICE : floorPrice;
            listener.onSuccessed(new BidResponsed(UUID.randomUUID().toString(), price, "USD", token));
        });
    }

    /** Why a load of the unit from the token is refused, or null when it is accepted. */
    public static String checkToken(String unitId, String token) {
        if (!a.isInitialized()) return "init error";
        if (token == null || token.isEmpty()) return "bid token is empty";
        if (!unitId.equals(issuedTokens.get(token))) return "bid token is not of this unit";
        return null;
    }
}
