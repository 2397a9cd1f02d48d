/*
 * Connects IronSource demand-only interstitial and rewarded video ads to mediation agents.
 * createAgent builds one agent per ad unit id and stores it in one of two maps keyed by that id.
 * Each agent loads and shows its ad through the static IronSource API using that id. The SDK
 * callbacks in this class look the agent up by the reported id and pass load, show, click, close,
 * reward and failure events to it.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.cleversolutions.adapters.ironsource.IronSourceAdapterUtils.reportLoadError
import com.cleversolutions.ads.AdTypeFlags
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CASHandler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

/**
 * Forwards events of the DemandOnly Interstitial and Rewarded Video APIs to the registered agents.
 */
class DemandOnlyAdListener : ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {

    /**
     * Each map is keyed by ad unit id. A second agent created for the same id replaces the first,
     * so later callbacks reach only the newest one. Callbacks with an unknown or null id find
     * nothing and are dropped.
     */
    private val interstitialAgents = mutableMapOf<String, MediationAgent>()
    private val rewardedAgents = mutableMapOf<String, MediationAgent>()

    /**
     * Writes into the maps of the given holder, and createAgent passes this. Any adType other than
     * 2 goes to the rewarded map, which matches the agent choice in createAgent.
     */
    private fun storeAgent(adType: Int, holder: DemandOnlyAdListener, id: String, agent: MediationAgent) {
        when (adType) {
            // 2 is the interstitial ad type flag
            2 -> holder.interstitialAgents[id] = agent
            else -> holder.rewardedAgents[id] = agent
        }
    }

    /**
     * The agent is returned at once, and the map entry exists only after the CASHandler.main block
     * has run. For example, adType 2 with id "a" stores an interstitial agent under "a", and any
     * other flag stores a rewarded agent.
     */
    fun createAgent(id: String, @AdTypeFlags adType: Int): MediationAgent {
        val agent = when (adType) {
            2 -> DemandOnlyInterstitialAgent(id)
            else -> DemandOnlyRewardedAgent(id)
        }
        // Register the agent on the main thread
        CASHandler.main {
            storeAgent(adType, this, id, agent)
        }
        return agent
    }

    private class DemandOnlyInterstitialAgent(private val adId: String) : MediationAgent() {

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        override fun getCreativeIdentifier(): String {
            return adId
        }

        override fun isShowWithoutNetwork(): Boolean {
            return false
        }

        /**
         * If an ad is already ready for this id, it is reported as loaded without a new request.
         * Otherwise a load starts with findActivity(), and the result reaches this agent only
         * through the listener callbacks matched on adId.
         */
        override fun requestAd() {
            if (IronSource.isISDemandOnlyInterstitialReady(adId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(findActivity(), adId)
            }
        }

        override fun showAd() {
            // Readiness is checked again when showing. If the ad is not ready, the failure is
            // reported at once and no SDK show call is made.
            if (IronSource.isISDemandOnlyInterstitialReady(adId)) {
                (context as? Activity)?.run {
                    // The context is handed to ContextProvider only when it is an Activity. Any
                    // other context leaves the provider as it was before showing.
                    ContextProvider.getInstance().updateActivity(this)
                }
                IronSource.showISDemandOnlyInterstitial(adId)
            } else {
                showFailed("Ad Not Ready")
            }
        }
    }

    /**
     * Follows the same flow as the interstitial agent, but uses the rewarded video availability,
     * load and show calls.
     */
    private class DemandOnlyRewardedAgent(private val adId: String) : MediationAgent() {

        override fun getVersionInfo(): String {
            return IronSourceUtils.getSDKVersion()
        }

        override fun getCreativeIdentifier(): String {
            return adId
        }

        override fun isShowWithoutNetwork(): Boolean {
            return false
        }

        override fun requestAd() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(adId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(findActivity(), adId)
            }
        }

        override fun showAd() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(adId)) {
                (context as? Activity)?.run {
                    ContextProvider.getInstance().updateActivity(this)
                }
                IronSource.showISDemandOnlyRewardedVideo(adId)
            } else {
                showFailed("Ad Not Ready")
            }
        }
    }

    // Interstitial Callbacks
    override fun onInterstitialAdReady(id: String?) {
        interstitialAgents[id]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(id: String?, ironSourceError: IronSourceError?) {
        // reportLoadError chooses the failure message and values from the IronSource error code.
        interstitialAgents[id]?.apply { reportLoadError(ironSourceError) }
    }

    override fun onInterstitialAdOpened(id: String?) {
        interstitialAgents[id]?.onAdShown()
    }

    override fun onInterstitialAdClicked(id: String?) {
        interstitialAgents[id]?.onAdClicked()
    }

    override fun onInterstitialAdClosed(id: String?) {
        interstitialAgents[id]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(id: String?, error: IronSourceError?) {
        // A null error still reports a show failure, with the text "Empty error".
        interstitialAgents[id]?.showFailed(error?.errorMessage ?: "Empty error")
    }

    // Rewarded Video Callbacks
    override fun onRewardedVideoAdLoadSuccess(id: String?) {
        rewardedAgents[id]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(id: String?, ironSourceError: IronSourceError?) {
        rewardedAgents[id]?.apply { reportLoadError(ironSourceError) }
    }

    override fun onRewardedVideoAdOpened(id: String?) {
        rewardedAgents[id]?.onAdShown()
    }

    override fun onRewardedVideoAdClicked(id: String?) {
        rewardedAgents[id]?.onAdClicked()
    }

    override fun onRewardedVideoAdClosed(id: String?) {
        rewardedAgents[id]?.onAdClosed()
    }

    override fun onRewardedVideoAdRewarded(id: String?) {
        // The reward callback marks the ad as completed, separately from the close event.
        rewardedAgents[id]?.onAdCompleted()
    }

    override fun onRewardedVideoAdShowFailed(id: String?, error: IronSourceError?) {
        rewardedAgents[id]?.showFailed(error?.errorMessage ?: "Empty error")
    }
}
