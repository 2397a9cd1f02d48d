// Stand-in for the Mintegral SDK 16.2 constants (not in the repository).
package com.mbridge.msdk;

public final class MBridgeConstans {
    public static boolean DEBUG = false;

    private MBridgeConstans() {
    }
}
