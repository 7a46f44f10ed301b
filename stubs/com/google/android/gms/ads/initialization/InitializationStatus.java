// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus of Google Play
// services ads (play-services-ads), which is not served to this build. The app reads nothing
// from it.
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike the real interface.
 */
public interface InitializationStatus {
}
