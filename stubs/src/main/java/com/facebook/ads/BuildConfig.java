// Stand-in for the Facebook Audience Network SDK 6.11 build constants (not in the repository).
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.11.0";

    private BuildConfig() {
    }
}
