// Stand-in for the mediation host's load callback of app open ads (host API, not in the repository).
package com.cleversolutions.ads;

public interface LoadAdCallback {
    void onAdLoaded();

    void onAdFailedToLoad(AdError error);
}
