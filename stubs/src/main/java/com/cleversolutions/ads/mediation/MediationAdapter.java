// Stand-in for the mediation host's adapter base class (host API, not in the repository).
// The host creates the adapter by class name and drives it through startInit.
package com.cleversolutions.ads.mediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.CASAppOpen;
import com.cleversolutions.ads.bidding.BiddingUnit;
import com.cleversolutions.basement.CASHandler;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.reflect.KClass;

public abstract class MediationAdapter {
    private final String net;
    private String appID = "";
    private String userID = "";
    private String status = "none";
    private String error = "";
    private final Map<Integer, BiddingUnit> biddingUnits = new LinkedHashMap<>();

    public MediationAdapter(String net) {
        this.net = net;
    }

    public String getNet() {
        return net;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public Map<Integer, BiddingUnit> getBiddingUnits() {
        return biddingUnits;
    }

    // ---- The host's initialization ----

    /**
     * Prepares the settings, creates the bidding units of banner (1), interstitial (2) and rewarded
     * (4), checks the verify error, then runs initMain on the main thread unless another adapter
     * has locked this network.
     */
    public void startInit(MediationInfo info) {
        status = "initializing";
        MediationHost.register(this);
        try {
            prepareSettings(info);
            for (int type : new int[]{1, 2, 4}) {
                BiddingUnit unit = MediationHost.initBidding(this, type, info, type == 1 ? AdSize.BANNER : null);
                if (unit != null) biddingUnits.put(type, unit);
            }
            String verifyError = getVerifyError(false);
            if (verifyError != null && !verifyError.isEmpty()) {
                onInitialized(false, verifyError);
                return;
            }
            // The host warns of a missing integration that the network asks for.
            String integrationError = getIntegrationError(getContextService().getContext());
            if (integrationError != null) warning(integrationError);
        } catch (Throwable e) {
            onInitialized(false, e.toString());
            return;
        }
        MediationHost.whenUnlocked(net, this::runInitMain);
    }

    private void runInitMain() {
        CASHandler.main(() -> {
            try {
                initMain();
            } catch (Throwable e) {
                onInitialized(false, e.toString());
                return;
            }
            CASHandler.main(MediationHost.getInitTimeout(), () -> {
                if ("initializing".equals(status)) onInitializeTimeout();
            });
        });
    }

    public void onInitialized(boolean success, String error) {
        status = success ? "initialized" : "failed";
        this.error = error == null ? "" : error;
        MediationHost.event(net + " init: " + (success ? "success" : "failed: " + this.error));
    }

    /** Success reported after the delay, in milliseconds. */
    public void onInitializeDelayed(long delayMillis) {
        CASHandler.main(delayMillis, () -> onInitialized(true, ""));
    }

    public void onInitializeDelayed() {
        onInitializeDelayed(0L);
    }

    public void onInitializeTimeout() {
        warning("Initialization timeout");
    }

    public void lockInitializeNetwork(String network) {
        MediationHost.lock(network);
    }

    public void unlockInitializeNetwork(String network) {
        MediationHost.unlock(network);
    }

    // ---- Overridden by the adapters ----

    public String getVersionAndVerify() {
        return "";
    }

    public String getRequiredVersion() {
        return "";
    }

    public String getAdapterVersion() {
        return getRequiredVersion();
    }

    public KClass<?> getNetworkClass() {
        return kotlin.jvm.JvmClassMappingKt.getKotlinClass(getClass());
    }

    public String getVerifyError() {
        return "";
    }

    public String getVerifyError(boolean smallWaterfall) {
        return getVerifyError();
    }

    public boolean isEarlyInit() {
        return false;
    }

    public String getIntegrationError(Context context) {
        return null;
    }

    public void prepareSettings(MediationInfo info) {
    }

    public abstract void initMain();

    public MediationBannerAgent initBanner(MediationInfo info, AdSize size) {
        return initBanner(info);
    }

    public MediationBannerAgent initBanner(MediationInfo info) {
        throw new UnsupportedOperationException(net + " banner is not supported");
    }

    public MediationAgent initInterstitial(MediationInfo info) {
        throw new UnsupportedOperationException(net + " interstitial is not supported");
    }

    public MediationAgent initRewarded(MediationInfo info) {
        throw new UnsupportedOperationException(net + " rewarded is not supported");
    }

    public AppOpenAdAdapter initAppOpenAd(String settings, CASAppOpen manager) {
        throw new UnsupportedOperationException(net + " app open ad is not supported");
    }

    public BiddingUnit initBidding(int adType, MediationInfo info, AdSize size) {
        return null;
    }

    public void onDebugModeChanged(boolean debug) {
    }

    public void onMuteAdSoundsChanged(boolean muted) {
    }

    // ---- Host services ----

    /**
     * The settings key of the bidding id of an ad type: banner_rtb (mrec_rtb for a medium
     * rectangle when the network bids on it apart), inter_rtb, reward_rtb; null for other types.
     */
    public String getRemoteField(int adType, AdSize size, boolean separateMrec, boolean appOpen) {
        switch (adType) {
            case 1:
                return separateMrec && AdSize.MEDIUM_RECTANGLE.equals(size) ? "mrec_rtb" : "banner_rtb";
            case 2:
                return "inter_rtb";
            case 4:
                return "reward_rtb";
            default:
                return null;
        }
    }

    /**
     * The bidding unit of another active network whose mediation, named by the "mediation" key of
     * the settings, accepts this line; null when there is none.
     */
    public BiddingUnit getCrossMediation(String field, JSONObject settings, int adType, MediationInfo info) {
        return MediationHost.findCrossMediation(this, settings.optString("mediation"), adType, info);
    }

    /** The application's manifest meta-data under the key, or null. */
    public String getMetaData(String key) {
        try {
            Context context = getContextService().getContext();
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = app.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : value.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /** A static field of a class, read by reflection, as text; empty when it can't be read. */
    public String getConstValue(String className, String fieldName) {
        try {
            return String.valueOf(Class.forName(className).getField(fieldName).get(null));
        } catch (Throwable e) {
            return "";
        }
    }

    public void warning(String message) {
        Log.w("CAS", net + " " + message);
        MediationHost.event(net + " warning: " + message);
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String value) {
        appID = value;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String value) {
        userID = value;
    }

    public AdsSettings getSettings() {
        return MediationHost.getSettings();
    }

    public PrivacySettings getPrivacySettings() {
        return new PrivacySettings(getSettings());
    }

    public ContextService getContextService() {
        return MediationHost.getContextService();
    }

    public boolean isDemoAdMode() {
        return MediationHost.isDemoAdMode();
    }

    public boolean isAvoidAndroid8ANRAllowed() {
        return MediationHost.isAvoidAndroid8ANRAllowed();
    }
}
