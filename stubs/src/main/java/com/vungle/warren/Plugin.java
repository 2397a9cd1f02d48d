// Stand-in for the Vungle 6.10 SDK plugin info (not in the repository): keeps the wrapper named.
package com.vungle.warren;

public final class Plugin {
    private static String wrapperInfo;

    private Plugin() {
    }

    public static void addWrapperInfo(VungleApiClient.WrapperFramework framework, String version) {
        wrapperInfo = framework + "/" + version;
    }

    public static String getWrapperInfo() {
        return wrapperInfo;
    }

    static void reset() {
        wrapperInfo = null;
    }
}
