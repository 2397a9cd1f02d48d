// Stand-in for the Google Mobile Ads SDK's own mediation adapter (not in the repository): the key
// of its network extras, named by the responses that the SDK fills itself.
package com.google.ads.mediation.admob;

/**
 * This class is empty, unlike the SDK's working adapter; only its class object is used here.
 */
public final class AdMobAdapter {
}
