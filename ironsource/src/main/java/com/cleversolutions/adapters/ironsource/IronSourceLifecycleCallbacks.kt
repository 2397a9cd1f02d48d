/*
 * Forwards activity pause and resume events to IronSource once the adapter registers an instance
 * with the application. Activities in the SDK's own package are skipped, and any throwable is
 * logged under the "CAS" tag instead of being rethrown. All other lifecycle events are ignored.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.ironsource.mediationsdk.IronSource

class IronSourceLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        try {
            // Only app activities are forwarded; class names starting with the SDK's package
            // prefix are left out.
            if (!activity.javaClass.name.startsWith("com.ironsource.sdk.")) {
                IronSource.onPause(activity)
            }
        } catch (t: Throwable) {
            Log.e("CAS", "IronSource Activity lifecycle", t)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            // The same prefix check as on pause keeps resume calls limited to app activities.
            if (!activity.javaClass.name.startsWith("com.ironsource.sdk.")) {
                IronSource.onResume(activity)
            }
        } catch (t: Throwable) {
            Log.e("CAS", "IronSource Activity lifecycle", t)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }
}
