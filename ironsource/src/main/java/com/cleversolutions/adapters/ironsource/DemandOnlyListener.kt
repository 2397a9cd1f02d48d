/*
 * Routes IronSource demand-only interstitial and rewarded-video callbacks, which name the ad only
 * by instance id, to per-instance mediation agents. createAgent builds an agent for an instance id
 * and registers it in the map for its type. The listener methods then look up that map by the id
 * they receive and forward load, show, click, close, reward and failure events. Each agent checks
 * SDK readiness itself and loads or shows through the static demand-only calls, so its results
 * come back only through this listener's maps.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.cleversolutions.adapters.ironsource.IronSourceAdapterUtils.reportLoadError
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.utils.IronSourceUtils

class DemandOnlyListener : ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {

    /**
     * Keyed by instance id. A second createAgent for the same id and type replaces the earlier
     * agent, so later callbacks reach only the newest one.
     */
    private val interstitialAgents = HashMap<String, MediationAgent>()
    private val rewardedAgents = HashMap<String, MediationAgent>()

    /**
     * The agent is returned at once, but the map registration runs inside the CASHandler.main
     * block. Callback lookups therefore find the agent only after that block has run.
     */
    fun createAgent(instanceId: String, type: Int): MediationAgent {
        // Type 2 is interstitial, any other type is rewarded video
        val hostAgent = if (type == 2)
            DemandOnlyInterstitialAgent(instanceId)
        else DemandOnlyRewardedAgent(instanceId)

        CASHandler.main {
            if (type == 2) {
                interstitialAgents[instanceId] = hostAgent
            } else {
                rewardedAgents[instanceId] = hostAgent
            }
        }
        return hostAgent
    }

    // MARK: - Interstitial callbacks

    override fun onInterstitialAdReady(instanceId: String?) {
        // A null id or an id with no registered agent finds nothing, and the callback is dropped.
        // The same holds for every callback below.
        interstitialAgents[instanceId]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        interstitialAgents[instanceId]?.reportLoadError(error)
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdShown()
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClicked()
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        interstitialAgents[instanceId]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        // A fixed text stands in when the SDK gives no error or no message.
        interstitialAgents[instanceId]?.showFailed(error?.errorMessage ?: "Empty error")
    }

    // MARK: - Rewarded callbacks

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        rewardedAgents[instanceId]?.reportLoadError(error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdShown()
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClicked()
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        rewardedAgents[instanceId]?.onAdClosed()
    }

    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        // The SDK reward callback is forwarded to the agent as completion.
        rewardedAgents[instanceId]?.onAdCompleted()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        rewardedAgents[instanceId]?.showFailed(error?.errorMessage ?: "Empty error")
    }

    // MARK: - Host agents

    private class DemandOnlyInterstitialAgent(
        private val instanceId: String
    ) : MediationAgent() {

        override fun getCreativeIdentifier(): String {
            return instanceId
        }

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        override fun isShowWithoutNetwork(): Boolean {
            return false
        }

        /**
         * If the SDK already has this instance ready, loaded is reported at once without a new
         * load. Otherwise the outcome arrives through the demand-only callbacks above, which reach
         * this agent only if createAgent registered it.
         */
        override fun requestAd() {
            if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(findActivity(), instanceId)
            }
        }

        override fun showAd() {
            if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                (context as? Activity)?.let {
                    ContextProvider.getInstance().updateActivity(it)
                }
                IronSource.showISDemandOnlyInterstitial(instanceId)
            } else showFailed("Ad Not Ready")
        }
    }

    private class DemandOnlyRewardedAgent(
        private val instanceId: String
    ) : MediationAgent() {

        override fun getCreativeIdentifier(): String {
            return instanceId
        }

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        override fun isShowWithoutNetwork(): Boolean {
            return false
        }

        /**
         * Same flow as the interstitial agent, using the rewarded-video availability check and
         * load call.
         */
        override fun requestAd() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(findActivity(), instanceId)
            }
        }

        /**
         * Availability is checked again at show time, so an ad that is no longer available reports
         * a show failure instead of calling the SDK show.
         */
        override fun showAd() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                (context as? Activity)?.let {
                    ContextProvider.getInstance().updateActivity(it)
                }
                IronSource.showISDemandOnlyRewardedVideo(instanceId)
            } else showFailed("Ad Not Ready")
        }
    }
}
