// Stand-in for the mediation host's manager (host API, not in the repository): the state that the
// host shares with every adapter, the network locks and the event lines. The example and the tests
// set it up, then drive the adapters through it.
package com.cleversolutions.ads.mediation;

import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdsSettings;
import com.cleversolutions.ads.bidding.BiddingUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MediationHost {
    public interface Listener {
        void onEvent(String line);
    }

    private static Listener listener = line -> { };
    private static ContextService contextService;
    private static AdsSettings settings = new AdsSettings();
    private static boolean demoAdMode;
    private static boolean avoidAndroid8ANRAllowed;
    private static long initTimeout = 10000L;
    private static int biddingType;
    private static String biddingEndpoint;
    private static final Map<String, MediationAdapter> adapters = new HashMap<>();
    private static final Set<String> locks = new HashSet<>();
    private static final Map<String, List<Runnable>> waiting = new HashMap<>();

    private MediationHost() {
    }

    /** Starts a new host session: no adapters, no locks. */
    public static void setup(ContextService service, AdsSettings adsSettings, Listener eventListener) {
        contextService = service;
        settings = adsSettings;
        listener = eventListener;
        demoAdMode = false;
        avoidAndroid8ANRAllowed = false;
        biddingEndpoint = null;
        adapters.clear();
        locks.clear();
        waiting.clear();
    }

    /** Creates an adapter by its class name, as the host loads its plug-ins. */
    public static MediationAdapter createAdapter(String className) throws ReflectiveOperationException {
        return (MediationAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Creates the agent of a type (banner, interstitial, rewarded) and prepares it for requests. */
    public static MediationAgent createAgent(MediationAdapter adapter, String type, MediationInfo info, AdSize size) {
        MediationAgent agent;
        switch (type) {
            case "banner":
                MediationBannerAgent banner = adapter.initBanner(info, size);
                banner.setSize(size);
                agent = banner;
                break;
            case "interstitial":
                agent = adapter.initInterstitial(info);
                break;
            case "rewarded":
                agent = adapter.initRewarded(info);
                break;
            default:
                throw new IllegalArgumentException("Unknown ad type " + type);
        }
        agent.initialize(info);
        return agent;
    }

    static BiddingUnit initBidding(MediationAdapter adapter, int type, MediationInfo info, AdSize size) {
        biddingType = type;
        return adapter.initBidding(type, info, size);
    }

    /** The type of the bidding unit that the host is asking for now. */
    public static int getBiddingType() {
        return biddingType;
    }

    static BiddingUnit findCrossMediation(MediationAdapter from, String mediation, int type, MediationInfo info) {
        if (mediation == null || mediation.isEmpty()) return null;
        for (MediationAdapter adapter : adapters.values()) {
            if (adapter == from) continue;
            BiddingUnit unit = adapter.getBiddingUnits().get(type);
            if (unit != null && unit.tryConnectingMediation(mediation, info)) return unit;
        }
        return null;
    }

    static void register(MediationAdapter adapter) {
        adapters.put(adapter.getNet(), adapter);
    }

    public static MediationAdapter getAdapter(String network) {
        return adapters.get(network);
    }

    static void lock(String network) {
        locks.add(network);
    }

    static void unlock(String network) {
        if (!locks.remove(network)) return;
        List<Runnable> actions = waiting.remove(network);
        if (actions != null) for (Runnable action : actions) action.run();
    }

    public static boolean isLocked(String network) {
        return locks.contains(network);
    }

    static void whenUnlocked(String network, Runnable action) {
        if (!locks.contains(network)) {
            action.run();
            return;
        }
        event(network + " init: waiting for the lock");
        List<Runnable> actions = waiting.get(network);
        if (actions == null) waiting.put(network, actions = new ArrayList<>());
        actions.add(action);
    }

    public static void event(String line) {
        listener.onEvent(line);
    }

    public static ContextService getContextService() {
        return contextService;
    }

    public static AdsSettings getSettings() {
        return settings;
    }

    public static boolean isDemoAdMode() {
        return demoAdMode;
    }

    public static void setDemoAdMode(boolean value) {
        demoAdMode = value;
    }

    public static boolean isAvoidAndroid8ANRAllowed() {
        return avoidAndroid8ANRAllowed;
    }

    public static void setAvoidAndroid8ANRAllowed(boolean value) {
        avoidAndroid8ANRAllowed = value;
    }

    public static long getInitTimeout() {
        return initTimeout;
    }

    public static void setInitTimeout(long millis) {
        initTimeout = millis;
    }

    /** When set, bid requests go to this scheme and host (such as http://127.0.0.1:8080) instead. */
    public static String getBiddingEndpoint() {
        return biddingEndpoint;
    }

    public static void setBiddingEndpoint(String value) {
        biddingEndpoint = value;
    }
}
