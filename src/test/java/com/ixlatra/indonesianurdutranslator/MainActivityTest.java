/*
 * Checks the home screen under Robolectric. Lessons saved after it started appear once it is
 * paused and resumed, tapping a row opens the lesson detail for that lesson, and the flash-card
 * button opens the flash-card screen. The lessons are written through a separate DatabaseHelper,
 * so the list can show them only by reading the database again.
 */
package com.ixlatra.indonesianurdutranslator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheLessonsAndOpensTheTappedOne() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DatabaseHelper database = new DatabaseHelper(activity);
        database.insertLesson("Animals");
        database.insertLesson("Colours");

        // The list is read again when the home screen comes back to the front.
        controller.pause().resume();
        ListView lessons = activity.findViewById(R.id.lv_lessons);
        assertEquals(2, lessons.getAdapter().getCount());
        // Adapter items are the lesson names, in the order they were inserted.
        assertEquals("Colours", lessons.getAdapter().getItem(1));

        shadowOf(lessons).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        // Colours was inserted second, so in the fresh database of this test its id is 2.
        assertEquals(2, next.getIntExtra("LESSON_ID", 0));

        activity.findViewById(R.id.btn_flashcard).performClick();
        assertEquals(FlashCardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
