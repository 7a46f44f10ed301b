/*
 * Robolectric tests of GoogleImageChooserActivity against a local ImageSearchServer that serves
 * coloured 8x8 images, with native graphics so decoded pixels can be read. Each test starts the
 * activity with an INPUT_TEXT query. It then idles the main looper in 20 ms steps until Glide
 * fills the image slots or the retry panel shows. It checks slot, progress and panel visibility
 * and, after a tap, the IMAGE_DATA bytes returned. The origin property is set before the activity
 * starts and cleared after each test, and Glide is torn down then so no state carries into the
 * next test.
 */
package com.ixlatra.indonesianurdutranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import imagesearch.ImageSearchServer;

// Real pixels, so the test can tell which picture a slot or the result holds.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GoogleImageChooserActivityTest {
    private ImageSearchServer server;

    @Before
    public void setUp() throws Exception {
        // images/: cat_1.png red, cat_2.png blue, dog.png green, each 8x8.
        server = new ImageSearchServer(new File(getClass().getResource("/images").toURI()), 0);
        server.start();
        System.setProperty("image.search.origin", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("image.search.origin");
        // Resets Glide's singleton so the next test builds a new one with empty caches.
        Glide.tearDown();
    }

    @Test
    public void matchesFillTheirSlotsAndATapReturnsThatImage() throws Exception {
        GoogleImageChooserActivity activity = start("cat");
        ImageView second = activity.findViewById(R.id.iv_google_image_2);
        // Red in slot 1 and blue in slot 2 show both matches loaded in result order.
        waitFor(() -> pixel(activity.findViewById(R.id.iv_google_image_1)) == Color.RED && pixel(second) == Color.BLUE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_image_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_image_2).getVisibility());
        // Only as many cards show as there were matches, and the progress bar is hidden once
        // results are in.
        assertEquals(View.GONE, activity.findViewById(R.id.cv_image_3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_image_searching).getVisibility());

        // Tapping slot 2 finishes with RESULT_OK and that image's bytes in IMAGE_DATA.
        second.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] data = shadowOf(activity).getResultIntent().getByteArrayExtra("IMAGE_DATA");
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        int color = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // Ranges instead of an exact blue allow for small shifts when the returned bytes are
        // re-encoded or scaled.
        assertTrue(Color.blue(color) > 200 && Color.red(color) < 50 && Color.green(color) < 50);
    }

    @Test
    public void noMatchOrNoPageShowsTheRetryPanel() throws Exception {
        GoogleImageChooserActivity activity = start("zebra");
        View panel = activity.findViewById(R.id.ll_internet_not_available);
        View progress = activity.findViewById(R.id.pb_image_searching);
        // zebra matches nothing, so the retry panel shows and the progress bar and image list are
        // hidden.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sv_image_list).getVisibility());

        // With the server gone the fetch yields no page, which reads as no image.
        server.stop();
        // A click hides the panel at once while it searches again; the fetch from the stopped
        // server fails and brings the panel back.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void withoutNetworkThePanelShowsAndATapSearchesOnceItIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity treats the device as offline before it searches.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GoogleImageChooserActivity activity = start("dog");
        View panel = activity.findViewById(R.id.ll_internet_not_available);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_image_searching).getVisibility());
        // Still offline, a click leaves the panel up.
        panel.performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A connected Wi-Fi network is installed, so the next click runs the search.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        panel.performClick();
        // dog's one green image fills slot 1, and slot 2's card stays hidden.
        waitFor(() -> pixel(activity.findViewById(R.id.iv_google_image_1)) == Color.GREEN);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cv_image_2).getVisibility());
    }

    private static GoogleImageChooserActivity start(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleImageChooserActivity.class)
                .putExtra("INPUT_TEXT", query).putExtra("FROM_LANGUAGE", "id");
        return Robolectric.buildActivity(GoogleImageChooserActivity.class, intent).setup().get();
    }

    // 0 until Glide has put a decoded image (or the placeholder) into the view
    private static int pixel(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Nothing loaded yet, or any other drawable, gives 0, which is none of the colours the
        // tests wait for.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Centre pixel, for example (4,4) of an 8x8 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The search and Glide run on background threads and post back to the main looper.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor also moves the looper's clock on by 20 ms, so delayed main-thread posts run
            // as well as immediate ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
