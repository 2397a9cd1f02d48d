// Stand-in for the Tapjoy SDK action request of purchase and reward requests (not in the repository).
package com.tapjoy;

public interface TJActionRequest {
}
