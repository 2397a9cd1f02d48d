// Stand-in for the Mintegral SDK 16.2 init listener (not in the repository).
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String message);
}
