// Stand-in for the IronSource SDK 7.3 log listener (not in the repository).
package com.ironsource.mediationsdk.logger;

public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int logLevel);
}
