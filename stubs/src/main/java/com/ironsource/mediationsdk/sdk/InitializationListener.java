// Stand-in for the IronSource SDK 7.3 init listener (not in the repository).
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
