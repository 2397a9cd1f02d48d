// Stand-in for the Mintegral SDK 16.2 factory of the SDK object (not in the repository).
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.a;

public final class MBridgeSDKFactory {
    private static a sdk = new a();

    private MBridgeSDKFactory() {
    }

    public static a getMBridgeSDK() {
        return sdk;
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        sdk = new a();
    }
}
