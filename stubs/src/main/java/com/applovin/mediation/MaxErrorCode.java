// Stand-in for the AppLovin MAX error codes (not in the repository).
package com.applovin.mediation;

public final class MaxErrorCode {
    public static final int UNSPECIFIED = -1;
    public static final int NO_FILL = 204;
    public static final int NETWORK_TIMEOUT = -1001;
    public static final int NO_NETWORK = -1009;

    private MaxErrorCode() {
    }
}
