// Stand-in for the mediation host's agent base class (host API, not in the repository).
// It keeps the agent's status and reports every event to the host's listener.
package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.basement.CASHandler;

public abstract class MediationAgent {
    /** Receives the load results of one agent: the host, or a bidding unit that loads it. */
    public interface LoadListener {
        void onLoaded(MediationAgent agent);

        void onFailedToLoad(MediationAgent agent);
    }

    private MediationInfo info;
    private String status = "none";
    private String error;
    private int errorCode;
    private LoadListener loadListener;
    private boolean waitForPayments;

    /** Called by the host before the first request. */
    public void initialize(MediationInfo info) {
        this.info = info;
    }

    public MediationInfo getInfo() {
        return info;
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    protected void event(String event) {
        MediationHost.event(getNetwork() + " " + getClass().getSimpleName() + ": " + event);
    }

    // ---- Requests, driven by the host ----

    /** Starts a request; any exception of the agent fails the load. */
    public void beginRequest() {
        status = "loading";
        error = null;
        errorCode = 0;
        event("loading");
        try {
            requestAd();
        } catch (Throwable e) {
            onAdFailedToLoad(e.toString(), 0);
        }
    }

    protected abstract void requestAd();

    protected void showAd() {
    }

    /** The host's show: only a loaded agent is shown; an exception fails the show. */
    public void show() {
        if (!"loaded".equals(status) || !isAdCached()) {
            showFailed(new AdError(1001).getMessage());
            return;
        }
        try {
            showAd();
        } catch (Throwable e) {
            showFailed(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public void disposeAd() {
        status = "disposed";
    }

    public void requestMainThread() {
        CASHandler.main(() -> {
            try {
                onRequestMainThread();
            } catch (Throwable e) {
                onAdFailedToLoad(e.toString(), 0);
            }
        });
    }

    public void onRequestMainThread() {
    }

    public void destroyMainThread(Object target) {
        if (target == null) return;
        CASHandler.main(() -> onDestroyMainThread(target));
    }

    public void onDestroyMainThread(Object target) {
        if (target instanceof View) {
            View view = (View) target;
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // ---- Events reported by the agent ----

    public void onAdLoaded() {
        status = "loaded";
        error = null;
        event("loaded");
        if (loadListener != null) loadListener.onLoaded(this);
    }

    public void onAdFailedToLoad(int code) {
        onAdFailedToLoad(new AdError(code).getMessage(), code, -1f);
    }

    public void onAdFailedToLoad(String message) {
        onAdFailedToLoad(message, 0, -1f);
    }

    public void onAdFailedToLoad(String message, int code) {
        onAdFailedToLoad(message, code, -1f);
    }

    public void onAdFailedToLoad(String message, int code, float failureInterval) {
        errorCode = code;
        onAdFailedToLoad(message, failureInterval);
    }

    /** Every failure ends here: a failure interval of -1 leaves the host's retry delay. */
    public void onAdFailedToLoad(String message, float failureInterval) {
        status = "failed";
        error = message;
        event("failed: " + message + " (code " + errorCode
                + (failureInterval >= 0f ? ", retry in " + failureInterval + " s)" : ")"));
        if (loadListener != null) loadListener.onFailedToLoad(this);
    }

    public void onAdShown() {
        status = "shown";
        event("shown");
    }

    public void onAdClicked() {
        event("clicked");
    }

    public void onAdCompleted() {
        event("completed");
    }

    public void onAdClosed() {
        status = "closed";
        event("closed");
    }

    public void showFailed(String message) {
        error = message;
        event("show failed: " + message);
    }

    public void onAdRevenuePaid(double revenue, int precision) {
        event("revenue " + revenue + " (precision " + precision + ")");
    }

    public void log(String message) {
        log(message, false);
    }

    public void log(String message, boolean force) {
        if (force || MediationHost.getSettings().getDebugMode())
            Log.d("CAS", getNetwork() + " " + message);
        event("log: " + message);
    }

    public void warning(String message) {
        Log.w("CAS", getNetwork() + " " + message);
        event("warning: " + message);
    }

    // ---- Answers to the host ----

    public boolean isAdCached() {
        return "loaded".equals(status);
    }

    public boolean isAdReady() {
        return isAdCached();
    }

    public boolean isShowWithoutNetwork() {
        return false;
    }

    public String getVersionInfo() {
        return "";
    }

    public String getCreativeIdentifier() {
        return null;
    }

    public String getNetwork() {
        return info != null ? info.getNet() : "";
    }

    public String getIdentifier() {
        return info != null ? info.getIdentifier() : "";
    }

    public boolean getWaitForPayments() {
        return waitForPayments;
    }

    public void setWaitForPayments(boolean value) {
        waitForPayments = value;
    }

    public double getFloorEcpm() {
        return info != null ? info.getEcpm() : 0.0;
    }

    // ---- Host services ----

    public ContextService getContextService() {
        return MediationHost.getContextService();
    }

    public Context getContext() {
        return getContextService().getContext();
    }

    public Activity findActivity() {
        return getContextService().getActivity();
    }

    public AdsSettings getAdSettings() {
        return MediationHost.getSettings();
    }
}
