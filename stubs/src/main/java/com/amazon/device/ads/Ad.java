// Stand-in for the Amazon Mobile Ads SDK ad (not in the repository).
package com.amazon.device.ads;

public interface Ad {
}
