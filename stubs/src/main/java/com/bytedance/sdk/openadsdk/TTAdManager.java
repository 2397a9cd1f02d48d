// Stand-in for the Pangle SDK ad manager (not in the repository): creates the loaders and keeps the
// slot of the latest request.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    AdSlot lastSlot;

    TTAdManager() {
    }

    /**
     * Fixed here, while Pangle reports the SDK actually linked.
     */
    public String getSdkVersion() {
        return "3.9.0.5";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context, this);
    }

    public AdSlot getLastSlot() {
        return lastSlot;
    }
}
