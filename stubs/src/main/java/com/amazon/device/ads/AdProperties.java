// Stand-in for the Amazon Mobile Ads SDK properties of a loaded ad (not in the repository).
package com.amazon.device.ads;

public class AdProperties {
}
