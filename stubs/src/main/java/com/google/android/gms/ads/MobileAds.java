// Stand-in for the Google Mobile Ads SDK (not in the repository): keeps the request configuration
// and the flags it is given, answers initialize through the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.mediation.VersionInfo;

import java.util.Collections;

public final class MobileAds {
    private static RequestConfiguration configuration = new RequestConfiguration.Builder().build();
    private static boolean appMuted;
    private static boolean mediationInitDisabled;

    private MobileAds() {
    }

    public static VersionInfo getVersion() {
        // Always 21.0.0 here, whatever SDK is installed.
        return new VersionInfo(21, 0, 0);
    }

    public static RequestConfiguration getRequestConfiguration() {
        return configuration;
    }

    public static void setRequestConfiguration(RequestConfiguration value) {
        configuration = value;
    }

    public static void disableMediationAdapterInitialization(Context context) {
        mediationInitDisabled = true;
    }

    public static boolean isMediationInitDisabled() {
        return mediationInitDisabled;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Reports one READY entry named after this class and never reads the mediation flag; the
        // SDK starts each adapter unless disabled and reports one status per adapter.
        InitializationStatus status = new InitializationStatus(Collections.singletonMap(
                MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        configuration = new RequestConfiguration.Builder().build();
        appMuted = false;
        mediationInitDisabled = false;
    }
}
