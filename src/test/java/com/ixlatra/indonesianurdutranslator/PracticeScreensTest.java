/*
 * Plays the practice screens under Robolectric, each test building its own lesson from the first
 * entries of a seven-word table. A test starts a screen with the lesson id in the LESSON_ID extra,
 * then types answers, clicks controls or dispatches touch events. Text-to-speech engines are read
 * from each activity's fields by name and told that their initialisation succeeded, so the test
 * can check what each screen speaks. Covered are scoring, rounds of six words followed by the
 * rest, restarts, hints, speaking rules and memory-card swipes that survive recreation.
 */
package com.ixlatra.indonesianurdutranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Lesson;
import com.ixlatra.indonesianurdutranslator.data.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PracticeScreensTest {
    // Jakarta is stored with a capital letter on both sides, and typed as stored.
    private static final String[][] WORDS = {{"satu", "ek"}, {"dua", "do"}, {"tiga", "teen"},
            {"empat", "char"}, {"lima", "panch"}, {"enam", "chhe"}, {"Jakarta", "Jakarta"}};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by lesson() as word to translation, so a test can type the right answer for whatever
     * word the screen shows.
     */
    private final Map<String, String> translations = new HashMap<>();

    /** Saves a lesson of the first count words, Indonesian to Urdu. */
    private int lesson(int count) {
        DatabaseHelper db = new DatabaseHelper(context);
        // Each call inserts a new lesson, so the returned id, not the name, identifies it.
        Lesson lesson = db.insertLesson("Numbers");
        for (int i = 0; i < count; i++) {
            Word word = new Word();
            word.setInputText(WORDS[i][0]);
            word.setTranslateText(WORDS[i][1]);
            word.setFromLanguage("id");
            word.setToLanguage("ur");
            db.saveWord(word, lesson);
            translations.put(WORDS[i][0], WORDS[i][1]);
        }
        return lesson.getId();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, int lessonId) {
        // The controller is returned so a test can pause or recreate the activity. The main looper
        // is not idled here.
        return Robolectric.buildActivity(type, new Intent(context, type).putExtra("LESSON_ID", lessonId)).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Writes the answer into the current WordWriteView and checks it. */
    private static void answer(Activity activity, String answer) {
        ((EditText) activity.findViewById(R.id.edt_write_answer)).setText(answer);
        // The click on check is what scores the answer and moves on to the next word.
        activity.findViewById(R.id.btn_write_check).performClick();
    }

    /**
     * Plays a seven-word lesson from its first round, typing each word (listening) or its
     * translation (writing): a round of six offers the next round, then a round of one ends it.
     */
    private void roundsOfSixAndOne(Activity activity, int inputId, boolean translation) {
        EditText input = activity.findViewById(inputId);
        for (int round : new int[] {6, 1}) {
            assertEquals("1 / " + round, text(activity, R.id.tv_learning_progress));
            for (int i = 0; i < round; i++) {
                String word = text(activity, R.id.tv_word);
                // Typing the right text moves on by itself, with no button press. tv_word is read
                // again on each pass because it changes after every answer.
                input.setText(translation ? translations.get(word) : word);
            }
            assertTrue(shown(activity, R.id.ll_dashboard));
            // Seven words give a round of six and then a round of one. Only the first round ends
            // with next and only the last ends with restart.
            assertEquals(round == 6, shown(activity, R.id.btn_next));
            assertEquals(round == 1, shown(activity, R.id.btn_restart));
            activity.findViewById(round == 6 ? R.id.btn_next : R.id.btn_restart).performClick();
            // The results hid the hint and the scores; the new round shows them again.
            assertTrue(shown(activity, R.id.iv_show_hint));
            assertTrue(shown(activity, R.id.tv_current_correct));
        }
    }

    /** Brings up both engines of the screen, presses its speak button and checks that neither spoke. */
    private static void initAndSpeak(Activity activity, String first, String second, int speakId) {
        // The two engines are private fields read by name, and the names differ from screen to
        // screen.
        TextToSpeech[] engines = {ReflectionHelpers.getField(activity, first), ReflectionHelpers.getField(activity, second)};
        for (TextToSpeech engine : engines) {
            // Reporting success runs each screen's init handling, as a real engine would once it
            // is ready.
            shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        activity.findViewById(speakId).performClick();
        for (TextToSpeech engine : engines) {
            assertNull(shadowOf(engine).getLastSpokenText());
        }
    }

    /** A fling across the card's top margin, where no face lies. */
    private static void swipe(Activity activity, float dx) {
        View card = activity.findViewById(R.id.fl_card);
        long t = SystemClock.uptimeMillis();
        // The fling presses at x 150, y 5, moves half way at 20 ms and lifts at the full distance
        // at 40 ms. That is 200 px in 40 ms, to the right for a positive dx and to the left for a
        // negative one.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150 + dx / 2, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150 + dx, 5, 0));
    }

    @Test
    public void learningPassShowsResultAndRestarts() {
        Activity activity = start(LearningActivity.class, lesson(2)).get();
        assertEquals("Word 1 of 2", text(activity, R.id.tv_progress));
        // Both sides are lowercased and trimmed, so this is right.
        answer(activity, " " + translations.get(text(activity, R.id.tv_write_word)).toUpperCase() + " ");
        assertEquals("Word 2 of 2", text(activity, R.id.tv_progress));
        // A wrong answer still moves on. This is the last word, so the result page follows.
        answer(activity, "salah");

        assertTrue(shown(activity, R.id.ll_finish_learning));
        assertFalse(shown(activity, R.id.sv_learning_content));
        // One right answer out of two gives 50 %, which already counts as the good result.
        assertEquals("50 %", text(activity, R.id.text_view_progress));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(activity.getString(R.string.learning_write_result_good), text(activity, R.id.tv_result));

        activity.findViewById(R.id.btn_restart).performClick();
        assertFalse(shown(activity, R.id.ll_finish_learning));
        assertEquals("Word 1 of 2", text(activity, R.id.tv_progress));
        // The counts start again from zero: two wrong answers give 0 %, not 33 %.
        answer(activity, "");
        answer(activity, "salah");
        assertEquals("0 %", text(activity, R.id.text_view_progress));
        assertEquals(activity.getString(R.string.learning_write_result_bad), text(activity, R.id.tv_result));
    }

    @Test
    public void writingRoundsOfSixAndOneWithHint() {
        Activity activity = start(LearnWritingActivity.class, lesson(7)).get();
        EditText input = activity.findViewById(R.id.edt_definition);
        Set<String> seen = new HashSet<>();
        String word = text(activity, R.id.tv_word);
        seen.add(word);
        assertEquals("1 / 6", text(activity, R.id.tv_learning_progress));
        // Wrong text neither advances nor changes the word. Only the right translation moves on to
        // 2 / 6, and it also clears the field.
        input.setText("salah");
        assertEquals(word, text(activity, R.id.tv_word));
        input.setText(translations.get(word));
        assertEquals("2 / 6", text(activity, R.id.tv_learning_progress));
        assertEquals("", input.getText().toString());

        // Both hint controls on one word count a single mistake and no correct answer.
        activity.findViewById(R.id.tv_show_hint).performClick();
        assertTrue(shown(activity, R.id.tv_definition));
        assertFalse(shown(activity, R.id.edt_definition));
        activity.findViewById(R.id.iv_show_hint).performClick();
        // Two seconds of looper time pass before the input field is expected back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(activity, R.id.edt_definition));
        for (int i = 2; i <= 6; i++) {
            word = text(activity, R.id.tv_word);
            seen.add(word);
            input.setText(translations.get(word));
            // The hinted word, typed correctly afterwards, adds no correct answer, so the counts
            // are still 1 and 1 after it.
            if (i == 2) {
                assertEquals("1", text(activity, R.id.tv_current_correct));
                assertEquals("1", text(activity, R.id.tv_current_mistake));
            }
        }
        assertTrue(shown(activity, R.id.ll_dashboard));
        assertFalse(shown(activity, R.id.rl_game_content));
        assertEquals("Correct: 5", text(activity, R.id.tv_correct_answer));
        assertEquals("Incorrect: 1", text(activity, R.id.tv_incorrect_answer));
        // Word one is right, word two is hinted, words three to six are right: 5 of 6, shown as 83
        // %.
        assertEquals("83 %", text(activity, R.id.text_view_progress));
        assertTrue(shown(activity, R.id.btn_next));
        assertFalse(shown(activity, R.id.btn_restart));

        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("1 / 1", text(activity, R.id.tv_learning_progress));
        word = text(activity, R.id.tv_word);
        seen.add(word);
        // Seven distinct words across both rounds means the second round gives the one word the
        // first round left out.
        assertEquals(7, seen.size());
        input.setText(translations.get(word));
        // The counts start again for the new round, so one right answer shows Correct: 1.
        assertEquals("Correct: 1", text(activity, R.id.tv_correct_answer));
        assertFalse(shown(activity, R.id.btn_next));
        assertTrue(shown(activity, R.id.btn_restart));

        activity.findViewById(R.id.btn_restart).performClick();
        assertTrue(shown(activity, R.id.rl_game_content));
        // After restart the lesson is played again from its round of six.
        roundsOfSixAndOne(activity, R.id.edt_definition, true);
    }

    @Test
    public void listeningSpeaksTheWordAndTypingItMovesOn() {
        // Makes the Indonesian locale available to the shadow engine so the "id" engine can speak.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("id"));
        Activity activity = start(ListeningActivity.class, lesson(2)).get();
        // The engine of the first language, "id", speaks the word once it is up, unless muted.
        TextToSpeech speech = ReflectionHelpers.getField(activity, "firstTts");
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(speech).getLastSpokenText());
        activity.findViewById(R.id.iv_speak).performClick();
        // At the music stream's current volume the screen treats sound as off, shows this toast
        // and speaks nothing.
        assertEquals(activity.getString(R.string.volume_is_off), ShadowToast.getTextOfLatestToast());

        // With the music stream turned up, the same button speaks.
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.findViewById(R.id.iv_speak).performClick();
        String word = text(activity, R.id.tv_word);
        assertEquals(word, shadowOf(speech).getLastSpokenText());
        // The word is spoken but hidden, so it has to be typed from hearing.
        assertFalse(shown(activity, R.id.tv_word));

        EditText input = activity.findViewById(R.id.edt_word);
        // Upper case and a trailing space are still accepted, and the screen moves on to the
        // second word.
        input.setText(word.toUpperCase() + " ");
        assertEquals("2 / 2", text(activity, R.id.tv_learning_progress));
        String next = text(activity, R.id.tv_word);
        assertNotEquals(word, next);
        // The new word is spoken without pressing speak again.
        assertEquals(next, shadowOf(speech).getLastSpokenText());
        input.setText(next);
        assertTrue(shown(activity, R.id.ll_dashboard));
        assertEquals("Correct: 2", text(activity, R.id.tv_correct_answer));
        // With only two words there is a single round, so it ends with restart.
        assertTrue(shown(activity, R.id.btn_restart));
    }

    @Test
    public void listeningRoundsOfSixAndOneAgainAfterRestart() {
        Activity activity = start(ListeningActivity.class, lesson(7)).get();
        roundsOfSixAndOne(activity, R.id.edt_word, false);
        // Restart shows the game again, and the second pass begins with the round of six once
        // more.
        assertTrue(shown(activity, R.id.rl_game_content));
        roundsOfSixAndOne(activity, R.id.edt_word, false);
    }

    @Test
    public void aWordOfNeitherLanguageOrAnEmptyLessonIsNotSpoken() {
        // The volume is raised so that the silence checked below cannot come from the muted-sound
        // check.
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        DatabaseHelper db = new DatabaseHelper(context);
        int english = db.insertLesson("English").getId();
        // This lesson's one word goes from English to Urdu, and every screen below must leave both
        // of its engines silent.
        db.upsertWord(english, 0, "one", "ek", "en", "ur", 1000, "", null);
        db.saveHistory("one", "ek", "", "en", "ur", 1000, 1);
        initAndSpeak(start(FlashCardActivity.class, english).get(), "firstTts", "secondTts", R.id.iv_normal_speak);
        initAndSpeak(start(ImageFlashCardActivity.class, english).get(), "ttsFirst", "ttsSecond", R.id.iv_normal_speak);
        initAndSpeak(start(MemoryCardActivity.class, english).get(), "firstLanguageSpeech", "secondLanguageSpeech", R.id.iv_speak_normal);
        int empty = db.insertLesson("Empty").getId();
        // The writing and listening screens are checked both with this one-word lesson and with a
        // lesson that has no words.
        for (int lessonId : new int[] {english, empty}) {
            Activity writing = start(LearnWritingActivity.class, lessonId).get();
            initAndSpeak(writing, "firstLanguageSpeech", "secondLanguageSpeech", R.id.iv_speak);
            ((EditText) writing.findViewById(R.id.edt_definition)).setText("x");
            Activity listening = start(ListeningActivity.class, lessonId).get();
            initAndSpeak(listening, "firstTts", "secondTts", R.id.iv_speak);
            ((EditText) listening.findViewById(R.id.edt_word)).setText("x");
        }
    }

    @Test
    public void memoryCardSpeaksWhenAskedWithAutoSpeakOff() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("id"));
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Auto speak is turned off before the screen starts, so the engine stays silent when it
        // comes up.
        new SlideshowSettings(context).setAutoSpeakEnabled(false);
        Activity activity = start(MemoryCardActivity.class, lesson(1)).get();
        TextToSpeech speech = ReflectionHelpers.getField(activity, "firstLanguageSpeech");
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(shadowOf(speech).getLastSpokenText());
        activity.findViewById(R.id.iv_speak_normal).performClick();
        // The lesson's only word, satu, is spoken by the Indonesian engine when the button is
        // tapped.
        assertEquals("satu", shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void memoryCardSwipesMarkWordsAndSurviveRecreation() {
        int lessonId = lesson(3);
        // Opened at a word: after recreation the position reached stays.
        String first = new DatabaseHelper(context).searchMemorizedWords("", lessonId, 0).get(0).getInputText();
        ActivityController<MemoryCardActivity> controller = Robolectric.buildActivity(MemoryCardActivity.class,
                new Intent(context, MemoryCardActivity.class).putExtra("LESSON_ID", lessonId).putExtra("WORD", first)).setup();
        Activity activity = controller.get();
        assertEquals("1/3", text(activity, R.id.tv_current_item));
        // A swipe to the right marks the card known and moves on. A swipe to the left marks it
        // still learning.
        swipe(activity, 200);
        assertEquals("2/3", text(activity, R.id.tv_current_item));
        assertEquals("Known: 1", text(activity, R.id.tv_known_word));
        String learning = text(activity, R.id.word);
        swipe(activity, -200);
        assertEquals("Still learning: 1", text(activity, R.id.tv_not_known_word));
        String last = text(activity, R.id.word);

        controller.recreate();
        activity = controller.get();
        // recreate builds a new activity, which comes back on card 3 with the same word and
        // counts.
        assertEquals("3/3", text(activity, R.id.tv_current_item));
        assertEquals(last, text(activity, R.id.word));
        assertEquals("Known: 1", text(activity, R.id.tv_known_word));
        assertEquals("Still learning: 1", text(activity, R.id.tv_not_known_word));

        // Known on the last card: the finish dialog; continue keeps only the card swiped left.
        swipe(activity, 200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Two of the three cards are known when the round ends.
        assertEquals(activity.getString(R.string.finish_learning_memory_card, 2, 3),
                ((TextView) dialog.findViewById(R.id.tv_congratulation)).getText().toString());
        dialog.findViewById(R.id.btn_continue).performClick();
        assertEquals("1/1", text(activity, R.id.tv_current_item));
        assertEquals(learning, text(activity, R.id.word));
        // Known starts again at zero for the round made of the one remaining card.
        assertEquals("Known: 0", text(activity, R.id.tv_known_word));

        // With every card known only reset is offered, and it brings all three back.
        swipe(activity, 200);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_continue).getVisibility());
        // Opened now, the lesson has no card left to learn: a swipe right only ends the round.
        Activity empty = start(MemoryCardActivity.class, lessonId).get();
        swipe(empty, 200);
        assertEquals(empty.getString(R.string.finish_learning_memory_card, 0, 0),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_congratulation)).getText().toString());
        // Reset is clicked on the dialog kept from the first screen, so it is the first activity
        // that is checked afterwards.
        dialog.findViewById(R.id.btn_reset).performClick();
        assertEquals("1/3", text(activity, R.id.tv_current_item));
        // The query that found the first word now returns all three again, so reset also cleared
        // the saved marks.
        assertEquals(3, new DatabaseHelper(context).searchMemorizedWords("", lessonId, 0).size());
    }
}
