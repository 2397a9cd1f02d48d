// Stand-in for the Pangle SDK ad loader and its listeners (not in the repository): answers loads on
// the main looper; an uninitialized SDK or an empty code id is refused with code -1.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Context context;
    private final TTAdManager manager;

    TTAdNative(Context context, TTAdManager manager) {
        this.context = context;
        this.manager = manager;
    }

    /** The refusal of a request, or null when it may go on. */
    private String refusal(AdSlot slot) {
        manager.lastSlot = slot;
        if (!TTAdSdk.isInitSuccess()) return "Pangle SDK is not initialized";
        if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) return "Code id is empty";
        return null;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        String refusal = refusal(slot);
        TTAdSdk.post(() -> {
            if (refusal != null) {
                listener.onError(-1, refusal);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            // Any accepted request fills here with blank ads, while Pangle fetches ads and may
            // report no fill.
            for (int i = 0; i < slot.getAdCount(); i++) ads.add(new TTNativeExpressAd(context, slot));
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        String refusal = refusal(slot);
        TTAdSdk.post(() -> {
            if (refusal != null) {
                listener.onError(-1, refusal);
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        String refusal = refusal(slot);
        TTAdSdk.post(() -> {
            if (refusal != null) {
                listener.onError(-1, refusal);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd());
            listener.onRewardVideoCached();
        });
    }
}
