// Stand-in for the Chartboost 9 SDK CCPA consent (not in the repository).
package com.chartboost.sdk.privacy.model;

public class CCPA extends DataUseConsent {
    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }

    public CCPA(CCPA_CONSENT consent) {
        super("ccpa", consent);
    }
}
