// Stand-in for com.google.android.gms.vision.Frame of Google Play services vision
// (play-services-vision), which is not served to this build. A frame here only wraps a bitmap.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {

        private final Frame frame = new Frame();

        /**
         * Only a bitmap can be set here; the real Builder also takes image data with its size and
         * format.
         */
        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
