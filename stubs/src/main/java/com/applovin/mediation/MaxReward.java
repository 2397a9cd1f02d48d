// Stand-in for an AppLovin MAX reward (not in the repository); the adapter reads none of it.
package com.applovin.mediation;

public final class MaxReward {
}
