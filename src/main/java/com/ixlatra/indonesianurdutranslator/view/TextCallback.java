/*
 * Callback that receives the recognised text of the box tapped in a CaptureTextView.
 */
package com.ixlatra.indonesianurdutranslator.view;

/**
 * Receives the text of the box the user taps in a CaptureTextView.
 */
public interface TextCallback {
    void showText(String text);
}
