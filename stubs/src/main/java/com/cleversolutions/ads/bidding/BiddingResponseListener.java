// Stand-in for the mediation host's bid response listener (host API, not in the repository).
package com.cleversolutions.ads.bidding;

import org.json.JSONObject;

public interface BiddingResponseListener {
    void onBidResponse(JSONObject response);

    void onBidRequestFailed(BiddingError error);
}
