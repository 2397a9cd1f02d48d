// Stand-in for the MobFox SDK 4.3.2 (not in the repository): keeps what it is given, answers banner
// and interstitial loads through their listeners on the main looper, does no networking.
package com.mobfox.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public final class MobfoxSDK {
    public interface MFXBannerListener {
        void onBannerLoaded(MFXBanner banner);

        void onBannerLoadFailed(MFXBanner banner, String code);

        void onBannerShown(MFXBanner banner);

        void onBannerClicked(MFXBanner banner, String url);

        void onBannerFinished(MFXBanner banner);

        void onBannerClosed(MFXBanner banner);
    }

    public interface MFXInterstitialListener {
        void onInterstitialLoaded(MFXInterstitial interstitial);

        void onInterstitialLoadFailed(MFXInterstitial interstitial, String code);

        void onInterstitialShown(MFXInterstitial interstitial);

        void onInterstitialClicked(MFXInterstitial interstitial, String url);

        void onInterstitialFinished(MFXInterstitial interstitial);

        void onInterstitialClosed(MFXInterstitial interstitial);
    }

    /** A banner of one inventory; its view reports clicks. */
    public static final class MFXBanner {
        private final String adId;
        private final int width;
        private final int height;
        private final MFXBannerListener listener;
        private final View view;
        private Float floorPrice;
        private int refresh = -1;
        private boolean released;

        MFXBanner(Context context, int width, int height, String adId, MFXBannerListener listener) {
            this.adId = adId;
            this.width = width;
            this.height = height;
            this.listener = listener;
            view = new View(context);
            view.setOnClickListener(v -> listener.onBannerClicked(this, null));
        }

        public String getAdId() { return adId; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public View getView() { return view; }
        public Float getFloorPrice() { return floorPrice; }
        public int getRefresh() { return refresh; }
        public boolean isReleased() { return released; }
    }

    /** An interstitial of one inventory, shown once per load. */
    public static final class MFXInterstitial {
        private final String adId;
        private final MFXInterstitialListener listener;
        private Float floorPrice;
        private boolean loaded;
        private boolean released;

        MFXInterstitial(String adId, MFXInterstitialListener listener) {
            this.adId = adId;
            this.listener = listener;
        }

        public String getAdId() { return adId; }
        public Float getFloorPrice() { return floorPrice; }
        public boolean isReleased() { return released; }
    }

    private static Application application;
    private static Boolean coppa;
    private static String demoAge;
    private static String demoGender;
    private static Double latitude;
    private static Double longitude;
    private static boolean paused;
    private static MFXBanner lastBanner;
    private static MFXInterstitial lastInterstitial;

    private MobfoxSDK() {
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** The refusal of a load, or null when it may go on. */
    private static String refusal(String adId) {
        if (application == null) return "MobFox SDK is not initialized";
        if (adId == null || adId.isEmpty()) return "Empty inventory hash";
        return null;
    }

    public static String getSdkVersion() {
        return "4.3.2";
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setCOPPA(boolean value) {
        coppa = value;
    }

    public static void setDemoAge(String age) {
        demoAge = age;
    }

    public static void setDemoGender(String gender) {
        demoGender = gender;
    }

    public static void setLatitude(double value) {
        latitude = value;
    }

    public static void setLongitude(double value) {
        longitude = value;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static MFXBanner createBanner(Context context, int width, int height, String adId, MFXBannerListener listener) {
        lastBanner = new MFXBanner(context, width, height, adId, listener);
        return lastBanner;
    }

    /** Refresh interval in seconds; 0 turns refresh off. */
    public static void setBannerRefresh(MFXBanner banner, int seconds) {
        // Only stored: this stub never reloads the banner by itself, whereas the MobFox SDK
        // reloads a banner at the given interval.
        banner.refresh = seconds;
    }

    public static void setBannerFloorPrice(MFXBanner banner, float price) {
        banner.floorPrice = price;
    }

    public static void loadBanner(MFXBanner banner) {
        String refusal = refusal(banner.adId);
        // Any load that passes refusal succeeds here, while the MobFox SDK can also fail a load
        // when it has no ad to serve.
        post(() -> {
            if (banner.released) return;
            if (refusal != null) banner.listener.onBannerLoadFailed(banner, refusal);
            else banner.listener.onBannerLoaded(banner);
        });
    }

    public static void addBannerViewTo(MFXBanner banner, ViewGroup container) {
        container.addView(banner.view);
    }

    public static void releaseBanner(MFXBanner banner) {
        banner.released = true;
        if (banner.view.getParent() instanceof ViewGroup) ((ViewGroup) banner.view.getParent()).removeView(banner.view);
    }

    public static MFXInterstitial createInterstitial(Activity activity, String adId, MFXInterstitialListener listener) {
        lastInterstitial = new MFXInterstitial(adId, listener);
        return lastInterstitial;
    }

    public static void setInterstitialFloorPrice(MFXInterstitial interstitial, float price) {
        interstitial.floorPrice = price;
    }

    public static void loadInterstitial(MFXInterstitial interstitial) {
        String refusal = refusal(interstitial.adId);
        post(() -> {
            if (interstitial.released) return;
            if (refusal != null) {
                interstitial.listener.onInterstitialLoadFailed(interstitial, refusal);
            } else {
                interstitial.loaded = true;
                interstitial.listener.onInterstitialLoaded(interstitial);
            }
        });
    }

    /** A loaded interstitial is shown once: shown, click, finished, closed; any other is refused. */
    public static void showInterstitial(MFXInterstitial interstitial) {
        if (!interstitial.loaded || interstitial.released) throw new IllegalStateException("Interstitial is not loaded");
        interstitial.loaded = false;
        MFXInterstitialListener listener = interstitial.listener;
        post(() -> {
            listener.onInterstitialShown(interstitial);
            // Every show here reports a click. The MobFox SDK reports one only when the user taps
            // the ad.
            listener.onInterstitialClicked(interstitial, null);
            listener.onInterstitialFinished(interstitial);
            listener.onInterstitialClosed(interstitial);
        });
    }

    public static void releaseInterstitial(MFXInterstitial interstitial) {
        interstitial.released = true;
    }

    public static Application getApplication() { return application; }
    public static Boolean getCOPPA() { return coppa; }
    public static String getDemoAge() { return demoAge; }
    public static String getDemoGender() { return demoGender; }
    public static Double getLatitude() { return latitude; }
    public static Double getLongitude() { return longitude; }
    public static boolean isPaused() { return paused; }
    public static MFXBanner getLastBanner() { return lastBanner; }
    public static MFXInterstitial getLastInterstitial() { return lastInterstitial; }

    /** Forgets the state of an earlier run. */
    public static void reset() {
        application = null;
        coppa = null;
        demoAge = null;
        demoGender = null;
        latitude = null;
        longitude = null;
        paused = false;
        lastBanner = null;
        lastInterstitial = null;
    }
}
