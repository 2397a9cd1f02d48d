// Stand-in for the Google Mobile Ads SDK earned reward (not in the repository).
package com.google.android.gms.ads.rewarded;

/**
 * Empty here; the SDK's RewardItem is an interface giving the reward's amount and type.
 */
public final class RewardItem {
}
