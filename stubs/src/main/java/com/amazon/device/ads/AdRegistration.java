// Stand-in for the Amazon Mobile Ads SDK registration (not in the repository): keeps the app key,
// the testing and logging flags and whether the app registered; an empty app key is refused.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static String appKey;
    private static boolean testing;
    private static boolean logging;
    private static boolean registered;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("App key is empty");
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static boolean isTestingEnabled() {
        return testing;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static boolean isLoggingEnabled() {
        return logging;
    }

    public static void registerApp(Context context) {
        // The context is ignored here and registering only records whether an app key was set,
        // unlike the SDK, which uses the context to initialize.
        registered = appKey != null;
    }

    public static boolean isRegistered() {
        return registered;
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        appKey = null;
        testing = false;
        logging = false;
        registered = false;
    }
}
