// Stand-in for the mediation host's ad type flags annotation: 1 banner, 2 interstitial, 4 rewarded.
package com.cleversolutions.ads;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdTypeFlags {
}
