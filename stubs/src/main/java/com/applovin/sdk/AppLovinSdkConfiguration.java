// Stand-in for the AppLovin SDK configuration handed to the initialization listener (not in the
// repository); the adapter reads none of it.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
