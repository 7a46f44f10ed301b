// Stand-in for com.google.android.gms.ads.MobileAds of Google Play services ads
// (play-services-ads), which is not served to this build. There is no ad service to start, so
// initialising only reports that it is done.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // Reported on the main thread after the call returns, as the real start-up is.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener gets an empty status here; the real one maps each adapter to its
                // state.
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
