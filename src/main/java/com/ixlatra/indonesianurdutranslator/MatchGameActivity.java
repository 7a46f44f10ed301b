/*
 * Loads the lesson's words once in onCreate and runs any number of rounds over them. startGame
 * resets the counts and deals fresh buttons, the two listeners play a round, and showResults ends
 * it. Each button carries its Word as its tag, so the translation listener can compare the
 * selected word's translation with the tapped button's text. selectedWordButton is the state the
 * two columns share: a word tap sets it, and a translation tap uses it and then clears it.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Word;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Match game for one lesson: its words and their translations stand in two shuffled columns. A
 * tap on a word and then on its translation removes the pair; a wrong translation counts a
 * mistake. The dashboard follows once every pair is matched.
 */
public class MatchGameActivity extends AppCompatActivity {

    /**
     * Loaded once. Rounds shuffle copies of this list and never the list itself.
     */
    private ArrayList<Word> words;
    private LinearLayout wordColumn, translationColumn, dashboard;
    private View gameContent;
    private TextView progressText, correctAnswerText, incorrectAnswerText;
    /**
     * The word tapped last, or null when no word is waiting for its translation.
     */
    private Button selectedWordButton;
    /**
     * Read from each button as it is made. Every button is a new Button on this screen, so any one
     * of them gives the colours a deselected word returns to.
     */
    private ColorStateList defaultTextColors;
    private int correctCount, mistakeCount;

    private final View.OnClickListener wordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectWord((Button) v);
        }
    };

    private final View.OnClickListener translationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A translation tapped before any word does nothing and counts no mistake.
            if (selectedWordButton == null) {
                return;
            }
            // Translations are compared as text, so two words that share a translation may take
            // either button.
            Word word = (Word) selectedWordButton.getTag();
            if (word.getTranslateText().equals(((Button) v).getText().toString())) {
                correctCount++;
                // Both buttons are hidden with GONE, so the columns close up and a matched pair
                // can't be tapped again.
                selectedWordButton.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
            } else {
                mistakeCount++;
            }
            // The selection is cleared whether the match was right or wrong, so the next try
            // starts with a word tap.
            selectWord(null);
            showProgress();
            // For example, with 5 words the fifth correct match ends the round. Mistakes never end
            // it, so every pair must be removed first.
            if (correctCount == words.size()) {
                showResults();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_game);

        DatabaseHelper wordDatabase = new DatabaseHelper(this);
        // The lesson id comes from the LESSON_ID extra, or 0 when the extra is missing.
        words = wordDatabase.searchWordsByLesson("", getIntent().getIntExtra("LESSON_ID", 0), "ASC");

        wordColumn = findViewById(R.id.ll_words);
        translationColumn = findViewById(R.id.ll_translations);
        gameContent = findViewById(R.id.sv_game_content);
        dashboard = findViewById(R.id.ll_dashboard);
        progressText = findViewById(R.id.tv_learning_progress);
        correctAnswerText = findViewById(R.id.tv_correct_answer);
        incorrectAnswerText = findViewById(R.id.tv_incorrect_answer);
        ImageView closeButton = findViewById(R.id.iv_close);
        Button restartButton = findViewById(R.id.btn_restart);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart deals a new round over the words already loaded, without reading the
                // database again.
                startGame();
            }
        });

        startGame();
    }

    /**
     * Deals every word of the lesson into the left column and every translation, in another
     * order, into the right one.
     */
    private void startGame() {
        correctCount = 0;
        mistakeCount = 0;
        selectedWordButton = null;
        wordColumn.removeAllViews();
        translationColumn.removeAllViews();
        // Shuffling a copy leaves words untouched for later rounds.
        ArrayList<Word> shuffled = new ArrayList<>(words);
        Collections.shuffle(shuffled);
        for (Word word : shuffled) {
            addButton(wordColumn, word.getInputText(), word, wordClickListener);
        }
        // The same copy is shuffled a second time, so the translation column gets its own order.
        // It can still happen to line up with the word column.
        Collections.shuffle(shuffled);
        for (Word word : shuffled) {
            addButton(translationColumn, word.getTranslateText(), word, translationClickListener);
        }
        // Needed on restart, when the dashboard is the one showing.
        gameContent.setVisibility(View.VISIBLE);
        dashboard.setVisibility(View.GONE);
        showProgress();
    }

    private void addButton(LinearLayout column, String text, Word word, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTag(word);
        button.setOnClickListener(listener);
        defaultTextColors = button.getTextColors();
        column.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Marks the tapped word in the primary colour until a translation is tapped; null clears it.
     */
    private void selectWord(Button button) {
        // The previous word gets its default colours back before the new one is marked, so at most
        // one word is highlighted at a time.
        if (selectedWordButton != null) {
            selectedWordButton.setTextColor(defaultTextColors);
        }
        selectedWordButton = button;
        if (button != null) {
            button.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    private void showProgress() {
        // Counts correct matches against the lesson size, for example 3 of 8.
        progressText.setText(String.format(getString(R.string.match_game_progress), correctCount, words.size()));
    }

    private void showResults() {
        gameContent.setVisibility(View.GONE);
        dashboard.setVisibility(View.VISIBLE);
        correctAnswerText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
        incorrectAnswerText.setText(String.format(getString(R.string.incorrect_answer_count), mistakeCount));
    }
}
