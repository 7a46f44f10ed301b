/*
 * Builds a writing exercise for one word: it shows the word's input text and, when the check
 * button is pressed, compares the typed answer with the stored translation. It reports the result
 * to answerListener. setWord must run before the first check because the click handler reads the
 * current word, and answerListener must be set by then as well.
 */
package com.ixlatra.indonesianurdutranslator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlatra.indonesianurdutranslator.R;
import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Word;

/**
 * One word of LearningActivity: shows the word, takes its translation in writing and, on the
 * check button, tells answerListener whether the answer was right.
 */
public class WordWriteView extends LinearLayout {
    public OnAnswerListener answerListener;
    private TextView wordText;
    private EditText answerInput;
    private Word word;

    /**
     * The word comes in through setWord, so neither the database nor the flag is needed here.
     */
    public WordWriteView(Context context, AttributeSet attrs, DatabaseHelper repository, boolean option) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_word_write, this, true);
        wordText = findViewById(R.id.tv_write_word);
        answerInput = findViewById(R.id.edt_write_answer);
        Button checkButton = findViewById(R.id.btn_write_check);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule of LearnWritingActivity: both sides are lowercased and trimmed.
                boolean success = answerInput.getText().toString().toLowerCase().trim()
                        .contentEquals(word.getTranslateText().toLowerCase().trim());
                // Every press reports, so the same word can be answered and judged more than once.
                answerListener.onAnswer(success);
            }
        });
    }

    public void setWord(Word word) {
        // Kept so each later click compares against the word most recently set.
        this.word = word;
        wordText.setText(word.getInputText());
    }
}
