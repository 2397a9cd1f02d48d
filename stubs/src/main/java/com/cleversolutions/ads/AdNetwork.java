// Stand-in for the mediation host's network registry (host API, not in the repository).
package com.cleversolutions.ads;

import com.cleversolutions.ads.mediation.MediationHost;

public final class AdNetwork {
    private AdNetwork() {
    }

    /** True when the host has initialized an adapter of this network. */
    public static boolean isActiveNetwork(String network) {
        return MediationHost.getAdapter(network) != null;
    }
}
