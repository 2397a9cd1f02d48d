// Stand-in for the Pangle SDK express ad (not in the repository): render() answers on the main
// looper with a view of the slot's accepted size.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    private final View view;
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(slot.getExpressViewAcceptedWidth()), Math.round(slot.getExpressViewAcceptedHeight())));
    }

    public void setExpressInteractionListener(AdInteractionListener value) {
        listener = value;
    }

    /**
     * Always succeeds here with a blank view, while Pangle renders the ad and may call
     * onRenderFail.
     */
    public void render() {
        TTAdSdk.post(() -> {
            if (listener != null)
                listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
        });
    }
}
