// Stand-in for the Unity Ads 4.4.1 SDK (not in the repository): keeps what it is given, answers
// loads and shows through the listeners on the main looper, does no networking.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR, TIMEOUT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static boolean initialized;
    private static boolean debugMode;
    private static String gameId;
    private static final Set<String> loaded = new HashSet<>();

    private UnityAds() {
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static String getVersion() {
        return "4.4.1";
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getGameId() {
        return gameId;
    }

    /** Refuses an empty game id; otherwise initialized once the main looper runs. */
    public static void initialize(Context context, String id, boolean test, IUnityAdsInitializationListener listener) {
        if (id == null || id.isEmpty()) {
            post(() -> listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Game ID is empty"));
            return;
        }
        gameId = id;
        // The test flag and the context are ignored here, while Unity Ads uses the flag to serve
        // test ads.
        post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (!initialized) {
            post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized"));
        } else if (placementId == null || placementId.isEmpty()) {
            post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Placement ID is empty"));
        } else {
            // Once initialized, every non-empty placement loads here, so NO_FILL and TIMEOUT never
            // arrive. Unity Ads can report both.
            post(() -> {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            });
        }
    }

    /** A loaded placement is shown once: start, click, completion; any other is not ready. */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (!loaded.remove(placementId)) {
            post(() -> listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready"));
            return;
        }
        post(() -> {
            listener.onUnityAdsShowStart(placementId);
            // Every show here clicks and completes. Unity Ads reports a click only on a user tap
            // and can also complete as SKIPPED.
            listener.onUnityAdsShowClick(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        initialized = false;
        debugMode = false;
        gameId = null;
        loaded.clear();
    }
}
