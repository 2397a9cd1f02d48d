// Stand-in for the Chartboost 9 SDK banner callback (not in the repository).
package com.chartboost.sdk.callbacks;

public interface BannerCallback extends AdCallback {
}
