// Stand-in for com.google.android.gms.ads.AdRequest of Google Play services ads
// (play-services-ads), which is not served to this build. The app only builds empty requests.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Always empty here; the real Builder also takes keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
