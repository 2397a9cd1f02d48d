// Stand-in for the Vungle 6.10 SDK build constants (not in the repository), read by reflection.
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.10.5";
}
