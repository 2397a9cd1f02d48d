// Stand-in for the Chartboost 9 SDK interstitial callback (not in the repository).
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends DismissibleAdCallback {
}
