// Stand-in for the Vungle 6.10 SDK (not in the repository): keeps what it is given, answers loads
// and plays through the callbacks on the main looper, does no networking.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.vungle.warren.error.VungleException;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static Context context;
    private static boolean initialized;
    private static String appId;
    private static VungleSettings settings;
    private static Boolean coppaStatus;
    private static Consent consentStatus;
    private static Consent ccpaStatus;
    private static final Set<String> loaded = new HashSet<>();

    private Vungle() {
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    static Context getContext() {
        return context;
    }

    /** Refuses an empty app id; otherwise initialized once the main looper runs. */
    public static void init(String id, Context appContext, InitCallback callback, VungleSettings vungleSettings) {
        if (id == null || id.isEmpty()) {
            post(() -> callback.onError(new VungleException(6, "App id is empty")));
            return;
        }
        appId = id;
        context = appContext;
        settings = vungleSettings;
        post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppId() {
        return appId;
    }

    public static VungleSettings getSettings() {
        return settings;
    }

    public static void updateUserCoppaStatus(boolean restricted) {
        coppaStatus = restricted;
    }

    public static Boolean getUserCoppaStatus() {
        return coppaStatus;
    }

    /**
     * The message version is ignored here, while Vungle keeps it alongside the consent status.
     */
    public static void updateConsentStatus(Consent status, String messageVersion) {
        consentStatus = status;
    }

    public static Consent getConsentStatus() {
        return consentStatus;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static Consent getCCPAStatus() {
        return ccpaStatus;
    }

    private static String key(String placementId, String markup) {
        return placementId + "\n" + markup;
    }

    /** The refusal of a load: the SDK not initialized or an empty placement; null when accepted. */
    static VungleException refusal(String placementId) {
        if (!initialized) return new VungleException(9, "Vungle is not initialized");
        if (placementId == null || placementId.isEmpty()) return new VungleException(13, "Placement not found");
        return null;
    }

    /** Loads the placement (or the ad markup of a bid for it). */
    public static void loadAd(String placementId, String markup, AdConfig config, LoadAdCallback callback) {
        VungleException error = refusal(placementId);
        post(() -> {
            if (error != null) {
                callback.onError(placementId, error);
                return;
            }
            // Every load that passes refusal succeeds here, while Vungle can fail a load when no
            // ad is served.
            loaded.add(key(placementId, markup));
            callback.onAdLoad(placementId);
        });
    }

    public static boolean canPlayAd(String placementId, String markup) {
        return loaded.contains(key(placementId, markup));
    }

    /** Takes the loaded ad out for display; a placement not loaded gets an error and null. */
    static boolean take(String placementId, String markup, PlayAdCallback callback) {
        if (loaded.remove(key(placementId, markup))) return true;
        post(() -> callback.onError(placementId, new VungleException(10, "Ad is not ready: " + placementId)));
        return false;
    }

    /** Plays a loaded ad once: start, view, click, reward, end. */
    public static void playAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        if (!take(placementId, markup, callback)) return;
        post(() -> {
            // Every play here is viewed, clicked, rewarded and completed. Vungle reports a click,
            // a reward and completion only as the user acts.
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdClick(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, true);
            callback.onAdEnd(placementId);
        });
    }

    public static VungleNativeAd getNativeAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        return take(placementId, markup, callback) ? new VungleNativeAd(context, placementId, callback) : null;
    }

    /** The bid token: the app id and placement encoded; null before init or without placement. */
    public static String getAvailableBidTokens(Context ctx, String placementId, int size) {
        if (!initialized || placementId == null || placementId.isEmpty()) return null;
        // The token here is only the app id and the placement in Base64. Vungle's token is data
        // the SDK builds itself.
        return Base64.encodeToString((appId + ":" + placementId).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        context = null;
        initialized = false;
        appId = null;
        settings = null;
        coppaStatus = null;
        consentStatus = null;
        ccpaStatus = null;
        loaded.clear();
        Plugin.reset();
    }
}
