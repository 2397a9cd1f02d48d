// Stand-in for the mediation host's app open ad manager (host API, not in the repository).
package com.cleversolutions.ads;

public final class CASAppOpen {
    /**
     * The manager id is dropped and the class has no load or show methods, unlike the CAS app open
     * ad, which loads and shows its own ads.
     */
    public CASAppOpen(String managerId) {
    }
}
