// Stand-in for the Tapjoy SDK entry point (not in the repository): keeps the privacy policy, the
// SDK key, the connect flags and the activity it is given; answers the connect on the main looper
// and hands out placements; no networking.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    private static TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();
    private static boolean connected;
    private static String sdkKey;
    private static Hashtable<String, String> connectFlags;
    private static Activity activity;

    private Tapjoy() {
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static String getVersion() {
        return "12.11.1";
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static boolean isConnected() {
        return connected;
    }

    /** Refuses an empty SDK key; otherwise connected once the main looper runs. */
    public static void connect(Context context, String key, Hashtable<String, String> flags, TJConnectListener listener) {
        sdkKey = key;
        connectFlags = flags;
        // Only the emptiness of the key is checked here, and the context and flags are merely
        // kept. Tapjoy contacts its servers with them and can fail for other reasons.
        post(() -> {
            if (key == null || key.isEmpty()) {
                listener.onConnectFailure();
                return;
            }
            connected = true;
            listener.onConnectSuccess();
        });
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static Hashtable<String, String> getConnectFlags() {
        return connectFlags;
    }

    public static void setActivity(Activity value) {
        activity = value;
    }

    /** A placement of the name, or null for an empty name. */
    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        if (placementName == null || placementName.isEmpty()) return null;
        return new TJPlacement(placementName, listener);
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        privacyPolicy = new TJPrivacyPolicy();
        connected = false;
        sdkKey = null;
        connectFlags = null;
        activity = null;
    }
}
