/*
 * onCreate reads the current values from SlideshowSettings into the seek bar, its label and the
 * check box, and only then attaches the listeners. Each listener writes straight back through the
 * same SlideshowSettings. The seek bar listener also rewrites the label, so the label always shows
 * the stored delay. The up arrow in the toolbar simply finishes the screen.
 */
package com.ixlatra.indonesianurdutranslator;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The flash card settings: the slideshow delay and whether each card is spoken. Every change is
 * saved at once, so the flash card screens read it when they come back.
 */
public class SettingActivity extends AppCompatActivity {
    private SlideshowSettings settings;
    private SeekBar delaySeekBar;
    private TextView delayText;
    private CheckBox autoSpeakCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was made the action bar just above, so getSupportActionBar returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_title);

        settings = new SlideshowSettings(this);
        delaySeekBar = findViewById(R.id.sb_delay);
        delayText = findViewById(R.id.tv_delay);
        autoSpeakCheckBox = findViewById(R.id.cb_auto_speak);

        // The bar starts at 0, so its progress is the delay minus one: 1 to 30 seconds.
        delaySeekBar.setProgress(settings.getDelaySeconds() - 1);
        delayText.setText(getString(R.string.setting_delay, settings.getDelaySeconds()));
        // Attached only after setProgress, so showing the stored value at startup does not trigger
        // a save.
        delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stores 1 second, and progress 4 stores 5, the default.
                settings.setDelaySeconds(progress + 1);
                delayText.setText(getString(R.string.setting_delay, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Also set before its listener is attached, so showing the stored value writes nothing.
        autoSpeakCheckBox.setChecked(settings.isAutoSpeakEnabled());
        autoSpeakCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setAutoSpeakEnabled(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever screen opened the settings.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
