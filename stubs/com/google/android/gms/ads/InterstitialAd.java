// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Play services ads
// (play-services-ads), which is not served to this build. No ad is ever served: a load ends in
// the listener's onAdFailedToLoad and the ad stays not loaded, so there is never one to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    // The code the real library reports when it has no ad to serve.
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is dropped and loadAd works without one; the real InterstitialAd throws if loadAd
     * comes before an id is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Reported later on the main thread, as a real load would be, so a listener set just
        // after loadAd still hears of it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Nothing is ever loaded, so there is nothing to show.
    }
}
