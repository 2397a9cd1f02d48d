// Stand-in for the mediation host's ad status handler (host API, not in the repository).
package com.cleversolutions.ads

interface AdStatusHandler {
    val adType: AdType
    val network: String
    val identifier: String
    val cpm: Double
    val priceAccuracy: Int
    val error: String
    val isAdCached: Boolean
    var creativeIdentifier: String?
    fun getStatus(): String
    fun getVersionInfo(): String
    fun toggleIgnoreMode()
}
