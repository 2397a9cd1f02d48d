package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import java.lang.ref.WeakReference

/**
 * This reference is file-level, so every banner agent shares it. Once the layout is garbage
 * collected, get() returns null and the slot counts as free.
 */
private var bannerLayoutRef: WeakReference<IronSourceBannerLayout>? = null

internal fun getBannerLayoutRef(): WeakReference<IronSourceBannerLayout>? = bannerLayoutRef

internal fun setBannerLayoutRef(ref: WeakReference<IronSourceBannerLayout>?) {
    bannerLayoutRef = ref
}

/**
 * sizeId 1 maps to LARGE and 2 to RECTANGLE. Any other value, including 0, falls back to BANNER.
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
    // Only the impression for this agent's ad counts. With adInfo null, it matches only an
    // impression whose instanceId is also null.
    if (impression.instanceId == adInfo?.instanceId) {
        val revenue = impression.revenue
        // Missing revenue is reported as 0.0 with precision 2. Precision "BID" gives 1, and any
        // other string gives 0.
        if (revenue == null) {
            onAdRevenuePaid(0.0, 2)
        } else {
            val precision = if (impression.precision == "BID") 1 else 0
            onAdRevenuePaid(revenue, precision)
        }
    }
}
