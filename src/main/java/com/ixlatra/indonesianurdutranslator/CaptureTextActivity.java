package com.ixlatra.indonesianurdutranslator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.googlecode.leptonica.android.Pixa;
import com.ixlatra.indonesianurdutranslator.ocr.LessonFileStorage;
import com.ixlatra.indonesianurdutranslator.util.AppUtils;
import com.ixlatra.indonesianurdutranslator.view.CaptureTextView;
import com.ixlatra.indonesianurdutranslator.view.TextCallback;

import java.io.IOException;
import java.util.ArrayList;

public class CaptureTextActivity extends AppCompatActivity implements TextCallback {

    private String fromLanguage;
    private Uri imageUri;

    // UI elements
    private EditText editText;
    private CaptureTextView captureView;
    private Toolbar toolbar;

    // Image helpers
    private Bitmap sourceBitmap;
    private LessonFileStorage ocrHelper;
    private ArrayList<String> recognizedTexts;

    private TextRecognizer textRecognizer;

    /**
     * Loads Tesseract language data off the UI thread and starts recognition when done, so
     * recognition never runs before the data is ready.
     */
    class LanguageDataTask extends AsyncTask<String, Void, Void> {

        // Before the tasks execution
        protected void onPreExecute() {
        }

        protected Void doInBackground(
                String... params) {
            // params[0] is the source language passed from onCreate.
            String fromLanguage = params[0];
            try {
                ocrHelper.initLanguage(fromLanguage);
            } catch (Exception e) {
                // A failed load is only logged; recognition still starts in onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        // After executing the code in the thread
        @Override
        protected void onPostExecute(Void result) {
            // Perform image text recognition
            new CaptureTextActivity.RecognitionTask().execute(sourceBitmap);
        }
    }

    // Perform recognition off the UI thread: the Vision text recognizer is used when it
    // handles the language, otherwise Tesseract if its language data is available
    class RecognitionTask extends AsyncTask<Bitmap, String, String> {
        // To use Tesseract
        Pixa blocks;

        // Before the tasks execution
        protected void onPreExecute() {
            // Tesseract is prepared on the UI thread before doInBackground, and only for languages
            // the Vision recognizer does not handle.
            if (!AppUtils.isVisionLanguage(CaptureTextActivity.this, fromLanguage)) {
                if (ocrHelper.hasLanguageData(fromLanguage)) {
                    if (ocrHelper != null) {
                        ocrHelper.prepareRecognition();
                    }
                }
            }
        }

        protected String doInBackground(
                Bitmap... params) {
            Bitmap sourceBitmap = params[0];

            // Use the Vision text recognizer when it handles the language
            if (AppUtils.isVisionLanguage(CaptureTextActivity.this, fromLanguage) && sourceBitmap != null) {
                // Get text from the bitmap
                Frame.Builder frameBuilder = new Frame.Builder();
                // Vision detection works on a Frame that wraps the bitmap.
                frameBuilder.setBitmap(sourceBitmap);
                Frame imageFrame = frameBuilder.build();

                // Get sparse array of the text blocks
                final SparseArray<TextBlock> textBlocks = textRecognizer.detect(imageFrame);

                // Create data object from text blocks
                StringBuilder builder = new StringBuilder();
                // SparseArray keys are not contiguous, so blocks are read by index through keyAt.
                // Values are joined with no separator, so "ab" and "cd" give "abcd".
                for (int i = 0; i < textBlocks.size(); i++) {
                    TextBlock item = textBlocks.get(textBlocks.keyAt(i));
                    builder.append(item.getValue());
                }
                // Views may only be touched on the UI thread, so the boxes are drawn through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        captureView.showTextBlocks(textBlocks);
                    }
                });

                // Create return string which contains array string
                return builder.toString();

            } else if (ocrHelper.hasLanguageData(fromLanguage) && sourceBitmap != null) {
                // Kept in a field so the UI-thread Runnable below can read the regions.
                blocks = ocrHelper.getTextRegions(sourceBitmap);

                // Pass boxes and their recognized texts to the capture view
                recognizedTexts.clear();
                // Texts are added in box order, so index i of recognizedTexts belongs to box i.
                for (int i = 0; i < blocks.getBoxRects().size(); i++) {
                    Rect box = blocks.getBoxRect(i);
                    String textBlock = ocrHelper.recognizeRegion(box);
                    recognizedTexts.add(textBlock);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        captureView.showRegions(blocks, recognizedTexts);
                    }
                });

