// Stand-in for the IronSource SDK 7.3 (not in the repository): keeps what it is given (user id,
// consent, metadata, segment, the ad units of each init), answers loads through the listeners on
// the main looper and, on show, reports open, impression, click, reward and close. It refuses
// an empty app key, loads of ad units that no init named, empty instance ids and shows before a
// load. No networking: the ads it fills come from the demand set by serveDemand.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static String appKey;
    private static String userId;
    private static Boolean consent;
    private static boolean adaptersDebug;
    private static IronSourceSegment segment;
    private static Activity resumedActivity;
    private static final Map<String, List<String>> metaData = new HashMap<>();
    private static final Set<AD_UNIT> adUnits = EnumSet.noneOf(AD_UNIT.class);
    private static final Set<AD_UNIT> demandOnlyAdUnits = EnumSet.noneOf(AD_UNIT.class);
    private static String demandNetwork = "ironsource";
    private static Double demandRevenue;
    private static int auctions;
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoManualListener rewardedListener;
    private static ISDemandOnlyInterstitialListener demandOnlyInterstitialListener;
    private static ISDemandOnlyRewardedVideoListener demandOnlyRewardedListener;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static AdInfo interstitialAd;
    private static AdInfo rewardedAd;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();

    private IronSource() {
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static IronSourceError notInitialized(AD_UNIT unit) {
        return new IronSourceError(508, unit + " is not initialized");
    }

    private static IronSourceError emptyInstance() {
        return new IronSourceError(501, "Instance id is empty");
    }

    private static IronSourceError noAdToShow() {
        return new IronSourceError(509, "No ads to show");
    }

    private static AdInfo fill(String instanceId) {
        // Auction ids here count up as auction-1, auction-2 and so on, and reset leaves the
        // counter running; in the SDK they come from its auction.
        return new AdInfo("auction-" + (++auctions), demandNetwork, instanceId, demandRevenue);
    }

    private static void reportImpression(AdInfo ad) {
        ImpressionData data = new ImpressionData(ad.getInstanceId(), ad.getRevenue(), "BID");
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners))
            listener.onImpressionSuccess(data);
    }

    // ---- Init and settings ----

    public static void init(Activity activity, String key, InitializationListener listener, AD_UNIT... units) {
        if (key == null || key.isEmpty()) return;
        appKey = key;
        adUnits.addAll(Arrays.asList(units));
        post(listener::onInitializationComplete);
    }

    public static void initISDemandOnly(Context context, String key, AD_UNIT... units) {
        if (key == null || key.isEmpty()) return;
        appKey = key;
        demandOnlyAdUnits.addAll(Arrays.asList(units));
    }

    /**
     * Stored only, with no getter here; the SDK sends the user id with its requests and rewarded
     * callbacks.
     */
    public static void setUserId(String value) { userId = value; }
    public static void setConsent(boolean value) { consent = value; }
    public static void setMetaData(String key, String value) { metaData.put(key, Arrays.asList(value)); }
    public static void setMetaData(String key, List<String> values) { metaData.put(key, new ArrayList<>(values)); }
    public static void setSegment(IronSourceSegment value) { segment = value; }
    public static void setAdaptersDebug(boolean value) { adaptersDebug = value; }
    public static void onResume(Activity activity) { resumedActivity = activity; }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) resumedActivity = null;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        if (!impressionListeners.contains(listener)) impressionListeners.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.remove(listener);
    }

    // ---- LevelPlay (bidding) interstitial and rewarded video ----

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        LevelPlayInterstitialListener listener = interstitialListener;
        post(() -> {
            // Once an init has named INTERSTITIAL, a load always fills here; in the SDK a load can
            // also fail when no network fills.
            if (!adUnits.contains(AD_UNIT.INTERSTITIAL)) {
                listener.onAdLoadFailed(notInitialized(AD_UNIT.INTERSTITIAL));
                return;
            }
            interstitialAd = fill("0");
            listener.onAdReady(interstitialAd);
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    public static void showInterstitial() {
        LevelPlayInterstitialListener listener = interstitialListener;
        AdInfo ad = interstitialAd;
        interstitialAd = null;
        // Open, show, impression, click and close all fire in one posted task, with no user
        // involved; in the SDK the click comes only if the user taps, and the close comes when the
        // user dismisses the ad.
        post(() -> {
            if (ad == null) {
                listener.onAdShowFailed(noAdToShow(), null);
                return;
            }
            listener.onAdOpened(ad);
            listener.onAdShowSucceeded(ad);
            reportImpression(ad);
            listener.onAdClicked(ad);
            listener.onAdClosed(ad);
        });
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void loadRewardedVideo() {
        LevelPlayRewardedVideoManualListener listener = rewardedListener;
        post(() -> {
            if (!adUnits.contains(AD_UNIT.REWARDED_VIDEO)) {
                listener.onAdLoadFailed(notInitialized(AD_UNIT.REWARDED_VIDEO));
                return;
            }
            rewardedAd = fill("0");
            listener.onAdReady(rewardedAd);
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAd != null;
    }

    public static void showRewardedVideo() {
        LevelPlayRewardedVideoManualListener listener = rewardedListener;
        AdInfo ad = rewardedAd;
        rewardedAd = null;
        // As with the interstitial, every callback fires in one task; in the SDK the reward
        // depends on the user watching the video.
        post(() -> {
            if (ad == null) {
                listener.onAdShowFailed(noAdToShow(), null);
                return;
            }
            Placement placement = new Placement();
            listener.onAdOpened(ad);
            reportImpression(ad);
            listener.onAdClicked(placement, ad);
            listener.onAdRewarded(placement, ad);
            listener.onAdClosed(ad);
        });
    }

    // ---- LevelPlay (bidding) banner: the layout shows the ad once loaded ----

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout layout) {
        post(() -> {
            if (layout.isDestroyed()) return;
            if (!adUnits.contains(AD_UNIT.BANNER)) {
                layout.getLevelPlayBannerListener().onAdLoadFailed(notInitialized(AD_UNIT.BANNER));
                return;
            }
            AdInfo ad = fill("0");
            layout.getLevelPlayBannerListener().onAdLoaded(ad);
            reportImpression(ad);
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroy();
    }

    // ---- Demand-only, by instance id ----

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        demandOnlyInterstitialListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        ISDemandOnlyInterstitialListener listener = demandOnlyInterstitialListener;
        post(() -> {
            if (!demandOnlyAdUnits.contains(AD_UNIT.INTERSTITIAL))
                listener.onInterstitialAdLoadFailed(instanceId, notInitialized(AD_UNIT.INTERSTITIAL));
            else if (instanceId == null || instanceId.isEmpty())
                listener.onInterstitialAdLoadFailed(instanceId, emptyInstance());
            else {
                readyInterstitials.add(instanceId);
                listener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener listener = demandOnlyInterstitialListener;
        boolean ready = readyInterstitials.remove(instanceId);
        post(() -> {
            if (!ready) {
                listener.onInterstitialAdShowFailed(instanceId, noAdToShow());
                return;
            }
            listener.onInterstitialAdOpened(instanceId);
            listener.onInterstitialAdClicked(instanceId);
            listener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        demandOnlyRewardedListener = listener;
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = demandOnlyRewardedListener;
        post(() -> {
            if (!demandOnlyAdUnits.contains(AD_UNIT.REWARDED_VIDEO))
                listener.onRewardedVideoAdLoadFailed(instanceId, notInitialized(AD_UNIT.REWARDED_VIDEO));
            else if (instanceId == null || instanceId.isEmpty())
                listener.onRewardedVideoAdLoadFailed(instanceId, emptyInstance());
            else {
                readyRewarded.add(instanceId);
                listener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener listener = demandOnlyRewardedListener;
        boolean ready = readyRewarded.remove(instanceId);
        post(() -> {
            if (!ready) {
                listener.onRewardedVideoAdShowFailed(instanceId, noAdToShow());
                return;
            }
            listener.onRewardedVideoAdOpened(instanceId);
            listener.onRewardedVideoAdClicked(instanceId);
            listener.onRewardedVideoAdRewarded(instanceId);
            listener.onRewardedVideoAdClosed(instanceId);
        });
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        ISDemandOnlyBannerListener listener = layout.getBannerDemandOnlyListener();
        post(() -> {
            if (!demandOnlyAdUnits.contains(AD_UNIT.BANNER))
                listener.onBannerAdLoadFailed(instanceId, notInitialized(AD_UNIT.BANNER));
            else if (instanceId == null || instanceId.isEmpty())
                listener.onBannerAdLoadFailed(instanceId, emptyInstance());
            else {
                listener.onBannerAdLoaded(instanceId);
                listener.onBannerAdShown(instanceId);
            }
        });
    }

    /**
     * Does nothing here; the SDK destroys the demand-only banner loaded for this instance id.
     */
    public static void destroyISDemandOnlyBanner(String instanceId) {
    }

    // ---- Read back by the tests and the example (not part of the SDK) ----

    /** The demand that fills the bidding loads: the network's name and its revenue per impression. */
    public static void serveDemand(String network, Double revenue) {
        demandNetwork = network;
        demandRevenue = revenue;
    }

    public static String getAppKey() { return appKey; }
    public static Boolean getConsent() { return consent; }
    public static List<String> getMetaData(String key) { return metaData.get(key); }
    public static IronSourceSegment getSegment() { return segment; }
    public static boolean getAdaptersDebug() { return adaptersDebug; }
    public static Set<AD_UNIT> getAdUnits() { return adUnits; }
    public static Set<AD_UNIT> getDemandOnlyAdUnits() { return demandOnlyAdUnits; }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        appKey = null;
        userId = null;
        consent = null;
        adaptersDebug = false;
        segment = null;
        resumedActivity = null;
        metaData.clear();
        adUnits.clear();
        demandOnlyAdUnits.clear();
        serveDemand("ironsource", null);
        impressionListeners.clear();
        interstitialAd = null;
        rewardedAd = null;
        readyInterstitials.clear();
        readyRewarded.clear();
    }
}
