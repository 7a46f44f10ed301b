// Stand-in for com.google.android.gms.ads.AdListener of Google Play services ads
// (play-services-ads), which is not served to this build. The app overrides all of these.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }
}
