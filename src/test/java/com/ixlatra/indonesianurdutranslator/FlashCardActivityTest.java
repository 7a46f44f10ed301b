/*
 * Robolectric tests of FlashCardActivity and ImageFlashCardActivity, run against a local
 * ImageSearchServer whose origin is put in image.search.origin so HttpHelper sends image searches
 * there. Each test fills DatabaseHelper with history rows or lesson words and starts an activity.
 * It drives the activity with swipes built from down, move and up touch events, spinner
 * selections, clicks and main-looper idling. Speech engines are read from private fields,
 * initialised by hand and checked through ShadowTextToSpeech. waitFor polls a database condition
 * while idling so that background searches and their saves can finish.
 */
package com.ixlatra.indonesianurdutranslator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import imagesearch.ImageSearchServer;

@RunWith(RobolectricTestRunner.class)
public class FlashCardActivityTest {
    private ImageSearchServer server;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // The stand-in serves flashcard/kucing.png for the query "kucing" and nothing for the others.
        server = new ImageSearchServer(new File(getClass().getResource("/flashcard").toURI()), 0);
        server.start();
        // Set before any activity starts, so the first card's search already goes to the local
        // server.
        System.setProperty("image.search.origin", "http://127.0.0.1:" + server.getPort());
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Both the id and ur locales are made available so each engine can be given its language.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("id"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ur"));
        // Robolectric starts the media volume at 0, which the app takes for muted.
        setVolume(5);
    }

    @After
    public void tearDown() {
        System.clearProperty("image.search.origin");
        server.stop();
    }

    @Test
    public void historyCardsFollowSpinnerSwipesAndSpeakInTheirLanguage() throws Exception {
        // Type 1 rows come out in descending order of the sixth argument: kucing (3000), then
        // rumah, then buku; type 2 likewise starts with the 5000 row.
        db.saveHistory("kucing", "بلی", "ku-cing", "id", "ur", 3000, 1);
        db.saveHistory("rumah", "گھر", "", "id", "ur", 2000, 1);
        db.saveHistory("buku", "کتاب", "", "id", "ur", 1000, 1);
        db.saveHistory("کتاب", "buku", "", "ur", "id", 5000, 2);
        db.saveHistory("میز", "meja", "", "ur", "id", 4000, 2);
        db.saveHistory("گھر", "rumah", "", "ur", "id", 3000, 2);
        db.saveHistory("بلی", "kucing", "", "ur", "id", 2000, 2);
        ActivityController<FlashCardActivity> controller = Robolectric.buildActivity(FlashCardActivity.class).setup();
        FlashCardActivity activity = controller.get();
        idle();
        assertEquals("kucing", text(activity, R.id.word));
        // A pronunciation is shown wrapped in slashes, and an empty one stays empty, as rumah
        // shows below.
        assertEquals("/ku-cing/", text(activity, R.id.word_pronunciation));
        assertEquals("بلی", text(activity, R.id.word_meaning));

        // The first card has no picture: the one found is shown and saved.
        waitFor(historySaved());

        // Left goes forward, right goes back, both wrapping; a vertical fling does nothing.
        View card = activity.findViewById(R.id.ll_flashcard_detail);
        // dx -300 is a leftward swipe from kucing to rumah. The two right swipes go back to kucing
        // and then wrap to buku, the last card, and a left swipe from buku wraps to kucing.
        swipe(card, -300, 0);
        assertEquals("rumah", text(activity, R.id.word));
        assertEquals("", text(activity, R.id.word_pronunciation));
        swipe(card, 300, 0);
        swipe(card, 300, 0);
        assertEquals("buku", text(activity, R.id.word));
        swipe(card, -300, 0);
        assertEquals("kucing", text(activity, R.id.word));
        // Only dy changes, so the card stays on kucing.
        swipe(card, 0, -300);
        assertEquals("kucing", text(activity, R.id.word));

        TextToSpeech first = ReflectionHelpers.getField(activity, "firstTts");
        TextToSpeech second = ReflectionHelpers.getField(activity, "secondTts");
        // The init listeners are fired by hand; after idling, the shown card kucing has been
        // spoken by the first engine.
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertEquals("kucing", shadowOf(first).getLastSpokenText());

        ((Spinner) activity.findViewById(R.id.history_type_spinner)).setSelection(1);
        idle();
        assertEquals("کتاب", text(activity, R.id.word));
        // Both records are cleared so the click can be attributed: the card's word, whose source
        // language is ur, goes to the second engine only.
        shadowOf(first).clearLastSpokenText();
        shadowOf(second).clearLastSpokenText();
        activity.findViewById(R.id.iv_normal_speak).performClick();
        assertEquals("کتاب", shadowOf(second).getLastSpokenText());
        assertNull(shadowOf(first).getLastSpokenText());

        // With the volume off nothing is spoken and the user is told.
        setVolume(0);
        shadowOf(second).clearLastSpokenText();
        // The slow-speak button checks the volume as the normal one does.
        activity.findViewById(R.id.iv_slow_speak).performClick();
        assertNull(shadowOf(second).getLastSpokenText());
        assertEquals(activity.getString(R.string.volume_is_off), ShadowToast.getTextOfLatestToast());

        // Rotated on the fourth card of the second type, the screen stays on that type.
        swipe(card, 300, 0);
        assertEquals("بلی", text(activity, R.id.word));
        controller.recreate();
        idle();
        // Any type 2 word passes, so only the type is required to survive recreation, not the
        // exact card.
        assertTrue(asList("کتاب", "میز", "گھر", "بلی").contains(text(controller.get(), R.id.word)));
    }

