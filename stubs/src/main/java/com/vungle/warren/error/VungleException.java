// Stand-in for the Vungle 6.10 SDK exception (not in the repository): a code and its message.
package com.vungle.warren.error;

public class VungleException extends Exception {
    private final int exceptionCode;

    /**
     * Takes a message; the SDK's constructor takes only the code.
     */
    public VungleException(int code, String message) {
        super(message);
        exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
