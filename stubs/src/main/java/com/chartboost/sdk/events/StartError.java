// Stand-in for the Chartboost 9 SDK start error (not in the repository).
package com.chartboost.sdk.events;

public class StartError {
    public enum Code { INVALID_CREDENTIALS }

    private final Code code;

    public StartError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
