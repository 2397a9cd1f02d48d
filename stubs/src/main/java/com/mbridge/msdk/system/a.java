// Stand-in for the Mintegral SDK 16.2 SDK object (not in the repository): keeps the privacy
// answers and the credentials, answers init through the listener on the main looper.
package com.mbridge.msdk.system;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class a {
    private final Map<String, Integer> userPrivateInfo = new HashMap<>();
    private Integer consentStatus;
    private boolean doNotTrack;
    private boolean initialized;
    private String appId;

    /** True once the SDK object that the factory hands out has initialized. */
    public static boolean isInitialized() {
        return MBridgeSDKFactory.getMBridgeSDK().initialized;
    }

    public void setUserPrivateInfoType(Context context, String key, int value) {
        userPrivateInfo.put(key, value);
    }

    public Integer getUserPrivateInfoType(String key) {
        return userPrivateInfo.get(key);
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public Integer getConsentStatus() {
        return consentStatus;
    }

    public void setDoNotTrackStatus(Context context, boolean status) {
        doNotTrack = status;
    }

    public boolean getDoNotTrackStatus() {
        return doNotTrack;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Refuses empty credentials; otherwise initialized once the main looper runs. */
    public void init(Map<String, String> config, Application application, SDKInitStatusListener listener) {
        String id = config.get("appId");
        String key = config.get("appKey");
        Handler main = new Handler(Looper.getMainLooper());
        if (id == null || id.isEmpty() || key == null || key.isEmpty()) {
            main.post(() -> listener.onInitFail("appId or appKey is empty"));
            return;
        }
        appId = id;
        main.post(() -> {
            initialized = true;
            listener.onInitSuccess();
        });
    }
}
