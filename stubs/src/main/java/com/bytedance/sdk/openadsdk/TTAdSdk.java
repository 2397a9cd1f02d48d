// Stand-in for the Pangle SDK 3.9.0.5 entry point (not in the repository): keeps the config it is
// given, answers init through the callback on the main looper, does no networking.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private static final TTAdManager manager = new TTAdManager();
    private static TTAdConfig config;
    private static boolean initialized;

    private TTAdSdk() {
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Refuses an empty app id; otherwise initialized once the main looper runs. */
    public static void init(Context context, TTAdConfig adConfig, InitCallback callback) {
        if (adConfig.getAppId() == null || adConfig.getAppId().isEmpty()) {
            post(() -> callback.fail(-1, "App id is empty"));
            return;
        }
        config = adConfig;
        post(() -> {
            initialized = true;
            callback.success();
        });
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    public static boolean isInitSuccess() {
        return initialized;
    }

    public static TTAdConfig getConfig() {
        return config;
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        config = null;
        initialized = false;
        manager.lastSlot = null;
    }
}
