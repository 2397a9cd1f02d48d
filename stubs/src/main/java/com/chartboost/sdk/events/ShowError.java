// Stand-in for the Chartboost 9 SDK show error (not in the repository).
package com.chartboost.sdk.events;

public class ShowError {
    public enum Code { NO_CACHED_AD }

    private final Code code;
    private final Exception exception;

    public ShowError(Code code, Exception exception) {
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
