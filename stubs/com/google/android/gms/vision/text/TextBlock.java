// Stand-in for com.google.android.gms.vision.text.TextBlock of Google Play services vision
// (play-services-vision), which is not served to this build: one block of recognised text, with
// its lines joined by "\n" and its bounds in the frame's bitmap.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

/**
 * Has no getComponents, getCornerPoints or getLanguage, unlike the real class.
 */
public class TextBlock {

    private final String value;
    private final Rect boundingBox;

    TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
