// Stand-in for the MobFox SDK's script engine (not in the repository): only the lock that guards
// the shared preferences the engine also writes.
package com.mobfox.android.core.javascriptengine;

import java.util.concurrent.locks.ReentrantLock;

public final class ControllerEngine {
    private static final ReentrantLock prefsLock = new ReentrantLock();

    private ControllerEngine() {
    }

    public static void aquirePrefsLock() {
        prefsLock.lock();
    }

    public static void releasePrefsLock() {
        prefsLock.unlock();
    }

    public static boolean isPrefsLocked() {
        return prefsLock.isLocked();
    }
}
