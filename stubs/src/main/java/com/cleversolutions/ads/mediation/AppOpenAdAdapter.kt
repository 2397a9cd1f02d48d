// Stand-in for the mediation host's app open ad adapter (host API, not in the repository).
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.LoadAdCallback

interface AppOpenAdAdapter {
    fun loadAd(context: Context, landscape: Boolean, callback: LoadAdCallback?)
    fun isAdAvailable(): Boolean
    fun show(activity: Activity, callback: AdCallback?, immersiveMode: Boolean)
}
