// Stand-in for the Vungle 6.10 SDK API client (not in the repository): only the wrapper names.
package com.vungle.warren;

public class VungleApiClient {
    /**
     * The SDK's enum lists many more wrapper frameworks.
     */
    public enum WrapperFramework { vunglehbs }
}
