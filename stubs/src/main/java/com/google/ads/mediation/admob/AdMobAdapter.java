// Stand-in for the Google Mobile Ads SDK own mediation adapter, the key of its network
// extras and the adapter named by responses that the SDK fills itself (not in the repository).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
