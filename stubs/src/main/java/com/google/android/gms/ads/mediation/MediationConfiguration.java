// Stand-in for the Google Mobile Ads SDK mediation API (not in the repository): the settings of one
// adapter line.
package com.google.android.gms.ads.mediation;

public final class MediationConfiguration {
}
