/*
 * Shows the words of one lesson as swipeable flash cards with a picture, pronunciation and
 * meaning, speaks them with one text-to-speech engine per language, can advance on a timer, and
 * shows banner and interstitial ads. onCreate loads the lesson's words from DatabaseHelper into
 * cards. Swipes, the lesson spinner and the slideshow runnable all move currentIndex and call
 * showCurrentCard, which fills the views, loads a stored picture or starts ImageSearchTask, and
 * may call autoSpeak. The speechIdle flag is shared by the utterance listeners, the card display
 * and the slideshow runnable, so a timed advance waits until speech has finished. The runnable is
 * posted in onStart, onResume or by the switch and removed in onStop, and the engines are stopped
 * in onPause and shut down in onDestroy.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Lesson;
import com.ixlatra.indonesianurdutranslator.data.Word;
import com.ixlatra.indonesianurdutranslator.util.AppUtils;
import com.ixlatra.indonesianurdutranslator.util.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImageFlashCardActivity extends AppCompatActivity {

    /**
     * The words of the selected lesson. The list is replaced whenever the spinner reloads a
     * lesson, and its words change only through Word.setImage when ImageSearchTask saves a
     * picture.
     */
    private ArrayList<Word> cards;
    /**
     * Position in cards of the card on screen. Navigation keeps it in 0..size-1 by wrapping, and
     * it is saved as CURRENT_INDEX across recreation.
     */
    private int currentIndex = 0;
    /**
     * One engine for each of the two language ids held in resources. A word is spoken by the
     * engine whose id equals its source language, and a word matching neither id is not spoken.
     */
    private TextToSpeech ttsFirst;
    private TextToSpeech ttsSecond;
    private DatabaseHelper wordDatabase;
    private ImageView wordImage;
    private Switch iconSwitch;
    private ImageView normalSpeakButton, slowSpeakButton;
    private TextView wordView, pronunciationView, meaningView;
    private LinearLayout detailLayout;
    private RequestOptions imageRequestOptions;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private Spinner lessonSpinner;
    private List<Lesson> lessons;
    private Lesson selectedLesson;
    /**
     * Position in lessons of the lesson passed as LESSON_ID, or 0 when no lesson has that id. The
     * spinner's first callback is compared against it.
     */
    private int selectedLessonIndex;
    /**
     * True until the spinner's first selection callback, which comes from setSelection during
     * layout. That first call keeps the current index, and the list unless the spinner restored
     * another lesson; later selections reload the lesson.
     */
    private boolean spinnerInitialized = true;
    private SlideshowSettings slideshowSettings;
    private Runnable slideRunnable = null;
    private Handler handler;
    /**
     * Distinct utterance ids, one per engine, passed with each spoken request so the progress
     * listeners can report on it.
     */
    private String firstUtteranceId = "6869", secondUtteranceId = "6870";
    /**
     * Each flag is set in its engine's onInit on success. Speaking returns early while the
     * matching flag is false.
     */
    private boolean firstReady = false, secondReady = false;
    /**
     * Gate for the slideshow, which advances only while this is true. It goes false when a card is
     * shown or speech starts, and back to true when speech ends or fails, when nothing will be
     * spoken, and in onPause.
     */
    private boolean speechIdle = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_flash_card);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        wordDatabase = new DatabaseHelper(this);
        slideshowSettings = new SlideshowSettings(this);

        // Starts the Mobile Ads SDK before any ad is requested below.
        initAds();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Used only for pictures fetched by ImageSearchTask. The placeholder and the error
        // drawable are the same no-image icon that a card without a picture shows.
        imageRequestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icn_imageunavailable)
                .error(R.drawable.icn_imageunavailable);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {

            }

            // Requests a new interstitial after each one closes, so one can be ready for the next
            // up navigation.
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner view may be absent from the inflated layout; then no banner is requested.
        if (adView != null) {
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.flashcard);

        // Reschedules itself after every run, so once posted it ticks every delay until removed.
        // Example: with a 5 second delay and speech still running at the 5 s tick, the card stays
        // and the next check comes at 10 s.
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Read on every tick rather than once, so a changed delay applies from the next
                // reschedule.
                int delaySeconds = slideshowSettings.getDelaySeconds();
                if (speechIdle)
                    showNextCard();

                // Multiplying by 1000 converts seconds to the milliseconds postDelayed expects.
                handler.postDelayed(slideRunnable, delaySeconds * 1000);
            }
        };

        // Created on the main thread with no Looper argument, so the runnable and the card changes
        // it makes run on the main thread.
        handler = new Handler();

        wordImage = findViewById(R.id.word_image);
        wordView = findViewById(R.id.word);
        meaningView = findViewById(R.id.word_meaning);

        lessonSpinner = findViewById(R.id.history_type_spinner);
        normalSpeakButton = findViewById(R.id.iv_normal_speak);
        slowSpeakButton = findViewById(R.id.iv_slow_speak);

        detailLayout = findViewById(R.id.ll_flashcard_detail);
        pronunciationView = findViewById(R.id.word_pronunciation);

        // Lesson to open; 1 is used when the caller passes none.
        int selectedLessonId = getIntent().getIntExtra("LESSON_ID", 1);


        // The saved index is applied before the cards load. A WORD extra found in the list below
        // overrides it, and onRestoreInstanceState sets it again later.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
        } else {
            currentIndex = 0;
        }
        // Get all the cards on lesson
        cards = wordDatabase.searchWordsByLesson("", selectedLessonId, "ASC");

        Intent intent = getIntent();
        String selectedWord = intent.getStringExtra("WORD");

        // Linear scan for the first card whose input text equals the WORD extra. With no extra or
        // no match, currentIndex keeps its value. Example: the word at position 3 gives
        // currentIndex 3.
        for (int i = 0; i < cards.size(); i++) {
            if (selectedWord != null && cards.get(i).getInputText().contentEquals(selectedWord)) {
                currentIndex = i;
                //Move to the index of selected word
                break;
            }
        }

        iconSwitch = findViewById(R.id.icon_switch);

        lessons = wordDatabase.getAllLessons();

        String[] lessonNames = new String[lessons.size()];

        // Builds the spinner labels in the same order as lessons, so a spinner position is also an
        // index into lessons.
        for (int i = 0; i < lessons.size(); i++) {
            lessonNames[i] = lessons.get(i).getName();
            if (lessons.get(i).getId() == selectedLessonId)
                selectedLessonIndex = i;
        }

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.spinner_custom_color, lessonNames);

        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lessonSpinner.setAdapter(typeAdapter);
        // The selection is set before the listener is attached. The spinner still reports it once
        // through onItemSelected, and that is the first call spinnerInitialized expects.
        lessonSpinner.setSelection(selectedLessonIndex);
        lessonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Reached on every selection after the first callback. It reloads from the lesson
                // at pos and restarts at the first card, and an empty lesson hides the card area.
                if (!spinnerInitialized) {
                    cards = wordDatabase.searchWordsByLesson("", lessons.get(pos).getId(), "ASC");
                    selectedLesson = lessons.get(pos);
                    if (cards.size() > 0) {
                        currentIndex = 0;
                        showCurrentCard();
                    } else {
                        detailLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (pos != selectedLessonIndex) cards = wordDatabase.searchWordsByLesson("", lessons.get(pos).getId(), "ASC");
                    // This first callback is what shows the first card; onCreate itself never
                    // calls showCurrentCard.
                    if (cards.size() > 0) {
                        showCurrentCard();
                    } else {
                        detailLayout.setVisibility(View.GONE);
                    }
                }
                // Cleared after both branches, so every later callback takes the reload path.
                spinnerInitialized = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        slowSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.animateClick(ImageFlashCardActivity.this, slowSpeakButton);
                // The rate .2f is one fifth of the normal rate 1f used by the other button.
                speakOnClick(.2f);
            }
        });

        normalSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.animateClick(ImageFlashCardActivity.this, normalSpeakButton);
                speakOnClick(1f);
            }
        });

        iconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking cancels the pending tick and stores autoplay as off. Checking posts
                // the first tick one delay ahead, so the current card stays for a full delay
                // first.
                if (!isChecked) {
                    handler.removeCallbacks(slideRunnable);
                    slideshowSettings.setAutoPlayEnabled(false);
                } else {
                    handler.postDelayed(slideRunnable, slideshowSettings.getDelaySeconds() * 1000);
                    slideshowSettings.setAutoPlayEnabled(true);
                }
            }
        });

        // Swiping right goes back and swiping left goes forward, both wrapping around the list.
        detailLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                showPreviousCard();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                showNextCard();
            }
        });

        // Engines are created last, after the views exist, because their onInit callbacks touch
        // the speak buttons and may call autoSpeak.
        initTextToSpeech();
    }

    /**
     * Clears speechIdle before showing, so the slideshow cannot advance again until
     * showCurrentCard or an utterance listener sets it back. Example of the wrap: with 5 cards,
     * index 4 becomes 0. An empty list leaves the index alone.
     */
    private void showNextCard() {
        speechIdle = false;
        if (cards.size() > 0) {
            currentIndex = (currentIndex + 1) % cards.size();
            showCurrentCard();
        }
    }

    /**
     * Wraps to the end: with 5 cards and index 0, the index is first set to 5 and then decremented
     * to 4. Unlike showNextCard, it does not touch speechIdle.
     */
    private void showPreviousCard() {
        if (currentIndex <= 0) {
            currentIndex = cards.size();
        }
        currentIndex = (currentIndex - 1);
        showCurrentCard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flashcard, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops any running speech and shuts down both engines before the activity goes away.
        if (ttsFirst != null) {
            if (ttsFirst.isSpeaking()) {
                ttsFirst.stop();
            }
            ttsFirst.shutdown();
        }
        if (ttsSecond != null) {
            if (ttsSecond.isSpeaking()) {
                ttsSecond.stop();
            }
            ttsSecond.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        switch (id) {
            case R.id.nav_home:
                intent = new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP finishes the activities above
                // it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.nav_setting:
                intent = new Intent(this, SettingActivity.class);
                break;
            case android.R.id.home:
                // The interstitial is shown only once it has finished loading. The activity then
                // closes either way through onBackPressed.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    protected void onPause() {
        // The listeners set speechIdle only in onStart, onDone and onError, so it is reset here
        // after stopping speech. Without this, the slideshow would stay on this card after the
        // user returns.
        if (ttsFirst != null && ttsFirst.isSpeaking()) {
            ttsFirst.stop();
        }
        if (ttsSecond != null && ttsSecond.isSpeaking()) {
            ttsSecond.stop();
        }
        speechIdle = true;
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so on recreation the saved index wins over a card matched from the
        // WORD extra.
        currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps at most one tick pending when onStart has already posted one.
        if (slideshowSettings.isAutoPlayEnabled()) {
            handler.removeCallbacks(slideRunnable);
            handler.postDelayed(slideRunnable, slideshowSettings.getDelaySeconds() * 1000);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("CURRENT_INDEX", currentIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setChecked fires the switch listener only when the state changes. When it does, that
        // listener also posts a tick, which the removeCallbacks below drops so that exactly one
        // remains.
        if (slideshowSettings.isAutoPlayEnabled())
            iconSwitch.setChecked(true);
        else
            iconSwitch.setChecked(false);
        if (slideshowSettings.isAutoPlayEnabled()) {
            handler.removeCallbacks(slideRunnable);
            handler.postDelayed(slideRunnable, slideshowSettings.getDelaySeconds() * 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the slideshow while the activity is not visible; onStart posts it again if
        // autoplay is on.
        if (handler != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Speaks the current card at the given rate when a speak button is pressed. Unlike autoSpeak,
     * it shows a toast when the volume is off and sends no utterance id on older API levels.
     */
    private void speakOnClick(float speechRate) {
        Word currentWord = cards.get(currentIndex);
        TextToSpeech tts = null;
        String textToSpeak = currentWord.getInputText();
        Locale locale = new Locale(currentWord.getFromLanguage());
        String utteranceId = "";
        // The word's source language picks the engine. An engine that is not ready yet ends the
        // call and marks speech as idle.
        if (currentWord.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
            if (!firstReady) {
                speechIdle = true;
                return;
            }
            tts = ttsFirst;
            utteranceId = firstUtteranceId;
        } else if (currentWord.getFromLanguage().contentEquals(getResources().getString(R.string.second_language_id))) {
            if (!secondReady) {
                speechIdle = true;
                return;
            }
            tts = ttsSecond;
            utteranceId = secondUtteranceId;
        }
        // A language matching neither id leaves tts null, and nothing is spoken.
        if (tts == null) {
            return;
        }
        // The check uses the word's own locale. Unsupported or missing data shows a toast and
        // opens the engine's voice-data installer, and any failure to start the installer is
        // ignored.
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA) {
            //This language is not supported
            Toast.makeText(ImageFlashCardActivity.this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception ex) {

            }
        } else {
            // QUEUE_FLUSH drops whatever the engine was saying, so repeated taps restart the word.
            tts.setSpeechRate(speechRate);
            if (AppUtils.isVolumeOff(this)) {//If volume is muted
                speechIdle = true;
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Speaks the current card when a card appears or the first engine becomes ready. The range
     * check comes first because the first engine's onInit may call this before any card exists or
     * with an empty list.
     */
    private void autoSpeak(float speechRate) {
        if (currentIndex > cards.size() - 1 || currentIndex < 0)
            return;
        TextToSpeech tts = null;
        Word currentWord = cards.get(currentIndex);
        String textToSpeak = currentWord.getInputText();
        Locale locale = new Locale(currentWord.getFromLanguage());
        String utteranceId = "";
        if (currentWord.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
            if (!firstReady) {
                speechIdle = true;
                return;
            }
            tts = ttsFirst;
            utteranceId = firstUtteranceId;
        } else if (currentWord.getFromLanguage().contentEquals(getResources().getString(R.string.second_language_id))) {
            if (!secondReady) {
                speechIdle = true;
                return;
            }
            tts = ttsSecond;
            utteranceId = secondUtteranceId;
        }
        if (tts == null) {
            speechIdle = true;
            return;
        }
        // Every path that speaks nothing sets speechIdle back to true, so the slideshow keeps
        // moving.
        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED || tts.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA) {
            //This language is not supported
            speechIdle = true;
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception ex) {

            }
        } else {
            // Marked busy before speaking, so a tick that lands before the listener's onStart does
            // not advance the card. A muted volume sets it back because nothing will play.
            speechIdle = false;
            tts.setSpeechRate(speechRate);
            if (AppUtils.isVolumeOff(this)) {
                speechIdle = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                // Below API 21 the utterance id goes in the params map. Without it, the progress
                // listener gets no callbacks, and onDone would never set speechIdle back.
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }

    /**
     * Renders cards[currentIndex], so callers must keep the index in range. After it fills the
     * views it either speaks the word or marks speech idle.
     */
    private void showCurrentCard() {
        pronunciationView.setText("");
        if (cards.size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            Word currentWord = cards.get(currentIndex);
            String pronunciation = currentWord.getPronunciation();

            String meaning = currentWord.getTranslateText();

            // Resets the picture to the placeholder first, so the previous card's image does not
            // stay up while the new one loads.
            wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            wordImage.setImageResource(R.drawable.icn_imageunavailable);
            if (pronunciation != null && !"".contentEquals(pronunciation)) {
                // Wrapped in slashes: a pronunciation of abc shows as /abc/. A null or empty value
                // clears the view.
                pronunciation = "/" + pronunciation + "/";
                pronunciationView.setText(pronunciation);
            } else {
                pronunciationView.setText("");
            }
            meaningView.setText(meaning);
            // A picture already stored for the word is drawn by Glide. Otherwise ImageSearchTask
            // starts with the input text, the word id as a string and the source language, the
            // order doInBackground reads them in.
            if (currentWord.getImage() != null) {
                Glide.with(ImageFlashCardActivity.this)
                        .asDrawable()
                        .load(currentWord.getImage())
                        .placeholder(R.drawable.icn_imageunavailable)
                        .into(wordImage);
                // FIT_XY stretches the stored picture to the view's bounds.
                wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                wordImage.setImageResource(R.drawable.icn_imageunavailable);
                new ImageSearchTask().execute(currentWord.getInputText(), String.valueOf(currentWord.getId()), currentWord.getFromLanguage());

            }
            wordView.setText(currentWord.getInputText());
            // With no engine ready or auto-speak off nothing is spoken, and the card counts as idle
            // straight away.
            if (firstReady || secondReady) {
                if (slideshowSettings.isAutoSpeakEnabled())
                    autoSpeak(1.0f);
                else
                    speechIdle = true;
            } else
                speechIdle = true;
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    private void initTextToSpeech() {
        // Both engines initialise asynchronously. Each sets its ready flag in onInit and makes the
        // speak buttons clickable, and any status other than ERROR counts as success.
        ttsFirst = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i != TextToSpeech.ERROR) {
                    firstReady = true;
                    normalSpeakButton.setClickable(true);
                    slowSpeakButton.setClickable(true);
                    Locale l = new Locale(getResources().getString(R.string.first_language_id));
                    ttsFirst.setLanguage(l);
                    // Progress callbacks arrive off the main thread, so button changes go through
                    // runOnUiThread. The speak buttons stay disabled while an utterance plays.
                    ttsFirst.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            speechIdle = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    normalSpeakButton.setEnabled(false);
                                    slowSpeakButton.setEnabled(false);
                                }
                            });
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            speechIdle = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    normalSpeakButton.setEnabled(true);
                                    slowSpeakButton.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onError(String utteranceId) {
                            speechIdle = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    normalSpeakButton.setEnabled(true);
                                    slowSpeakButton.setEnabled(true);
                                }
                            });
                        }
                    });
                    // The first card may be shown before this engine is ready, so it is spoken
                    // here once initialisation succeeds, with auto-speak on.
                    if (slideshowSettings.isAutoSpeakEnabled())
                        autoSpeak(1.0f);
                }
            }
        });

        // Set up like the first engine, except that its onInit does not call autoSpeak.
        ttsSecond = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i != TextToSpeech.ERROR) {
                    normalSpeakButton.setClickable(true);
                    slowSpeakButton.setClickable(true);
                    Locale l = new Locale(getResources().getString(R.string.second_language_id));
                    ttsSecond.setLanguage(l);
                    secondReady = true;
                    ttsSecond.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            speechIdle = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    normalSpeakButton.setEnabled(false);
                                    slowSpeakButton.setEnabled(false);
                                }
                            });
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            speechIdle = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    normalSpeakButton.setEnabled(true);
                                    slowSpeakButton.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onError(String utteranceId) {
                            speechIdle = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    normalSpeakButton.setEnabled(true);
                                    slowSpeakButton.setEnabled(true);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds a picture for a card without one. It downloads an image-search results page on a
     * background thread and pulls out embedded image data. Then, on the main thread, it decodes
     * the data, hands it to Glide and stores the result in the database and in the Word.
     */
    private class ImageSearchTask extends AsyncTask<String, String, Void> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
         * The empty default means no picture was found.
         */
        String imageData = "";
        String wordId = "";
        // The task is started for the card shown, which may no longer be shown when the answer comes.
        Word card = cards.get(currentIndex);

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... strings) {
            String query = strings[0];
            wordId = strings[1];
            String langCode = strings[2];
            try {
                // The {1} placeholder in the URL's language filter is replaced with the word's
                // language code. The query is URL-encoded as UTF-8 before it is appended.
                String googleUrl = "https://www.google.com/search?tbm=isch&source=lnms&tbm=isch&sa=X&lr=lang_{1}&q=".replace("{1}", langCode);
                imageData = HttpHelper.fetchPage(googleUrl + URLEncoder.encode(query, "UTF-8"));
                imageData = HttpHelper.extractImageData(imageData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Without image data, the card keeps its placeholder.
            if ("".contentEquals(imageData))
                return;
            // Base64 decoding or starting the load may throw; any such exception is dropped, and
            // the card keeps its placeholder.
            try {
                // The first image that the results page embeds as Base64 is decoded to bytes here
                // for Glide.
                byte[] imageBytes = Base64.decode(imageData, Base64.DEFAULT);

                RequestBuilder<Drawable> req = Glide.with(ImageFlashCardActivity.this)
                        .load(imageBytes)
                        .apply(imageRequestOptions);
                req.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves Glide to handle the failure as usual, which shows
                        // the error drawable when loading into wordImage.
                        e.printStackTrace();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        //Save this pic in database
                        Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
                        // The loaded drawable is re-encoded as JPEG at quality 100 and saved under
                        // wordId. The card later loads it from the database without a new search.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        wordDatabase.updateWordImage(Integer.parseInt(wordId), byteArray);
                        //Update the word object in memory
                        card.setImage(byteArray);
                        // Returning false lets Glide put the drawable into wordImage, only while
                        // this card is still shown.
                        return cards.indexOf(card) != currentIndex;
                    }
                });
                // If the user has moved to another card, preload still runs the request so the
                // listener saves the picture, without replacing the picture now on screen.
                if (cards.indexOf(card) == currentIndex) req.into(wordImage); else req.preload();
            } catch (Exception ex) {

            }

        }
    }
}
