// Stand-in for the AppLovin SDK entry point (not in the repository): one instance per SDK key,
// initialization answered on the main looper, does no networking.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinSdk {
    public static final String VERSION = "11.11.3";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    private final String sdkKey;
    private final AppLovinSdkSettings settings;
    private final AppLovinAdService adService = new AppLovinAdService();
    private boolean initialized;

    private AppLovinSdk(String sdkKey, AppLovinSdkSettings settings) {
        this.sdkKey = sdkKey;
        this.settings = settings;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Refuses an empty SDK key; the same key gives the same instance. */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        if (sdkKey == null || sdkKey.isEmpty()) throw new IllegalArgumentException("No SDK key specified");
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) instances.put(sdkKey, sdk = new AppLovinSdk(sdkKey, settings));
        return sdk;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        // Fetches nothing: it marks the instance initialized and answers with an empty
        // configuration on the main looper, where the SDK loads its configuration from AppLovin's
        // servers.
        post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Forgets the instances of an earlier run. */
    public static void reset() {
        instances.clear();
    }
}
