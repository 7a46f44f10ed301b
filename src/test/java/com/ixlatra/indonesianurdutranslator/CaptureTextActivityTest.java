/*
 * Robolectric tests of CaptureTextActivity with native graphics. A PNG with two printed lines is
 * written to a temporary folder and the activity is started on it with a source language. The
 * tests wait for background recognition to draw boxes, then tap lines through the image matrix and
 * check the text field, the menu result and drawn pixels. hasBoxes decides readiness by drawing
 * the view into a bitmap and counting coloured pixels on each line's row. writeImage runs before
 * each test, and start must run before any helper that reads view or field.
 */
package com.ixlatra.indonesianurdutranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixlatra.indonesianurdutranslator.view.CaptureTextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTextActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Middle heights of the two printed lines in the image, far apart so that each is a block
    private static final int[] LINE_Y = {100, 380};

    private Uri imageUri;
    private Activity activity;
    private CaptureTextView view;
    private EditText field;

    @Before
    public void writeImage() throws Exception {
        // A 900x500 white canvas. Size 64 text drawn with its baseline at LINE_Y + 22 puts each
        // LINE_Y height inside the glyphs.
        Bitmap image = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(64);
        canvas.drawText("Selamat pagi", 60, LINE_Y[0] + 22, paint);
        canvas.drawText("Terima kasih", 60, LINE_Y[1] + 22, paint);
        File file = folder.newFile("capture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the recognizer reads exactly the pixels drawn; the quality value
            // is ignored for this format.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imageUri = Uri.fromFile(file);
    }

    private void start(String language) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureTextActivity.class)
                .putExtra("IMAGE_URI", imageUri).putExtra("FROM_LANGUAGE", language);
        // setup() takes the activity through create, start and resume, and the recognition is
        // started from there.
        activity = Robolectric.buildActivity(CaptureTextActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.capture_text);
        field = activity.findViewById(R.id.edt_capture_text);
    }

    // Idles the main looper while the recognition runs in the background (the looper's clock
    // stands still, so the limit counts rounds)
    private static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each round sleeps 50 ms, so 20 seconds means 400 rounds; real time is longer because
        // idling and drawing take time too.
        for (int i = 0; i < seconds * 20; i++) {
            // Runs whatever the background recognition has posted to the main thread, such as the
            // call that shows the boxes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    // The line's point in the view; its x lies inside the printed words
    private float[] atLine(int line) {
        float[] point = {200, LINE_Y[line]};
        // Maps the bitmap point into view content coordinates; no padding is added, so this agrees
        // with toView only while the view's left and top padding are zero.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    // Box pixels on the line's row: the image itself is black on white, the boxes are coloured
    private int boxPixels(int line) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int count = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            int pixel = shot.getPixel(x, (int) atLine(line)[1]);
            // Black, white and the grey anti-aliased text edges have equal red and green, so only
            // the red stroke of a box is counted.
            if (Color.red(pixel) != Color.green(pixel)) {
                count++;
            }
        }
        return count;
    }

    private boolean hasBoxes() {
        // A box's left and right sides cross its line's row, so each line needs its own box to
        // count.
        return boxPixels(0) > 0 && boxPixels(1) > 0;
    }

    private void tap(int line) {
        float[] point = atLine(line);
        // Only a finger-down is sent, which is all the view's hit test reacts to.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
    }

    @Test
    public void tappedLineIsReturnedAsSelectedText() throws Exception {
        start("id");
        assertTrue(waitFor(this::hasBoxes, 20));

        tap(1);
        assertEquals("Terima kasih", field.getText().toString());
        tap(0);
        assertEquals("Selamat pagi", field.getText().toString());

        // The select item returns the field's current text as SELECTED_TEXT with RESULT_OK and
        // finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.action_select_text);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Selamat pagi", shadowOf(activity).getResultIntent().getStringExtra("SELECTED_TEXT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearEmptiesFieldAndBoxes() throws Exception {
        start("id");
        assertTrue(waitFor(this::hasBoxes, 20));
        tap(0);

        shadowOf(activity).clickMenuItem(R.id.action_clear_text);
        assertEquals("", field.getText().toString());
        // No coloured pixel is left on either row, and the next tap finds no box, so the field
        // stays empty.
        assertEquals(0, boxPixels(0) + boxPixels(1));
        tap(0);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void unreadableLanguageShowsNoBox() throws Exception {
        // Urdu is no Vision language and has no Tesseract data in the app's storage
        start("ur");
        // The image is still shown although nothing can read it; five seconds of rounds without
        // boxes counts as none.
        assertNotNull(view.getDrawable());
        assertFalse(waitFor(this::hasBoxes, 5));
    }
}
