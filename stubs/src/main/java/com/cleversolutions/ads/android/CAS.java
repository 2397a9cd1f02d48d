// Stand-in for the mediation host's entry point (host API, not in the repository).
package com.cleversolutions.ads.android;

import com.cleversolutions.ads.TargetingOptions;

public final class CAS {
    /** The user's targeting options, set by the app. */
    public static final TargetingOptions targetingOptions = new TargetingOptions();

    private CAS() {
    }

    public static TargetingOptions getTargetingOptions() {
        return targetingOptions;
    }

    public static String getSDKVersion() {
        return "2.9.0";
    }
}
