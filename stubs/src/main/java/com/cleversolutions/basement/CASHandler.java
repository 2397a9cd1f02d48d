// Stand-in for the mediation host's thread handler (host API, not in the repository).
package com.cleversolutions.basement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.cleversolutions.ads.mediation.MediationHost;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CASHandler {
    private static Handler handler;

    private CASHandler() {
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper())
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    private static Runnable wrap(Function0<Unit> action) {
        return action::invoke;
    }

    /** Runs at once when called on the main thread, otherwise posts to it. */
    public static void main(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run();
        else handler().post(action);
    }

    public static void main(Function0<Unit> action) {
        main(wrap(action));
    }

    /** Posts to the main thread after the delay in milliseconds. */
    public static void main(long delayMillis, Runnable action) {
        handler().postDelayed(action, delayMillis);
    }

    public static void main(long delayMillis, Function0<Unit> action) {
        main(delayMillis, wrap(action));
    }

    /** Queues the action to run after the current work. */
    public static void post(Runnable action) {
        handler().post(action);
    }

    public static void post(Function0<Unit> action) {
        post(wrap(action));
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) MediationHost.getContextService()
                    .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}
