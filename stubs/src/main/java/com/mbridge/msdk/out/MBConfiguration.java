// Stand-in for the Mintegral SDK 16.2 configuration (not in the repository): its version is read
// by reflection.
package com.mbridge.msdk.out;

public final class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.2.61";

    private MBConfiguration() {
    }
}
