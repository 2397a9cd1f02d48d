// Stand-in for the mediation host's ad types (host API, not in the repository).
package com.cleversolutions.ads;

public enum AdType {
    Banner, Interstitial, Rewarded, AppOpen, None
}
