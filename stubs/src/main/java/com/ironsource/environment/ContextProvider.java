// Stand-in for the IronSource SDK 7.3 activity provider (not in the repository): keeps the activity it is given.
package com.ironsource.environment;

import android.app.Activity;

public final class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();
    private Activity activity;

    public static ContextProvider getInstance() {
        return instance;
    }

    public void updateActivity(Activity value) {
        activity = value;
    }
}