                // Return an empty result since the texts are already passed to the view
                return "";
            } else {
                // Return if the Vision recognizer does not handle the language and no language data
                // exists, or if the image did not load
                return "";
            }
        }

        // After executing the code in the thread
        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Creates the text recognizer and warns the user when it is not operational
     * while the device is running low on storage.
     */
    @SuppressLint("InlinedApi")
    private void checkLowStorage() {
        Context context = getApplicationContext();

        // Created first because the recognition tasks use it for Vision languages.
        textRecognizer = new TextRecognizer.Builder(context).build();

        // A recognizer that is not operational cannot detect text yet; the storage check below
        // only decides whether to show the user a warning.
        if (!textRecognizer.isOperational()) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Storage-low is a sticky broadcast: registering a null receiver returns the last
            // sticky intent, which is non-null while storage is low.
            boolean hasLowStorage = registerReceiver(null, intentFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void showText(String text) {
        // Receives text through the TextCallback that is registered on captureView in onCreate.
        editText.setText(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture_text);

        checkLowStorage();

        this.ocrHelper = new LessonFileStorage(this);

        toolbar = findViewById(R.id.toolbar);
        editText = findViewById(R.id.edt_capture_text);
        this.recognizedTexts = new ArrayList<>();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_capture_text));

        Intent mIntent = getIntent();
        // Null when the caller omits the extra; every recognition branch below depends on this
        // value.
        fromLanguage = mIntent.getStringExtra("FROM_LANGUAGE");

        // Languages with Tesseract data load it first, and LanguageDataTask then starts
        // recognition. Vision languages also start it in onStart, so a language that matches both
        // runs two tasks.
        if (AppUtils.isVisionLanguage(this, fromLanguage)
                || ocrHelper.hasLanguageData(fromLanguage)) {
            if (ocrHelper.hasLanguageData(fromLanguage)) {
                new CaptureTextActivity.LanguageDataTask().execute(fromLanguage);
            }
        }

        captureView = findViewById(R.id.capture_text);

        // Only the URI is kept here; the bitmap is loaded in onStart.
        imageUri = mIntent.getParcelableExtra("IMAGE_URI");
        // Lets the capture view push text into the edit box through showText.
        captureView.textCallback = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_capture_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id) {
            case R.id.action_select_text:
                // Send the text back to the caller
                Intent result = new Intent();
                // The caller receives the current edit text under SELECTED_TEXT with RESULT_OK.
                result.putExtra("SELECTED_TEXT", editText.getText().toString());
                setResult(Activity.RESULT_OK, result);
                finish();
                editText.setText("");
                captureView.clear();
                return true;
            case android.R.id.home:
                // The toolbar up arrow acts like the back button.
                this.onBackPressed();
                return true;
            case R.id.action_clear_text:
                // Clear UI text elements and references to text elements
                editText.setText("");
                captureView.clear();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart () {
        super.onStart();

        try {
            // The bitmap is loaded for the capture view's current size.
            int desiredWidth = captureView.getWidth();
            int desiredHeight = captureView.getHeight();
            sourceBitmap = AppUtils.loadBitmap(this, imageUri, desiredWidth, desiredHeight);
            captureView.setImageBitmap(sourceBitmap);
            // Tesseract recognition starts once its language data is loaded
            if (AppUtils.isVisionLanguage(this, fromLanguage)) {
                // onStart runs on every return to the foreground, so the image is reloaded and
                // recognized again each time.
                new CaptureTextActivity.RecognitionTask().execute(sourceBitmap);
            }
        } catch (IOException e) {
            // On failure the view gets no image and no recognition starts, because the exception
            // is thrown before execute.
            e.printStackTrace();
        }
    }
}
