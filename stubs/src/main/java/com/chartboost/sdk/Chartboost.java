// Stand-in for the Chartboost 9 SDK entry point (not in the repository): keeps the credentials,
// consents and logging level it is given and answers the start on the main looper; no networking.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.HashMap;
import java.util.Map;

public final class Chartboost {
    private static boolean started;
    private static String appId;
    private static String appSignature;
    private static LoggingLevel loggingLevel = LoggingLevel.NONE;
    private static final Map<String, DataUseConsent> consents = new HashMap<>();

    private Chartboost() {
    }

    /**
     * Fixed here, while Chartboost reports the SDK actually linked.
     */
    public static String getSDKVersion() {
        return "9.3.0";
    }

    public static boolean isSdkStarted() {
        return started;
    }

    public static String getAppId() {
        return appId;
    }

    /** Refuses empty credentials; otherwise started once the main looper runs. */
    public static void startWithAppId(Context context, String id, String signature, StartCallback callback) {
        appId = id;
        appSignature = signature;
        // Any non-empty credentials start this stub, while Chartboost checks them with its
        // servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null || id.isEmpty() || signature == null || signature.isEmpty()) {
                callback.onStartCompleted(new StartError(StartError.Code.INVALID_CREDENTIALS));
                return;
            }
            started = true;
            callback.onStartCompleted(null);
        });
    }

    public static LoggingLevel getLoggingLevel() {
        return loggingLevel;
    }

    public static void setLoggingLevel(LoggingLevel level) {
        loggingLevel = level;
    }

    /** Keeps one consent per privacy standard; a later one replaces it. */
    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        consents.put(consent.getPrivacyStandard(), consent);
    }

    public static DataUseConsent getDataUseConsent(Context context, String privacyStandard) {
        return consents.get(privacyStandard);
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        started = false;
        appId = null;
        appSignature = null;
        loggingLevel = LoggingLevel.NONE;
        consents.clear();
    }
}
