/*
 * Passes data processing options from metadata to the Audience Network SDK's AdSettings when the
 * adapter is constructed, then serves the mediation framework. It reports the SDK and adapter
 * versions, enables mixed audience during init, and builds bidding units only for placements set
 * in remote settings.
 */
package com.cleversolutions.adapters

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkActivity
import org.json.JSONObject

class FacebookAdapter : MediationAdapter("Facebook") {

    init {
        applyPrivacySettings()
    }

    // "FB_dp" holds data processing options as "option" or "option_country_state";
    // "FB_ccpa" is only used when "FB_dp" is absent.
    private fun applyPrivacySettings() {
        // Example: "LDU_1_1000" splits into three parts, giving option "LDU", country 1 and state
        // 1000; a non-numeric country or state becomes 0, and any other part count passes the
        // whole value with 0, 0.
        getMetaData("FB_dp")?.let {
            // An empty value clears the options through the one-argument call.
            if (it.isEmpty()) {
                AdSettings.setDataProcessingOptions(arrayOf())
            } else if (it == "LDU") {
                AdSettings.setDataProcessingOptions(arrayOf(it), 0, 0)
            } else {
                val parts = it.split('_')
                if (parts.size == 3) {
                    val dpo = parts[0]
                    val country = parts[1].toIntOrNull() ?: 0
                    val state = parts[2].toIntOrNull() ?: 0
                    AdSettings.setDataProcessingOptions(arrayOf(dpo), country, state)
                } else {
                    AdSettings.setDataProcessingOptions(arrayOf(it), 0, 0)
                }
            }
        } ?: getMetaData("FB_ccpa")?.let { ccpa ->
            if (ccpa == "0") {
                // A "0" clears the options; any other value turns on LDU with country and state 0.
                AdSettings.setDataProcessingOptions(arrayOf())
            } else {
                AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
            }
        }
    }

    override fun getVersionAndVerify(): String {
        return getConstValue("com.facebook.ads.BuildConfig", "VERSION_NAME")
    }

    override fun getRequiredVersion() = "6.11.0"

    override fun getAdapterVersion() = "6.11.0.3"

    override fun getNetworkClass() = AudienceNetworkActivity::class

    override fun initMain() {
        // Only a value of exactly 1 enables mixed audience; other values leave AdSettings
        // unchanged.
        if (settings.taggedAudience == 1) {
            AdSettings.setMixedAudience(true)
        }
        onInitialized(true, "")
    }

    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        // Null when no remote field exists for this type and size, or when the settings hold no
        // placement id under that field.
        val field = getRemoteField(adType, adSize, false, false) ?: return null
        val settings: JSONObject = info.readSettings()
        val placementId = settings.optString(field)
        if (placementId.isEmpty()) return null
        return getCrossMediation(field, settings, adType, info)
    }
}
