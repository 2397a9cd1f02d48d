// Stand-in for the Chartboost 9 SDK COPPA consent (not in the repository): true when the app
// is directed to children.
package com.chartboost.sdk.privacy.model;

public class COPPA extends DataUseConsent {
    public COPPA(boolean isChildDirected) {
        super("coppa", isChildDirected);
    }
}
