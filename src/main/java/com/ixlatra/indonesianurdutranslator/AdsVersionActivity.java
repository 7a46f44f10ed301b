/*
 * Shows the ads-version screen. Tapping the back image returns to MainActivity.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AdsVersionActivity extends AppCompatActivity {


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initiate layout
        setContentView(R.layout.activity_ads_version);

        // Setup click listeners
        (findViewById(R.id.img_back)).setOnClickListener(backClickListener);
    }

    // Setup on click listeners
    View.OnClickListener backClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP finishes the activities stacked above an existing MainActivity, this one
            // included, so going back does not pile a second MainActivity on top of this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    };
}
