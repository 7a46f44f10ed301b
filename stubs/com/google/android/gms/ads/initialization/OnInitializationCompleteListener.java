// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener of
// Google Play services ads (play-services-ads), which is not served to this build.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
