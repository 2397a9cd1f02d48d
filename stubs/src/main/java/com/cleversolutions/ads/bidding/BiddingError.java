// Stand-in for the mediation host's bidding error (host API, not in the repository).
package com.cleversolutions.ads.bidding;

import org.json.JSONObject;

public class BiddingError {
    private final int code;
    private final String message;
    private final JSONObject json;

    public BiddingError(int code, String message, JSONObject json) {
        this.code = code;
        this.message = message;
        this.json = json;
    }

    public BiddingError(int code, String message) {
        this(code, message, null);
    }

    public BiddingError(String message) {
        this(0, message, null);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return message + " (code " + code + ")";
    }
}
