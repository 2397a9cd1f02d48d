/*
 * Shared helpers for the IronSource adapter. They keep one weakly held banner layout for the whole
 * module, map the agent's banner sizeId to an IronSource size, and turn IronSource impression data
 * and load errors into calls on the mediation agent. The layout is held weakly, so it can be
 * collected once nothing else holds it, and readers must expect an empty referent.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

/**
 * One slot shared by every caller in the module: setting it replaces any earlier layout, and null
 * clears it.
 */
private var bannerLayoutRef: WeakReference<IronSourceBannerLayout>? = null

internal fun getBannerLayoutRef(): WeakReference<IronSourceBannerLayout>? = bannerLayoutRef

internal fun setBannerLayoutRef(ref: WeakReference<IronSourceBannerLayout>?) {
    bannerLayoutRef = ref
}

/**
 * sizeId 1 gives LARGE and 2 gives RECTANGLE. Any other value, including 0 or a negative one,
 * falls back to BANNER.
 */
internal fun MediationBannerAgent.toBannerSize(): ISBannerSize {
    return when (sizeId) {
        1 -> ISBannerSize.LARGE
        2 -> ISBannerSize.RECTANGLE
        else -> ISBannerSize.BANNER
    }
}

internal fun MediationAgent.reportImpressionRevenue(
    impression: ImpressionData,
    adInfo: AdInfo?
) {
    // Revenue is reported only when the impression belongs to the held ad. A null adInfo makes the
    // right side null, so the impression is skipped unless its own instanceId is also null.
    if (impression.instanceId == adInfo?.instanceId) {
        val revenue = impression.revenue
        if (revenue == null) {
            onAdRevenuePaid(0.0, 2)
        } else {
            // Precision is 1 only for the exact string BID and 0 for anything else. A missing
            // revenue sends 0.0 with precision 2 instead.
            val precision = if (impression.precision == "BID") 1 else 0
            onAdRevenuePaid(revenue, precision)
        }
    }
}

/**
 * A null error or null code takes the generic message path. Listed codes map to fixed failure
 * values, some with an extra float argument. Any unlisted code passes the SDK message with the
 * code appended, so code 999 yields the message followed by " Code: 999".
 */
internal fun MediationAgent.reportLoadError(error: IronSourceError?) {
    val errorCode = error?.errorCode
    if (error == null || errorCode == null) {
        onAdFailedToLoad("Null", 0)
    } else when (errorCode) {
        509, 1024, 1035, 606, 1058, 1158, 510 -> onAdFailedToLoad(3)
        520 -> onAdFailedToLoad(2)
        524, 526 -> onAdFailedToLoad(1004)
        // Frequency Capped
        604 -> onAdFailedToLoad("Frequency capped", 0, 10f)
        // Cache Expire time
        1057 -> onAdFailedToLoad("Expired ads", 1001, 0f)
        600, 601, 602, 603, 508, 607, 1010 ->
            onAdFailedToLoad("Not initialized", 0, 10f)

        527, 501, 502, 505, 506, 615, 616, 1020, 1021, 1029, 1031 ->
            onAdFailedToLoad(error.errorMessage, 6, 360f)

        else -> onAdFailedToLoad(
            error.errorMessage + " Code: " + error.errorCode, 0
        )
    }
}
