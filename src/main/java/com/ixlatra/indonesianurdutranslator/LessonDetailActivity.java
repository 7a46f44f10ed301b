/*
 * Shows one lesson's detail screen: its name with a word count, a slider of its words, and tiles
 * that open the lesson's practice activities. The starting lesson comes from the LESSON_ID extra.
 * A spinner listing all lessons lets the user switch, and each selection sets currentLesson and
 * calls showLesson to refresh the texts, the slider and which tiles are visible. The lessonId
 * field is the shared state: every tile and the edit menu item read it when clicked, so they
 * follow the latest spinner choice. The options menu offers home, edit and up navigation.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.smarteist.autoimageslider.SliderView;
import com.ixlatra.indonesianurdutranslator.adapter.LessonSliderAdapter;
import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Lesson;
import com.ixlatra.indonesianurdutranslator.data.Word;
import com.ixlatra.indonesianurdutranslator.util.AppUtils;

import java.util.List;

public class LessonDetailActivity extends AppCompatActivity {

    private TextView nameText, descText;
    private SliderView lessonSlider;
    private DatabaseHelper repository;
    private Toolbar toolbar;
    /**
     * Holds the id of the lesson on screen. It is set from the intent, replaced by showLesson on
     * each spinner selection, and passed on as LESSON_ID by every launch from this screen.
     */
    private int lessonId;
    /**
     * Holds all lessons in the same order as the spinner entries, so a spinner position indexes
     * straight into this list.
     */
    private List<Lesson> lessons;
    private LinearLayout learningLayout, memoryCardLayout, matchGameLayout, testLayout, listeningLayout , writeLayout;
    private Spinner lessonSpinner;
    private LessonSliderAdapter sliderAdapter;
    /**
     * Holds the lesson whose name showLesson displays; it must be set before showLesson is called,
     * as the spinner listener does.
     */
    private Lesson currentLesson;


    /**
     * Refreshes the screen for the given lesson id. The name is read from currentLesson rather
     * than looked up by id, so the caller must first set currentLesson to the matching lesson.
     */
    private void showLesson(int id) {
        lessonId = id;
        String lessonName = currentLesson.getName();
        int count = repository.countWordsInLesson(this.lessonId);
        descText.setText(String.format(getString(R.string.learning_title_definition), count));
        // For a lesson named Greetings with 12 words, this shows "Greetings (12)".
        nameText.setText(String.format("%s (%d)", lessonName, count));
        List<Word> sliderWords = repository.searchWordsByLesson("", this.lessonId, "ASC");
        sliderAdapter.setItems(sliderWords);
        // With no words, the slider and all six practice tiles are hidden. Otherwise all of them
        // are shown again, which matters when switching from an empty lesson to a non-empty one.
        if (sliderWords.size() == 0) {
            lessonSlider.setVisibility(View.GONE);
            learningLayout.setVisibility(View.GONE);
            memoryCardLayout.setVisibility(View.GONE);
            writeLayout.setVisibility(View.GONE);
            matchGameLayout.setVisibility(View.GONE);
            testLayout.setVisibility(View.GONE);
            listeningLayout.setVisibility(View.GONE);
        } else {
            lessonSlider.setVisibility(View.VISIBLE);
            learningLayout.setVisibility(View.VISIBLE);
            memoryCardLayout.setVisibility(View.VISIBLE);
            writeLayout.setVisibility(View.VISIBLE);
            matchGameLayout.setVisibility(View.VISIBLE);
            testLayout.setVisibility(View.VISIBLE);
            listeningLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        repository = new DatabaseHelper(this);
        // Initialize Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This call must follow setSupportActionBar so that the toolbar is the action bar being
        // configured. Its up arrow then arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lessonSlider = findViewById(R.id.lessonSlider);
        learningLayout = findViewById(R.id.ll_learning);
        memoryCardLayout = findViewById(R.id.ll_memorycard);
        matchGameLayout = findViewById(R.id.ll_matchgame);
        testLayout = findViewById(R.id.ll_test);
        writeLayout = findViewById(R.id.ll_write);
        listeningLayout = findViewById(R.id.ll_listening);
        nameText = findViewById(R.id.tv_lesson_name);
        descText = findViewById(R.id.tv_lesson_desc);
        lessonSpinner = findViewById(R.id.lesson_spinner);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing. currentLesson can be null, in which case the
        // displayed name stays empty.
        lessonId = intent.getIntExtra("LESSON_ID", 0);
        currentLesson = repository.getLesson(lessonId);
        String lessonName = "";
        if (currentLesson != null) {
            lessonName = currentLesson.getName();
        }

        lessons = repository.getAllLessons();
        String[] lessonNames = new String[lessons.size()];
        // Preselects the spinner entry for the incoming lesson. With lesson ids 3, 5 and 8 and
        // lessonId 5, position 1 is selected. With no match the selection stays at 0, and with
        // duplicate ids the last match wins.
        int defaultSelection = 0;
        for (int i = 0; i < lessons.size(); i++) {
            lessonNames[i] = lessons.get(i).getName();
            if (lessons.get(i).getId() == lessonId) {
                defaultSelection = i;
            }
        }

        // Uses the custom layout for the closed spinner and the platform's standard dropdown row
        // for the open list.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.spinner_custom_color, lessonNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lessonSpinner.setAdapter(typeAdapter);
        lessonSpinner.setSelection(defaultSelection);
        lessonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into lessons because the adapter was built from that list in
                // the same order.
                currentLesson = lessons.get(position);
                showLesson(currentLesson.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This first fill mirrors showLesson but uses lessonName, which stays empty when no lesson
        // was found for the incoming id.
        int count = repository.countWordsInLesson(lessonId);
        descText.setText(String.format(getString(R.string.learning_title_definition), count));
        nameText.setText(String.format("%s (%d)", lessonName, count));
        lessonSlider = findViewById(R.id.lessonSlider);

        List<Word> sliderWords = repository.searchWordsByLesson("", lessonId, "ASC");

        // showLesson reuses this adapter through setItems, so the adapter must exist before any
        // spinner selection is handled.
        sliderAdapter = new LessonSliderAdapter(this);

        lessonSlider.setSliderAdapter(sliderAdapter);
        lessonSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        lessonSlider.setIndicatorSelectedColor(Color.WHITE);
        lessonSlider.setIndicatorUnselectedColor(Color.GRAY);

        sliderAdapter.setItems(sliderWords);

        // On the first load, an empty lesson hides the slider and five of the tiles, and the else
        // branch only makes the slider visible. showLesson is the path that toggles all tiles,
        // including listening.
        if (sliderWords.size() == 0) {
            lessonSlider.setVisibility(View.GONE);
            learningLayout.setVisibility(View.GONE);
            memoryCardLayout.setVisibility(View.GONE);
            writeLayout.setVisibility(View.GONE);
            matchGameLayout.setVisibility(View.GONE);
            testLayout.setVisibility(View.GONE);
        } else {
            lessonSlider.setVisibility(View.VISIBLE);
        }

        // Each tile passes lessonId as read at click time, so it targets the lesson last chosen in
        // the spinner rather than the one this screen was opened with.
        learningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(getApplicationContext(), learningLayout);

                Intent intent = new Intent(LessonDetailActivity.this, LearningActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                // With CLEAR_TOP, if the target already sits in the task, the activities above it
                // are closed instead of another copy being pushed on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        memoryCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(getApplicationContext(), memoryCardLayout);

                Intent intent = new Intent(LessonDetailActivity.this, MemoryCardActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        matchGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(getApplicationContext(), matchGameLayout);

                Intent intent = new Intent(LessonDetailActivity.this, MatchGameActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        testLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(getApplicationContext(), testLayout);

                Intent intent = new Intent(LessonDetailActivity.this, TestActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        // The write tile opens LearnWritingActivity, which is a different screen from the
        // LearningActivity drill started by the learning tile.
        writeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(getApplicationContext(), writeLayout);

                Intent intent = new Intent(LessonDetailActivity.this, LearnWritingActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });

        listeningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(getApplicationContext(), listeningLayout);

                Intent intent = new Intent(LessonDetailActivity.this, ListeningActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.menu_lesson_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home returns to MainActivity with CLEAR_TOP, closing the screens stacked above it in the
        // task.
        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_edit) {
            Intent intent = new Intent(this, UpdateLessonActivity.class);
            intent.putExtra("LESSON_ID", lessonId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
