// Stand-in for the Amazon Mobile Ads SDK version (not in the repository): read by reflection.
package com.amazon.device.ads;

public final class Version {
    private static final String buildVersion = "6.0.0";

    private Version() {
    }
}
