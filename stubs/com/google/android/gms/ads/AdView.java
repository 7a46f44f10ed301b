// Stand-in for com.google.android.gms.ads.AdView of Google Play services ads
// (play-services-ads), which is not served to this build. It inflates from layouts and stays
// empty: no ad is ever served, so every load ends in the listener's onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    // The code the real library reports when it has no ad to serve.
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    /**
     * The ads:adSize and ads:adUnitId attributes go unread here; the real AdView takes its size
     * and unit id from them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
