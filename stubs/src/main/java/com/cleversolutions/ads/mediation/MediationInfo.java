// Stand-in for the mediation host's waterfall line of one network (host API, not in the repository).
package com.cleversolutions.ads.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationInfo {
    private final String net;
    private final String identifier;
    private final String settings;
    private final boolean demo;
    private final double ecpm;

    public MediationInfo(String net, String identifier, String settings, boolean demo, double ecpm) {
        this.net = net;
        this.identifier = identifier;
        this.settings = settings;
        this.demo = demo;
        this.ecpm = ecpm;
    }

    public String getNet() {
        return net;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isDemo() {
        return demo;
    }

    public double getEcpm() {
        return ecpm;
    }

    /** Used by networks that load in their own mode unless the host set another. */
    public void setLoadingModeDefault(int mode) {
    }

    public JSONObject readSettings() {
        try {
            return new JSONObject(settings == null || settings.isEmpty() ? "{}" : settings);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The setting under the key; in demo mode a non-null demo value wins, and an empty value or the
     * unreplaced placeholder of the settings template gives an empty answer.
     */
    public String getString(String key, String placeholder, String demoValue) {
        if (demo && demoValue != null && !demoValue.isEmpty()) return demoValue;
        String value = readSettings().optString(key);
        if (value.equals(placeholder)) return "";
        return value;
    }
}
