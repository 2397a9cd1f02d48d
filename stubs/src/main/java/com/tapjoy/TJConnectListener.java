// Stand-in for the Tapjoy SDK connect listener (not in the repository).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
