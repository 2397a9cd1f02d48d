// Stand-in for the Pangle SDK init config and its builder (not in the repository): keeps the app id,
// debug flag and privacy answers it is given; GDPR and CCPA stay null unless set.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private String appId;
    private boolean debug;
    private int coppa;
    private Integer gdpr;
    private Integer ccpa;

    private TTAdConfig() {
    }

    public String getAppId() { return appId; }
    public boolean isDebug() { return debug; }
    public int getCoppa() { return coppa; }
    public Integer getGDPR() { return gdpr; }
    public Integer getCCPA() { return ccpa; }

    public static final class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String value) { config.appId = value; return this; }
        public Builder debug(boolean value) { config.debug = value; return this; }
        /**
         * This and the next setter drop their flag in this stub, while the Pangle builder keeps
         * both for the SDK.
         */
        public Builder useTextureView(boolean value) { return this; }
        public Builder supportMultiProcess(boolean value) { return this; }
        public Builder coppa(int value) { config.coppa = value; return this; }
        public Builder setGDPR(int value) { config.gdpr = value; return this; }
        public Builder setCCPA(int value) { config.ccpa = value; return this; }

        public TTAdConfig build() {
            return config;
        }
    }
}
