// Stand-in for the Google Mobile Ads SDK initialization listener (not in the repository).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