    @Test
    public void slideshowWaitsTheDelaySetInSettings() {
        db.saveHistory("rumah", "گھر", "", "id", "ur", 2000, 1);
        db.saveHistory("buku", "کتاب", "", "id", "ur", 1000, 1);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SeekBar) settings.findViewById(R.id.sb_delay)).setProgress(2);
        assertEquals("Slideshow delay: 3 s", text(settings, R.id.tv_delay));
        // Both settings are stored before the flashcard screens start, so both screens read the 3
        // s delay and auto-speak off.
        settings.findViewById(R.id.cb_auto_speak).performClick();

        FlashCardActivity activity = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        slideshowMovesOnTwice(activity, "firstTts");

        db.insertLesson("House");
        // Lesson 1 holds rumah and buku in that order for ImageFlashCardActivity, whose engine
        // field is named ttsFirst.
        db.upsertWord(1, 0, "rumah", "گھر", "id", "ur", 1000, "", null);
        db.upsertWord(1, 0, "buku", "کتاب", "id", "ur", 2000, "", null);
        slideshowMovesOnTwice(Robolectric.buildActivity(ImageFlashCardActivity.class).setup().get(), "ttsFirst");
    }

    /** The cards are rumah then buku, and auto-speak is off. */
    private static void slideshowMovesOnTwice(Activity activity, String speechField) {
        TextToSpeech first = ReflectionHelpers.getField(activity, speechField);
        // The engine is initialised and its record cleared first, so only speech caused by the
        // slideshow can show up.
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        shadowOf(first).clearLastSpokenText();
        ((Switch) activity.findViewById(R.id.icon_switch)).setChecked(true);
        // At 2900 ms the card is still rumah and at 3100 ms it is buku, so the move falls between
        // them, matching the 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("rumah", text(activity, R.id.word));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("buku", text(activity, R.id.word));
        // Auto-speak was turned off there, so the new card stays silent and the slideshow goes on.
        assertNull(shadowOf(first).getLastSpokenText());
        // After another 3000 ms the slideshow has moved again, wrapping from buku, the last card,
        // back to rumah.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("rumah", text(activity, R.id.word));
    }

    @Test
    public void aPictureFoundAfterASwipeGoesToItsOwnCard() throws Exception {
        db.saveHistory("kucing", "بلی", "", "id", "ur", 2000, 1);
        db.saveHistory("rumah", "گھر", "", "id", "ur", 1000, 1);
        db.insertLesson("Animals");
        db.upsertWord(1, 0, "kucing", "بلی", "id", "ur", 1000, "", null);
        db.upsertWord(1, 0, "roti", "روٹی", "id", "ur", 2000, "", null);
        // By swipe, kucing's result must be saved to kucing while the next card stays untouched,
        // in both activities with their own storage.
        searchAnswersAfterAMove(FlashCardActivity.class, true, "rumah", historySaved());
        searchAnswersAfterAMove(ImageFlashCardActivity.class, true, "roti", wordSaved());
    }

    @Test
    public void aPictureFoundAfterTheSpinnerMovesOnStaysOffTheCardShown() throws Exception {
        db.saveHistory("kucing", "بلی", "", "id", "ur", 2000, 1);
        db.saveHistory("meja", "میز", "", "id", "ur", 1000, 2);
        db.insertLesson("Animals");
        db.insertLesson("Furniture");
        db.upsertWord(1, 0, "kucing", "بلی", "id", "ur", 1000, "", null);
        db.upsertWord(2, 0, "meja", "میز", "id", "ur", 1000, "", null);
        // By spinner, the only card of the second list is meja and must not take kucing's picture.
        searchAnswersAfterAMove(FlashCardActivity.class, false, "meja", historySaved());
        searchAnswersAfterAMove(ImageFlashCardActivity.class, false, "meja", wordSaved());
    }

    private Callable<Boolean> historySaved() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True once the first row that searchHistoryByType returns for kucing and type 1
                // has a saved image.
                return db.searchHistoryByType("kucing", 1).get(0).getImage() != null;
            }
        };
    }

    private Callable<Boolean> wordSaved() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True once the first word that searchWordsByLesson returns for kucing in lesson 1
                // has a saved image.
                return db.searchWordsByLesson("kucing", 1, "ASC").get(0).getImage() != null;
            }
        };
    }

    /**
     * Moves from kucing on to the next card, by a swipe or by the spinner's second item, before
     * kucing's search answers: the card shown keeps the placeholder and no picture, and after a
     * swipe kucing holds the picture found when the user swipes back to it.
     */
    private static void searchAnswersAfterAMove(Class<? extends Activity> type, boolean bySwipe, String next, Callable<Boolean> saved) throws Exception {
        final List<Runnable> searches = new ArrayList<>();
        // Background tasks are queued in searches instead of being run, so kucing's image search
        // is held until the card has moved on.
        ShadowPausedAsyncTask.overrideExecutor(searches::add);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        idle();
        assertEquals("kucing", text(activity, R.id.word));
        View card = activity.findViewById(R.id.ll_flashcard_detail);
        ImageView image = activity.findViewById(R.id.word_image);
        if (bySwipe) {
            swipe(card, -300, 0);
        } else {
            ((Spinner) activity.findViewById(R.id.history_type_spinner)).setSelection(1);
            idle();
        }
        assertEquals(next, text(activity, R.id.word));
        // What the next card shows before any search has finished.
        Drawable placeholder = image.getDrawable();
        // A copy is walked because a task that runs may queue more tasks into searches.
        for (Runnable search : new ArrayList<>(searches)) {
            search.run();
        }
        // Ends once kucing's row holds the image, proving that the held search finished and saved
        // to kucing.
        waitFor(saved);
        // The very same drawable object remains, so kucing's result never reached the card shown.
        assertSame(placeholder, image.getDrawable());
        if (!bySwipe) {
            // The only card of the list, shown again, still has no picture.
            swipe(card, -300, 0);
            // CENTER_INSIDE goes with a card that has no picture and FIT_XY with one that has, as
            // the swipe-back checks below show.
            assertEquals(ImageView.ScaleType.CENTER_INSIDE, image.getScaleType());
            return;
        }

        // Back on kucing its picture is shown; with two cards, the next right swipe wraps to the
        // other card, which still has none.
        swipe(card, 300, 0);
        assertEquals("kucing", text(activity, R.id.word));
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        swipe(card, 300, 0);
        assertEquals(next, text(activity, R.id.word));
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, image.getScaleType());
    }

    @Test
    public void lessonCardsStartAtTheWordAndFollowTheLessonSpinner() throws Exception {
        db.insertLesson("Animals");
        db.insertLesson("Food");
        db.upsertWord(1, 0, "kucing", "بلی", "id", "ur", 1000, "", null);
        db.upsertWord(2, 0, "nasi", "چاول", "id", "ur", 1000, "", null);
        db.upsertWord(2, 0, "roti", "روٹی", "id", "ur", 2000, "ro-ti", null);
        // LESSON_ID and WORD make the screen start on roti inside lesson 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFlashCardActivity.class)
                .putExtra("LESSON_ID", 2).putExtra("WORD", "roti");
        ActivityController<ImageFlashCardActivity> controller = Robolectric.buildActivity(ImageFlashCardActivity.class, intent).setup();
        Activity activity = controller.get();
        idle();
        assertEquals("roti", text(activity, R.id.word));
        assertEquals("/ro-ti/", text(activity, R.id.word_pronunciation));

        ((Spinner) activity.findViewById(R.id.history_type_spinner)).setSelection(0);
        idle();
        assertEquals("kucing", text(activity, R.id.word));
        waitFor(wordSaved());

        // Rotated, the screen keeps the lesson the spinner shows.
        controller.recreate();
        idle();
        // Lesson 1's kucing is shown, not the intent's lesson 2 and roti.
        assertEquals("kucing", text(controller.get(), R.id.word));
    }

    private static void setVolume(int volume) {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // No flags, so no volume UI is shown; 0 makes the activities treat sound as off.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Background tasks and Glide post their results to the main looper, so it is run while waiting.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time, because the searches and image loads run on real background
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private static void swipe(View view, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        // Down at (150,150), one move halfway, and up at the full offset 10 ms apart each; dx -300
        // ends at x = -150, a leftward swipe over 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 150 + dx / 2, 150 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 150 + dx, 150 + dy, 0));
    }
}
