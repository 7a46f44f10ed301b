/*
 * Builds the home screen once in onCreate and fills the lesson list again in every onResume. The
 * lessons field links the two: onResume replaces it with a fresh read, and the item click listener
 * finds the tapped row in it by position. That lookup works because the adapter's names are built
 * from the same list in the same order. Both buttons open other screens with a plain Intent, and
 * only the lesson tap passes data, as the LESSON_ID extra.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Lesson;

import java.util.List;

/**
 * Home screen: the lessons, each opening its detail, and the flash cards of the history.
 */
public class MainActivity extends AppCompatActivity {

    private DatabaseHelper repository;
    private ListView lessonList;
    private List<Lesson> lessons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        repository = new DatabaseHelper(this);
        lessonList = findViewById(R.id.lv_lessons);

        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, LessonDetailActivity.class);
                // The position indexes lessons because the adapter's names came from that list in
                // the same order. The id is sent as an int, which the lesson screens read back
                // with getIntExtra.
                intent.putExtra("LESSON_ID", lessons.get(position).getId().intValue());
                startActivity(intent);
            }
        });

        final Button flashCardButton = findViewById(R.id.btn_flashcard);
        flashCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FlashCardActivity.class));
            }
        });
    }

    /**
     * Lessons may have been renamed or changed on the screens above, so the list is read again
     * each time the home screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lessons = repository.getAllLessons();
        String[] lessonNames = new String[lessons.size()];
        for (int i = 0; i < lessons.size(); i++) {
            lessonNames[i] = lessons.get(i).getName();
        }
        // A new adapter replaces the old rows instead of adding to them. With no lessons the name
        // array has length 0 and the list shows nothing.
        lessonList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lessonNames));
    }
}
