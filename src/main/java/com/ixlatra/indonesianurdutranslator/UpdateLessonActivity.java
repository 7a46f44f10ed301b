/*
 * onCreate reads the lesson named by the LESSON_ID extra and fills the field with its current
 * name. The save button writes the trimmed text back and returns to that lesson's detail screen.
 * lessonId is kept in a field because the click listener needs it later. The up arrow goes back
 * without saving.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;

/**
 * Renames the lesson passed as LESSON_ID.
 */
public class UpdateLessonActivity extends AppCompatActivity {

    private DatabaseHelper repository;
    private EditText nameInput;
    private int lessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_lesson);
        repository = new DatabaseHelper(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lesson_rename);

        lessonId = getIntent().getIntExtra("LESSON_ID", 0);
        nameInput = findViewById(R.id.edt_lesson_name);
        // Expects the lesson to exist, since getName is called on the result directly.
        nameInput.setText(repository.getLesson(lessonId).getName());

        Button saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so spaces around the name are never stored.
                repository.updateLessonName(lessonId, nameInput.getText().toString().trim());
                // LessonDetailActivity reads the name only in onCreate. CLEAR_TOP without
                // SINGLE_TOP finishes the old detail and creates it again with the new name.
                Intent intent = new Intent(UpdateLessonActivity.this, LessonDetailActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Going back saves nothing, so the lesson keeps its old name.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
