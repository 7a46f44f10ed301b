/*
 * Each instance only wraps the named preferences file opened in its constructor, so separate
 * instances on different screens see the same stored values. Every getter supplies its default
 * when nothing is stored: 5 seconds, speaking on, and auto play off. The setters use apply, which
 * changes the in-memory values at once and writes the file in the background.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The flash card settings, kept in SharedPreferences so every screen that builds one reads the
 * same values: the slideshow delay, whether a card is spoken when it appears, and whether the
 * slideshow advances by itself.
 */
public class SlideshowSettings {
    private static final String PREFERENCES_NAME = "slideshow_settings";
    private static final String KEY_DELAY_SECONDS = "delay_seconds";
    private static final String KEY_AUTO_SPEAK = "auto_speak";
    private static final String KEY_AUTO_PLAY = "auto_play";

    private SharedPreferences preferences;

    public SlideshowSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getDelaySeconds() {
        // No range is enforced here. The setting screen's bar only yields 1 to 30.
        return preferences.getInt(KEY_DELAY_SECONDS, 5);
    }

    public void setDelaySeconds(int seconds) {
        preferences.edit().putInt(KEY_DELAY_SECONDS, seconds).apply();
    }

    public boolean isAutoSpeakEnabled() {
        return preferences.getBoolean(KEY_AUTO_SPEAK, true);
    }

    public void setAutoSpeakEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_AUTO_SPEAK, enabled).apply();
    }

    public boolean isAutoPlayEnabled() {
        return preferences.getBoolean(KEY_AUTO_PLAY, false);
    }

    public void setAutoPlayEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_AUTO_PLAY, enabled).apply();
    }
}
