// Stand-in for the mediation host's settings helpers (host API, not in the repository): the keys of
// a network's waterfall settings, such as {"banner_Id": "...", "inter_Id": "...", "reward_Id": "..."}.
package com.cleversolutions.adapters

import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject

fun JSONObject.bannerId(key: String): String = optString("banner_$key")

fun JSONObject.interId(key: String): String = optString("inter_$key")

fun JSONObject.rewardId(key: String): String = optString("reward_$key")

/**
 * The cross mediation unit of the bidding type the host asks for now, as
 * MediationAdapter.getCrossMediation finds it.
 */
fun JSONObject.crossMediation(info: MediationInfo): BiddingUnit? {
    val adapter: MediationAdapter = MediationHost.getAdapter(info.net) ?: return null
    val type = MediationHost.getBiddingType()
    return adapter.getCrossMediation(adapter.getRemoteField(type, null, false, false) ?: "", this, type, info)
}
