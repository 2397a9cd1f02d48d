// Stand-in for the Facebook Audience Network SDK 6.11 settings (not in the repository): keeps the
// data processing options and the mixed audience flag it is given.
package com.facebook.ads;

public final class AdSettings {
    private static String[] dataProcessingOptions;
    private static int dataProcessingCountry;
    private static int dataProcessingState;
    private static boolean mixedAudience;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        dataProcessingCountry = country;
        dataProcessingState = state;
    }

    public static void setMixedAudience(boolean value) {
        mixedAudience = value;
    }

    // ---- Read back by the tests (not part of the SDK) ----

    public static String[] getDataProcessingOptions() { return dataProcessingOptions; }
    public static int getDataProcessingCountry() { return dataProcessingCountry; }
    public static int getDataProcessingState() { return dataProcessingState; }
    public static boolean isMixedAudience() { return mixedAudience; }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        dataProcessingOptions = null;
        dataProcessingCountry = 0;
        dataProcessingState = 0;
        mixedAudience = false;
    }
}
