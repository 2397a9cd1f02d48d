/*
 * Holds shared helpers for the IronSource adapter. They map a banner agent's sizeId to an
 * IronSource banner size, keep the current banner layout only weakly, and turn an IronSourceError
 * into a single onAdFailedToLoad call.
 */
package com.cleversolutions.adapters.ironsource

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import java.lang.ref.WeakReference

internal object IronSourceAdapterUtils {

    // Only one banner/mrec ad is supported at a time.
    var bannerReference: WeakReference<IronSourceBannerLayout>? = null

    /**
     * sizeId 1 gives LARGE and 2 gives RECTANGLE, while 0 and any other value fall back to BANNER.
     */
    fun toBannerSize(agent: MediationBannerAgent): ISBannerSize {
        return when (agent.sizeId) {
            1 -> ISBannerSize.LARGE
            2 -> ISBannerSize.RECTANGLE
            else -> ISBannerSize.BANNER
        }
    }

    fun MediationAgent.reportLoadError(error: IronSourceError?) {
        // A null error matches the first branch, so the later error!! never runs on null. For
        // example, code 520 becomes "No Internet" with 2 and 10f.
        when (error?.errorCode) {
            null -> onAdFailedToLoad("Null", 0)
            509, 1024, 1035, 606, 1058, 1158, 510 -> {
                onAdFailedToLoad("No Fill", 3)
            }
            520 -> {
                onAdFailedToLoad("No Internet", 2, 10f)
            }
            524, 526 -> {
                onAdFailedToLoad("Reached cap limit", 1004, 360f)
            }
            604 -> {
                onAdFailedToLoad("Frequency capped", 0, 10f)
            }
            1057 -> {
                onAdFailedToLoad("Expired ads", 1001, 0f)
            }
            508, 600, 601, 602, 603, 607, 612, 1010 -> {
                onAdFailedToLoad("Not initialized", 0, 10f)
            }
            // These codes keep the SDK's own message. Unlisted codes go to the else branch, so
            // code 999 reports the message followed by " Code: 999".
            527, 501, 502, 505, 506, 615, 616, 1020, 1021, 1029, 1031 -> {
                onAdFailedToLoad(error!!.errorMessage, 6, 360f)
            }
            else -> onAdFailedToLoad("${error!!.errorMessage} Code: ${error.errorCode}", 0)
        }
    }
}
