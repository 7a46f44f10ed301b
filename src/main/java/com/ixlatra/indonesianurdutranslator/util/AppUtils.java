/*
 * Static helpers that hold no state of their own; each reads what it needs from the Context,
 * whether resources, system services or the content resolver. loadBitmap is the only one that can
 * fail. It reports both a stream that can't be opened and data that can't be decoded as an
 * IOException.
 */
package com.ixlatra.indonesianurdutranslator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ixlatra.indonesianurdutranslator.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Small helpers shared by the screens; each takes the Context it works in first.
 */
public class AppUtils {

    /**
     * Shrinks the view a little and back, so that a tap on an icon or tile shows.
     */
    public static void animateClick(Context context, View view) {
        // Scales around the view's centre, from full size down to 90 percent.
        Animation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Half the short animation time each way. With one reversed repeat, the whole shrink and
        // return takes the short time.
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime) / 2);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Speech plays on the media stream, so its volume is the one that counts.
     */
    public static boolean isVolumeOff(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Whether the Vision text recognizer reads the language; the others go to Tesseract.
     */
    public static boolean isVisionLanguage(Context context, String language) {
        // An exact match against the resource array, so the code must have the same form as its
        // entries.
        return Arrays.asList(context.getResources().getStringArray(R.array.vision_languages)).contains(language);
    }

    /**
     * The image at the uri, scaled to fit width by height. A view that is not laid out yet has a
     * size of 0, and the image then keeps its own size.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int width, int height) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            // The stream is closed even when decoding throws.
            input.close();
        }
        // decodeStream returns null for data it can't decode instead of throwing.
        if (bitmap == null) {
            throw new IOException("No image at " + uri);
        }
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio and fits both sides. Example: 2000x1000 into
        // 500x500 gives min(0.25, 0.5) = 0.25, so the result is 500x250.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is at least 1 pixel, since createScaledBitmap rejects a size of 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
