// Stand-in for the mediation host's privacy answers, derived from the AdsSettings (host API).
package com.cleversolutions.ads.mediation;

import com.cleversolutions.ads.AdsSettings;

public class PrivacySettings {
    private final AdsSettings settings;

    public PrivacySettings(AdsSettings settings) {
        this.settings = settings;
    }

    private static Boolean answer(int value) {
        if (value == 1) return Boolean.TRUE;
        if (value == 2) return Boolean.FALSE;
        return null;
    }

    /** Null while the user's consent is undefined. */
    public Boolean hasConsentGDPR(String network) {
        return answer(settings.getUserConsent());
    }

    /** True when the user opted out of sale, null while undefined. */
    public Boolean isOutSaleCCPA(String network) {
        return answer(settings.getCcpaStatus());
    }

    /** True when the audience is tagged as children, null while undefined. */
    public Boolean isAppliesCOPPA(String network) {
        return answer(settings.getTaggedAudience());
    }
}
