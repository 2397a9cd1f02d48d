// Stand-in for the IronSource SDK 7.3 logger types (not in the repository).
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {
    public enum IronSourceTag { API, ADAPTER_API, CALLBACK, NETWORK, INTERNAL, NATIVE }
}
