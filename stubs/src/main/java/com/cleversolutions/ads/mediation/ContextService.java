// Stand-in for the mediation host's context service (host API, not in the repository).
package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextService {
    private final Application application;
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public ContextService(Application application) {
        this.application = application;
    }

    /** The current activity when there is one, otherwise the application. */
    public Context getContext() {
        Activity current = getActivityOrNull();
        return current != null ? current : application;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivityOrNull() {
        return activity.get();
    }

    public Activity getActivity() {
        Activity current = getActivityOrNull();
        if (current == null) throw new ActivityNotFoundException();
        return current;
    }

    public void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }

    public static class ActivityNotFoundException extends IllegalStateException {
        public ActivityNotFoundException() {
            super("Activity not found");
        }
    }
}
