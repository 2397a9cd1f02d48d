// Stand-in for the mediation host's ad error (host API, not in the repository).
package com.cleversolutions.ads;

public final class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        switch (code) {
            case 2: return "No internet connection detected";
            case 3: return "No Fill";
            case 6: return "Invalid configuration";
            case 1001: return "Ad are not ready. You need to call Load ads or use one of the automatic cache mode.";
            default: return "Internal error";
        }
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
