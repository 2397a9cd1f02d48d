// Stand-in for the MobFox SDK's preference storage (not in the repository): keeps the strings it is
// given.
package com.mobfox.android.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class MFXStorage {
    private static final MFXStorage instance = new MFXStorage();
    private final Map<String, String> prefs = new HashMap<>();

    private MFXStorage() {
    }

    public static MFXStorage sharedInstance(Context context) {
        return instance;
    }

    public void setPrefString(String key, String value) {
        prefs.put(key, value);
    }

    public String getPrefString(String key) {
        return prefs.get(key);
    }
}
