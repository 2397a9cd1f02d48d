// Stand-in for the Chartboost 9 SDK cache (load) error (not in the repository).
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code { INTERNET_UNAVAILABLE, NETWORK_FAILURE, NO_AD_FOUND, SESSION_NOT_STARTED, INVALID_LOCATION, BANNER_DISABLED }

    private final Code code;
    private final Exception exception;

    public CacheError(Code code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }

    public Code getCode() {
        return code;
    }

    public Exception getException() {
        return exception;
    }
}
