// Stand-in for the IronSource SDK 7.3 utilities (not in the repository).
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "7.3.0.1";
    }
}
