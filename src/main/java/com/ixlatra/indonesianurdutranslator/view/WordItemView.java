/*
 * Inflates a list row and fills it with one Word's input text and translation through setWord.
 */
package com.ixlatra.indonesianurdutranslator.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlatra.indonesianurdutranslator.R;
import com.ixlatra.indonesianurdutranslator.data.Word;

/**
 * Row view of a word: its text and translation sit in a foreground layout that a swipe can
 * move across the row.
 */
public class WordItemView extends FrameLayout {

    private TextView wordText;
    private TextView translationText;

    public WordItemView(Context context) {
        super(context);
        // With this as root, the layout's views become children of the row, so the findViewById
        // calls below find them.
        inflate(context, R.layout.view_word_item, this);
        // A row spans the width of its list.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wordText = findViewById(R.id.tv_word);
        translationText = findViewById(R.id.tv_translation);
    }

    public void setWord(Word word) {
        // Both fields are overwritten on every call, so a reused row keeps no text from an earlier
        // word.
        wordText.setText(word.getInputText());
        translationText.setText(word.getTranslateText());
    }
}
