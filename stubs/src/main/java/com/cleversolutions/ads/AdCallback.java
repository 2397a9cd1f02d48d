// Stand-in for the mediation host's show callback of app open ads (host API, not in the repository).
package com.cleversolutions.ads;

public interface AdCallback {
    void onShown(AdStatusHandler ad);

    void onShowFailed(String message);

    void onClosed();
}
