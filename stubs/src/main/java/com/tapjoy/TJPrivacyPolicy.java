// Stand-in for the Tapjoy SDK privacy policy (not in the repository): keeps what it is given;
// a value never given stays null.
package com.tapjoy;

public class TJPrivacyPolicy {
    private Boolean subjectToGDPR;
    private String userConsent;
    private Boolean belowConsentAge;
    private String usPrivacy;

    public Boolean getSubjectToGDPR() {
        return subjectToGDPR;
    }

    public void setSubjectToGDPR(boolean value) {
        subjectToGDPR = value;
    }

    public String getUserConsent() {
        return userConsent;
    }

    public void setUserConsent(String value) {
        userConsent = value;
    }

    public Boolean getBelowConsentAge() {
        return belowConsentAge;
    }

    public void setBelowConsentAge(boolean value) {
        belowConsentAge = value;
    }

    public String getUSPrivacy() {
        return usPrivacy;
    }

    public void setUSPrivacy(String value) {
        usPrivacy = value;
    }
}
