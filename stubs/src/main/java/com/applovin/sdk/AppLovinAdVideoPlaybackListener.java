// Stand-in for the AppLovin SDK video playback listener (not in the repository); the adapter
// passes none, so it has no members here.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
