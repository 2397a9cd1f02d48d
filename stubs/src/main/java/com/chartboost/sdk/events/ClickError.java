// Stand-in for the Chartboost 9 SDK click error (not in the repository).
package com.chartboost.sdk.events;

public class ClickError {
    public enum Code { INTERNAL }

    private final Code code;

    public ClickError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
