/*
 * Callback that receives a Word together with the WordItemView it came from.
 */
package com.ixlatra.indonesianurdutranslator.listener;

import com.ixlatra.indonesianurdutranslator.data.Word;
import com.ixlatra.indonesianurdutranslator.view.WordItemView;

public interface WordActionListener {
    void onWordAction(Word word, WordItemView view);
}
