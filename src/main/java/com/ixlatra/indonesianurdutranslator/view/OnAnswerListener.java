/*
 * Callback through which a WordWriteView reports whether a typed answer matched.
 */
package com.ixlatra.indonesianurdutranslator.view;

/**
 * Told by a WordWriteView whether the translation written for its word was right.
 */
public interface OnAnswerListener {
    void onAnswer(boolean success);
}
