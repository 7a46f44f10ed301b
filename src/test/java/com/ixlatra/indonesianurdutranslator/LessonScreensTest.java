/*
 * Drives the lesson screens under Robolectric against a database filled before each test with
 * three lessons: Animals with three words, Colours with two and Empty with none. Each test starts
 * a screen with the lesson's id in the LESSON_ID extra and lets the main looper run so that posted
 * work finishes. It then reads or clicks views as a user would. Helpers find text by id, select a
 * spinner entry and pick visible buttons by label. Tiles and the screens they open are paired by
 * index in two parallel arrays.
 */
package com.ixlatra.indonesianurdutranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Lesson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LessonScreensTest {
    /**
     * TILES[i] must open SCREENS[i]: the detail test reads both arrays with the same index, so
     * they must keep the same length and order.
     */
    private static final int[] TILES = {R.id.ll_learning, R.id.ll_memorycard, R.id.ll_matchgame,
            R.id.ll_test, R.id.ll_write, R.id.ll_listening};
    private static final Class<?>[] SCREENS = {LearningActivity.class, MemoryCardActivity.class,
            MatchGameActivity.class, TestActivity.class, LearnWritingActivity.class, ListeningActivity.class};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds only the Animals words, Indonesian to Urdu, so the match game and the test screen can
     * look up the right answer for whatever word is shown.
     */
    private final Map<String, String> translations = new HashMap<>();
    private DatabaseHelper database;
    /**
     * The tests select these by spinner position 0, 1 and 2, which follows this insertion order.
     */
    private Lesson animals, colours, empty;

    @Before
    public void saveLessons() {
        database = new DatabaseHelper(context);
        animals = database.insertLesson("Animals");
        colours = database.insertLesson("Colours");
        empty = database.insertLesson("Empty");
        // The dates set the slider's order.
        String[][] words = {{"kucing", "billi"}, {"anjing", "kutta"}, {"burung", "parinda"}};
        for (int i = 0; i < words.length; i++) {
            // The seventh argument is i + 1, giving kucing 1, anjing 2 and burung 3, so kucing is
            // the oldest word and the slider's first page.
            database.upsertWord(animals.getId(), 0, words[i][0], words[i][1], "id", "ur", i + 1, "", null);
            translations.put(words[i][0], words[i][1]);
        }
        database.upsertWord(colours.getId(), 0, "merah", "surkh", "id", "ur", 1, "", null);
        database.upsertWord(colours.getId(), 0, "biru", "neela", "id", "ur", 2, "", null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume. Idling the main looper afterwards runs anything
        // those steps posted, so the views are filled before the test reads them.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private <T extends Activity> T start(Class<T> type, Lesson lesson) {
        return start(type, new Intent(context, type).putExtra("LESSON_ID", lesson.getId()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gathers the text of every TextView below view, depth-first in child order, so the first
     * slider page yields its word before its translation.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static void choose(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.lesson_spinner)).setSelection(position);
        // Idled so that the spinner's selection listener, which is delivered through the looper,
        // has reloaded the screen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(Activity activity, int visibility) {
        assertEquals(visibility, activity.findViewById(R.id.lessonSlider).getVisibility());
        for (int tile : TILES) {
            assertEquals(visibility, activity.findViewById(tile).getVisibility());
        }
    }

    private static Button button(List<Button> buttons, String text) {
        for (Button button : buttons) {
            // Only a visible button with the exact label matches, so a hidden button counts as
            // absent and fails with the AssertionError below.
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static List<Button> children(Activity activity, int id) {
        ViewGroup group = activity.findViewById(id);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the container is cast to Button, so any other kind of view there
            // fails with ClassCastException.
            buttons.add((Button) group.getChildAt(i));
        }
        return buttons;
    }

    @Test
    public void detailShowsTheLessonAndOpensEachScreenForTheChosenLesson() {
        LessonDetailActivity activity = start(LessonDetailActivity.class, animals);
        assertEquals("Animals (3)", text(activity, R.id.tv_lesson_name));
        assertEquals("3 words in this lesson", text(activity, R.id.tv_lesson_desc));
        assertShown(activity, View.VISIBLE);

        // The slider's first page is the oldest word, without a picture; paging shows the last.
        ViewGroup slider = activity.findViewById(R.id.lessonSlider);
        // The slider is expected to hold the ViewPager as its first child.
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        texts(pager.getChildAt(0), shown);
        assertEquals(List.of("kucing", "billi"), shown);
        ImageView image = pager.getChildAt(0).findViewById(R.id.iv_slider_image);
        // A word saved without a picture falls back to the placeholder drawable.
        assertEquals(R.drawable.icn_imageunavailable, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Without smooth scrolling the jump is immediate. Idling then lets the pager lay out the
        // page at index 2, whose text holds parinda.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        shown.clear();
        // Text is collected from the whole pager, not just one page, because a ViewPager keeps
        // neighbouring pages as children too.
        texts(pager, shown);
        assertTrue(shown.contains("parinda"));

        choose(activity, 1);
        assertEquals("Colours (2)", text(activity, R.id.tv_lesson_name));
        // The same pager object stays in place after the spinner changes. Only its adapter now
        // counts the new lesson's two words.
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < TILES.length; i++) {
            activity.findViewById(TILES[i]).performClick();
            // getNextStartedActivity consumes the intent it returns, so each loop turn sees only
            // the intent from its own tile.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            assertEquals((int) colours.getId(), next.getIntExtra("LESSON_ID", 0));
        }

        choose(activity, 2);
        assertEquals("Empty (0)", text(activity, R.id.tv_lesson_name));
        // A lesson with no words hides the slider and all six tiles, and going back to Animals
        // shows them again.
        assertShown(activity, View.GONE);
        choose(activity, 0);
        assertShown(activity, View.VISIBLE);

        // Opened straight on an empty lesson, nothing to practise shows either.
        assertShown(start(LessonDetailActivity.class, empty), View.GONE);
    }

    @Test
    public void renamingShowsTheNewNameOnTheDetail() {
        LessonDetailActivity detail = start(LessonDetailActivity.class, animals);
        choose(detail, 1);
        // Colours is chosen first, so the edit intent must carry the spinner's current lesson, not
        // the lesson the screen was opened with.
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(UpdateLessonActivity.class.getName(), edit.getComponent().getClassName());

        UpdateLessonActivity update = start(UpdateLessonActivity.class, edit);
        EditText name = update.findViewById(R.id.edt_lesson_name);
        assertEquals("Colours", name.getText().toString());
        // The trailing space is trimmed on save, so the stored name is Warna.
        name.setText("Warna ");
        update.findViewById(R.id.btn_save).performClick();
        assertEquals("Warna", database.getLesson(colours.getId()).getName());
        assertTrue(update.isFinishing());

        Intent back = shadowOf(update).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP returns to a detail screen already on the back stack instead of
        // stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Started from the returned intent, the detail screen shows the renamed lesson with its
        // two words, so that intent must identify Colours.
        assertEquals("Warna (2)", text(start(LessonDetailActivity.class, back), R.id.tv_lesson_name));
    }

    @Test
    public void matchGameCountsAWrongPair() {
        MatchGameActivity activity = start(MatchGameActivity.class, animals);
        List<Button> words = children(activity, R.id.ll_words);
        List<Button> meanings = children(activity, R.id.ll_translations);
        assertEquals(3, meanings.size());

        // A translation tapped with no word chosen does nothing.
        button(meanings, "billi").performClick();
        // kucing with kutta is a wrong pair: it adds one to Incorrect and matches nothing, so
        // progress stays at 0 of 3.
        button(words, "kucing").performClick();
        button(meanings, "kutta").performClick();
        assertEquals("Matched 0 of 3", text(activity, R.id.tv_learning_progress));
        // Every pair is then matched correctly, including kucing, which is still shown after the
        // wrong pair.
        for (String word : translations.keySet()) {
            button(words, word).performClick();
            button(meanings, translations.get(word)).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dashboard).getVisibility());
        assertEquals("Correct: 3", text(activity, R.id.tv_correct_answer));
        // Three right pairs plus the one wrong pair give Correct 3 and Incorrect 1.
        assertEquals("Incorrect: 1", text(activity, R.id.tv_incorrect_answer));

        activity.findViewById(R.id.btn_restart).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_dashboard).getVisibility());
        assertEquals("Matched 0 of 3", text(activity, R.id.tv_learning_progress));
        // The list is read afresh after restart. Finding parinda visible shows that the matched
        // pairs are offered again.
        button(children(activity, R.id.ll_translations), "parinda");
    }

    @Test
    public void testOffersTheLessonsTranslationsAndCountsAWrongChoice() {
        TestActivity activity = start(TestActivity.class, animals);
        List<Button> options = new ArrayList<>();
        for (int id : new int[]{R.id.btn_option_1, R.id.btn_option_2, R.id.btn_option_3, R.id.btn_option_4}) {
            options.add(activity.<Button>findViewById(id));
        }
        for (int i = 0; i < 3; i++) {
            // The counter is checked before answering, so each click must move on to the next of
            // three questions.
            assertEquals("Question " + (i + 1) + " of 3", text(activity, R.id.tv_learning_progress));
            // A lesson of three translations offers all three, and the fourth button is hidden.
            for (String meaning : translations.values()) {
                button(options, meaning);
            }
            assertEquals(View.GONE, options.get(3).getVisibility());
            String right = translations.get(text(activity, R.id.tv_word));
            // Any other translation from the lesson is wrong. billi is used unless billi is the
            // right answer, in which case kutta is used.
            String wrong = right.equals("billi") ? "kutta" : "billi";
            // Only the second question is answered wrongly, which gives Correct 2 and Incorrect 1
            // at the end.
            button(options, i == 1 ? wrong : right).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_dashboard).getVisibility());
        assertEquals("Correct: 2", text(activity, R.id.tv_correct_answer));
        assertEquals("Incorrect: 1", text(activity, R.id.tv_incorrect_answer));
    }
}
