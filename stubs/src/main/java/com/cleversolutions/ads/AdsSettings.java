// Stand-in for the mediation host's global ads settings (host API, not in the repository).
package com.cleversolutions.ads;

import java.util.HashSet;
import java.util.Set;

public class AdsSettings {
    private boolean debugMode;
    private boolean mutedAdSounds;
    /** 0 undefined, 1 children, 2 not children. */
    private int taggedAudience;
    /** 0 undefined, 1 accepted, 2 denied. */
    private int userConsent;
    /** 0 undefined, 1 opted out of sale, 2 opted in. */
    private int ccpaStatus;
    private int bannerRefreshInterval = 30;
    private final Set<String> testDeviceIDs = new HashSet<>();

    public boolean getDebugMode() { return debugMode; }
    public void setDebugMode(boolean value) { debugMode = value; }
    public boolean getMutedAdSounds() { return mutedAdSounds; }
    public void setMutedAdSounds(boolean value) { mutedAdSounds = value; }
    public int getTaggedAudience() { return taggedAudience; }
    public void setTaggedAudience(int value) { taggedAudience = value; }
    public int getUserConsent() { return userConsent; }
    public void setUserConsent(int value) { userConsent = value; }
    public int getCcpaStatus() { return ccpaStatus; }
    public void setCcpaStatus(int value) { ccpaStatus = value; }
    public int getBannerRefreshInterval() { return bannerRefreshInterval; }
    public void setBannerRefreshInterval(int value) { bannerRefreshInterval = value; }
    public Set<String> getTestDeviceIDs() { return testDeviceIDs; }
}
