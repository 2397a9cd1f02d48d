// Stand-in for the IronSource SDK 7.3 demand-only banner listener (not in the repository).
package com.ironsource.mediationsdk.demandOnly;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface ISDemandOnlyBannerListener {
    void onBannerAdLoaded(String instanceId);
    void onBannerAdLoadFailed(String instanceId, IronSourceError error);
    void onBannerAdShown(String instanceId);
    void onBannerAdClicked(String instanceId);
    void onBannerAdLeftApplication(String instanceId);
}
