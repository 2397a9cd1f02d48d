// Stand-in for the Chartboost 9 SDK start callback (not in the repository).
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {
    /** A null error means the SDK started. */
    void onStartCompleted(StartError error);
}
