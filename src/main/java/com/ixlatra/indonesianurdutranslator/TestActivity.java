/*
 * onCreate loads the lesson's words once, wires one listener to all four option buttons, and
 * starts the first run. Restart starts another run over the same list. A run's state is
 * currentIndex, which points into words, together with the two counters. startTest shuffles words
 * in place, so the index follows the new order, and showQuestion builds the options for
 * words.get(currentIndex). The listener scores the tapped button by its text, advances the index,
 * and then shows either the next question or the dashboard.
 */
package com.ixlatra.indonesianurdutranslator;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Word;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Test for one lesson: each of its words, in shuffled order, is asked with up to four of the
 * lesson's translations to choose from. Any choice moves on, and the dashboard follows the last
 * word.
 */
public class TestActivity extends AppCompatActivity {

    private ArrayList<Word> words;
    private Button[] optionButtons;
    private LinearLayout gameContent, dashboard;
    private TextView wordText, progressText, correctAnswerText, incorrectAnswerText;
    /**
     * currentIndex is the word being asked. It runs from 0 to words.size() - 1 while a question
     * shows.
     */
    private int currentIndex, correctCount, mistakeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        DatabaseHelper wordDatabase = new DatabaseHelper(this);
        words = wordDatabase.searchWordsByLesson("", getIntent().getIntExtra("LESSON_ID", 0), "ASC");

        wordText = findViewById(R.id.tv_word);
        gameContent = findViewById(R.id.ll_game_content);
        dashboard = findViewById(R.id.ll_dashboard);
        progressText = findViewById(R.id.tv_learning_progress);
        correctAnswerText = findViewById(R.id.tv_correct_answer);
        incorrectAnswerText = findViewById(R.id.tv_incorrect_answer);
        // This order fixes which option goes to which button in showQuestion.
        optionButtons = new Button[]{findViewById(R.id.btn_option_1), findViewById(R.id.btn_option_2),
                findViewById(R.id.btn_option_3), findViewById(R.id.btn_option_4)};
        ImageView closeButton = findViewById(R.id.iv_close);
        Button restartButton = findViewById(R.id.btn_restart);

        View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared by text. No wrong option can equal the answer, because showQuestion
                // leaves out every translation equal to it.
                if (((Button) v).getText().toString().equals(words.get(currentIndex).getTranslateText())) {
                    correctCount++;
                } else {
                    mistakeCount++;
                }
                // The index moves on after every answer, right or wrong, so each word is asked
                // exactly once per run.
                currentIndex++;
                if (currentIndex < words.size()) {
                    showQuestion();
                } else {
                    showResults();
                }
            }
        };
        for (Button button : optionButtons) {
            button.setOnClickListener(optionClickListener);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });

        startTest();
    }

    private void startTest() {
        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;
        // Shuffles the loaded list itself, so each restart asks the words in a new order.
        Collections.shuffle(words);
        gameContent.setVisibility(View.VISIBLE);
        dashboard.setVisibility(View.GONE);
        showQuestion();
    }

    /**
     * The options are the word's translation and up to three other translations of the lesson,
     * each once, in random order; buttons left over are hidden.
     */
    private void showQuestion() {
        Word word = words.get(currentIndex);
        wordText.setText(word.getInputText());
        // Shown counting from 1, for example 1 of 10 for index 0.
        progressText.setText(String.format(getString(R.string.test_progress), currentIndex + 1, words.size()));
        ArrayList<String> options = new ArrayList<>();
        for (Word other : words) {
            String translation = other.getTranslateText();
            // Skips the asked word's own translation and any repeat, so each text appears once.
            // Other words that share the asked word's translation add nothing.
            if (!translation.equals(word.getTranslateText()) && !options.contains(translation)) {
                options.add(translation);
            }
        }
        // Shuffling before cutting to three makes the wrong options vary between questions,
        // instead of always being the first three translations in the list.
        Collections.shuffle(options);
        // Copied into a new list so the options no longer depend on the old one. Example: a lesson
        // with translations A, B, B, asking the word for A, gives the candidates [B], so the
        // question has two options, A and B.
        options = new ArrayList<>(options.subList(0, Math.min(3, options.size())));
        // The correct answer is added after the cut, so it is always among the options.
        options.add(word.getTranslateText());
        Collections.shuffle(options);
        for (int i = 0; i < optionButtons.length; i++) {
            if (i < options.size()) {
                optionButtons[i].setText(options.get(i));
                optionButtons[i].setVisibility(View.VISIBLE);
            } else {
                // Hidden with GONE, so fewer options take less room instead of leaving blank
                // buttons.
                optionButtons[i].setVisibility(View.GONE);
            }
        }
    }

    private void showResults() {
        gameContent.setVisibility(View.GONE);
        dashboard.setVisibility(View.VISIBLE);
        correctAnswerText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
        incorrectAnswerText.setText(String.format(getString(R.string.incorrect_answer_count), mistakeCount));
    }
}
