/*
 * Shows saved translation history entries as flash cards, one card at a time, with the word, its
 * translation, an optional pronunciation and a picture. Cards for the history type picked in the
 * spinner are loaded from DatabaseHelper into a list, and currentIndex selects the card that
 * showCurrentCard renders. When a card has no stored picture, ImageSearchTask fetches one in the
 * background, saves it to the database and attaches it to the card. Two TextToSpeech engines, one
 * per language id resource, read cards aloud. Their utterance listeners and the speak methods
 * share the canAdvance flag with a Handler loop that moves to the next card every few seconds only
 * while nothing is being spoken. onResume and the switch start that loop, onPause stops it along
 * with any speech, and onDestroy shuts the engines down.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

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
import com.ixlatra.indonesianurdutranslator.data.HistoryItem;
import com.ixlatra.indonesianurdutranslator.util.AppUtils;
import com.ixlatra.indonesianurdutranslator.util.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FlashCardActivity extends AppCompatActivity {
    /**
     * Source of every card list, and where pictures found by ImageSearchTask are saved against the
     * card's id.
     */
    private DatabaseHelper wordDatabase;
    private Spinner historyTypeSpinner;
    private LinearLayout detailLayout;
    private TextView wordText, meaningText, pronunciationText;
    private ImageView wordImage, normalSpeakButton, slowSpeakButton;
    /**
     * Cards of the current history type; replaced whenever the spinner selection changes, after
     * which currentIndex must be reset or checked against the new size.
     */
    private ArrayList<HistoryItem> cards;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private Switch iconSwitch;
    private Handler handler;
    /**
     * Persisted auto-play flag, auto-speak flag and slide delay in seconds, read on each loop tick
     * and lifecycle step.
     */
    private SlideshowSettings settings;
    private RequestOptions imageRequestOptions;
    /**
     * Kept inside the list by the wrap-around arithmetic in showNextCard and showPreviousCard;
     * saved and restored under the "CURRENT_INDEX" key.
     */
    private int currentIndex = 0;
    private TextToSpeech firstTts, secondTts;
    int historyType;
    private HashMap<String, String> appParams = new HashMap<>();

    /**
     * Lets the spinner's first, automatic selection keep the restored index instead of jumping
     * back to the first card.
     */
    private boolean ignoreFirstSelection = true;
    /**
     * Self-reposting slide loop; it is created in onCreate and posted or removed by onResume,
     * onPause and the switch.
     */
    private Runnable autoAdvanceTask = null;
    /**
     * Gate for the slide loop: false while an utterance is pending or playing, and set back to
     * true on every path where nothing will be spoken, so the loop never waits for speech that
     * does not come.
     */
    private boolean canAdvance = true;
    /**
     * Fixed ids that tell the engine which utterance to report on; neither progress listener reads
     * the id it receives.
     */
    private String firstUtteranceId = "6867";
    private String secondUtteranceId = "6868";
    /**
     * Set only in each engine's successful onInit, so speech requests made before that return
     * early.
     */
    private boolean firstTtsReady = false;
    private boolean secondTtsReady = false;

    /**
     * Handles the speak buttons at speed 1.0 or 0.2. It picks the engine whose language id
     * resource equals the card's source language, checks that the engine has data for that locale,
     * and speaks with QUEUE_FLUSH so a repeated tap restarts the word. A card matching neither
     * language id leaves tts null and nothing is spoken. Unlike autoSpeakCurrent it does not clear
     * canAdvance itself and relies on the listener's onStart to do that.
     */
    private void speakWord(float speed) {
        HistoryItem card = cards.get(currentIndex);
        String currentCardUtteranceId = "";
        TextToSpeech tts = null;
        // The locale is built from the card's language code itself and serves only the
        // availability check below.
        Locale locale = new Locale(card.getFromLanguage());

        // first determine if we need to use the first or second tts object
        if (card.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
            currentCardUtteranceId = firstUtteranceId;
            tts = firstTts;
            // Returning with canAdvance true stops the slide loop from waiting on an engine that
            // has not finished starting.
            if (!firstTtsReady) {
                canAdvance = true;
                return;
            }
        } else if (card.getFromLanguage().contentEquals(getResources().getString(R.string.second_language_id))) {
            currentCardUtteranceId = secondUtteranceId;
            tts = secondTts;
            if (!secondTtsReady) {
                canAdvance = true;
                return;
            }
        }
        if (tts == null) {
            return;
        }

        // check if the language is available to the tts object
        if (tts.isLanguageAvailable(locale) != TextToSpeech.LANG_MISSING_DATA && tts.isLanguageAvailable(locale) != TextToSpeech.LANG_NOT_SUPPORTED) {
            tts.setSpeechRate(speed);
            // With the volume off nothing is queued, so canAdvance is freed and the user is told
            // why nothing is heard.
            if (AppUtils.isVolumeOff(this)) {
                canAdvance = true;
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(card.getInputText(), TextToSpeech.QUEUE_FLUSH, null, currentCardUtteranceId);
                } else {
                    // Older API levels use the three-argument overload; here no parameter map is
                    // passed, so no utterance id goes with it.
                    tts.speak(card.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.language_not_supported),
                    Toast.LENGTH_LONG)
                    .show();
            // Offers the engine's data installer; failures such as no activity handling the intent
            // are ignored, so the toast is the only feedback.
            try {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Speaks the current card at the given rate without any toast for muted volume. It is called
     * from showCurrentCard and from the first engine's onInit, where the list may be empty or the
     * restored index past its end; for example, index 5 with 3 cards returns at the first check.
     */
    private void autoSpeakCurrent(float speed) {
        if (currentIndex > cards.size()-1) {
            return;
        }
        if (currentIndex < 0) {
            return;
        }
        TextToSpeech tts = null;
        HistoryItem card = cards.get(currentIndex);
        String currentCardUtteranceId = "";
        // first determine if we need to use the first or second tts object

        if (card.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
            currentCardUtteranceId = firstUtteranceId;
            tts = firstTts;
            if (!firstTtsReady) {
                canAdvance = true;
                return;
            }
        } else if (card.getFromLanguage().contentEquals(getResources().getString(R.string.second_language_id))) {
            currentCardUtteranceId = secondUtteranceId;
            tts = secondTts;
            if (!secondTtsReady) {
                canAdvance = true;
                return;
            }
        }

        // check if there is no tts engine for the language
        if (tts == null) {
            canAdvance = true;
            return;
        }
        // check if the language is available to the tts engine
        Locale locale = new Locale(card.getFromLanguage());
        if (tts.isLanguageAvailable(locale) != TextToSpeech.LANG_MISSING_DATA && tts.isLanguageAvailable(locale) != TextToSpeech.LANG_NOT_SUPPORTED) {
            // Cleared before speaking so a loop tick that lands before the engine's onStart does
            // not skip to the next card; onDone or onError sets it back.
            canAdvance = false;
            tts.setSpeechRate(speed);
            if (AppUtils.isVolumeOff(this)) {
                canAdvance = true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(card.getInputText(), TextToSpeech.QUEUE_FLUSH, null, currentCardUtteranceId);
                } else {
                    // On older API levels the utterance id travels in the parameter map; the
                    // engine reports progress only for utterances that carry an id, so without it
                    // canAdvance would never be reset by onDone.
                    HashMap<String, String> params = new HashMap<>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, currentCardUtteranceId);
                    tts.speak(card.getInputText(), TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        } else {
            // Unsupported languages free the loop at once so the slideshow keeps moving past such
            // cards.
            canAdvance = true;
            Toast.makeText(this,
                    getResources().getString(R.string.language_not_supported),
                    Toast.LENGTH_LONG)
                    .show();

            // try to bring up the "Language Data Installer"
            try {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Looks up a picture for one card. Its parameters are the search text, the card id as a string
     * and the card's language code, in that order. The page fetch runs off the main thread, and
     * decoding, display and saving run in onPostExecute.
     */
    private class ImageSearchTask extends AsyncTask<String, String, Void> {

        String encodedImage = "", cardId = "";
        // The task is started for the card shown, which may no longer be shown when the answer comes.
        HistoryItem card = cards.get(currentIndex);
        @Override
        protected Void doInBackground(String... params) {
            String query = params[0];
            cardId = params[1];
            String cardLang = params[2];

            try {
                // The card's language code replaces the {1} placeholder, and the query is
                // URL-encoded as UTF-8 before being appended.
                String url = "https://www.google.com/search?tbm=isch&source=lnms&tbm=isch&sa=X&lr=lang_{1}&q=".replace("{1}", cardLang) + URLEncoder.encode(query, "UTF-8");
                String html = HttpHelper.fetchPage(url);
                // onPostExecute takes an empty string here to mean that no picture was found.
                encodedImage = HttpHelper.extractImageData(html); // try google

            } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(Void n) {
            if (!"".contentEquals(encodedImage)) { // an image was found
                try {
                    // The extracted text is decoded as Base64; malformed input throws and is
                    // swallowed by the empty catch below, leaving the placeholder in place.
                    byte[] bytes = Base64.decode(encodedImage, Base64.DEFAULT);
                    RequestBuilder<Drawable> request = Glide.with(FlashCardActivity.this)
                            .load(bytes)
                            .apply(imageRequestOptions);
                    request.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Re-encodes the loaded picture as JPEG at quality 100, then stores it
                            // both in the database row and on the in-memory card, so showing this
                            // card again loads it from card.getImage() instead of searching again.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            // cardId is the String.valueOf(card.getId()) passed in from
                            // showCurrentCard, so parsing it gives back the row id.
                            wordDatabase.updateHistoryImage(Integer.parseInt(cardId), byteArray);
                            card.setImage(byteArray);

                            // true keeps the picture out of wordImage once another card is shown.
                            return cards.indexOf(card) != currentIndex;
                        }
                    });
                    // If the user has moved on, the picture is only preloaded; the listener still
                    // runs, so it is saved without replacing the newer card's view.
                    if (cards.indexOf(card) == currentIndex) request.into(wordImage); else request.preload();


                } catch (Exception ignored) {

                }
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Renders cards.get(currentIndex) and, when the list is empty, hides the card area instead. A
     * non-empty list requires currentIndex to be in range. It finishes by either speaking the card
     * or freeing canAdvance, so the slide loop is never left blocked by a card shown without
     * speech.
     */
    private void showCurrentCard() {
        pronunciationText.setText("");
        if (cards.size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            HistoryItem card = cards.get(currentIndex);
            String pronunciation = card.getPronunciation();

            // The placeholder is set first so the previous card's picture never stays up while the
            // new one loads or is searched for.
            wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            wordImage.setImageResource(R.drawable.icn_imageunavailable);
            if (pronunciation == null || "".contentEquals(pronunciation))
                pronunciationText.setText("");
            else
                pronunciationText.setText("/" + pronunciation + "/");
            meaningText.setText(card.getTranslateText());

            if (card.getImage() != null) {
                Glide.with(this)
                        .asDrawable()
                        .load(card.getImage())
                        .placeholder(R.drawable.icn_imageunavailable)
                        .into(wordImage);
                // FIT_XY is chosen for stored pictures, while the placeholder and searched
                // pictures keep CENTER_INSIDE or the centerCrop request options.
                wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                wordImage.setImageResource(R.drawable.icn_imageunavailable);
                // Cards with no stored picture trigger a background search each time they are
                // shown until one is saved.
                new ImageSearchTask().execute(card.getInputText(), String.valueOf(card.getId()), card.getFromLanguage());
            }
            wordText.setText(card.getInputText());

            // auto play if auto is checked
            if (firstTtsReady || secondTtsReady) {
                if (settings.isAutoSpeakEnabled())
                    autoSpeakCurrent(1.0f);
                else
                    canAdvance = true;
            } else {
                canAdvance = true;
            }

        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the Google Mobile Ads SDK; the completion callback does nothing, so the ad requests
     * in onCreate are made without waiting for it.
     */
    private void initializeAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // do nothing
            }
        });
    }

    /**
     * Creates both engines on the application context. Each successful onInit marks its engine
     * ready, makes the speak buttons clickable, sets the engine's language from the matching
     * resource and installs a progress listener. That listener clears canAdvance and disables the
     * speak buttons while an utterance plays, then restores both on done or error. UI changes go
     * through runOnUiThread because these callbacks may arrive off the main thread.
     */
    private void initTextToSpeech() {
        firstTts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener(){
            public void onInit(int i){
                if(i != TextToSpeech.ERROR){
                    firstTtsReady = true;
                    normalSpeakButton.setClickable(true);
                    slowSpeakButton.setClickable(true);
                    Locale locale = new Locale(getResources().getString(R.string.first_language_id));
                    firstTts.setLanguage(locale);
                    firstTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            canAdvance = false;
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
                            canAdvance = true;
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
                            canAdvance = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    normalSpeakButton.setEnabled(true);
                                    slowSpeakButton.setEnabled(true);
                                }
                            });
                        }
                    });
                    // Speaks the card already on screen once the first engine is usable, with
                    // auto-speak on, since showCurrentCard may have run before any engine was ready.
                    if (settings.isAutoSpeakEnabled())
                        autoSpeakCurrent(1.0f);
                }
            }
        });
        // Built the same way as the first engine, except that its ready flag is set after
        // setLanguage and its onInit does not start auto-speak.
        secondTts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener(){
            public void onInit(int i){
                if(i != TextToSpeech.ERROR){
                    normalSpeakButton.setClickable(true);
                    slowSpeakButton.setClickable(true);
                    Locale locale = new Locale(getResources().getString(R.string.second_language_id));
                    secondTts.setLanguage(locale);
                    secondTtsReady = true;
                    secondTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            canAdvance = false;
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
                            canAdvance = true;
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
                            canAdvance = true;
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
     * Clears canAdvance before moving so nothing advances again until the new card's speech ends
     * or is skipped. The index wraps forward; for example, with 3 cards, index 2 becomes (2+1)%3 =
     * 0.
     */
    private void showNextCard() {
        canAdvance = false;
        if (cards.size() > 0) { currentIndex = (currentIndex+1) % cards.size(); showCurrentCard(); }
    }

    private void showPreviousCard() {
        // Wraps backward: with 3 cards, index 0 becomes 3-1 = 2 and index 2 becomes 1. On an empty
        // list the index becomes -1 and showCurrentCard only hides the card area.
        currentIndex = (currentIndex <= 0 ? cards.size() : currentIndex) - 1; showCurrentCard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps are ordered so that settings and the views exist before any listener or
        // callback that reads them. handler is created before anything posts the slide task, and
        // the TextToSpeech engines start last because their callbacks touch the buttons and
        // settings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_card);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        wordDatabase = new DatabaseHelper(this);
        settings = new SlideshowSettings(FlashCardActivity.this);
        initializeAds();
        // One interstitial is requested here and another after each close, so one is usually ready
        // when Up is pressed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // Options applied by ImageSearchTask to searched pictures, with the unavailable icon as
        // both placeholder and error image.
        imageRequestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.icn_imageunavailable)
                .error(R.drawable.icn_imageunavailable);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }
        });

        adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .build();
        // The banner loads only if the layout contains an adView.
        if (adView != null) {
            adView.loadAd(request);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdImpression() {

                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }
            });
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.flashcard);
        // Reads the delay on every run, so a changed setting applies from the next tick. It
        // reposts itself whether or not it advanced; with a 5 second delay, a tick at 5 s that
        // finds speech playing is skipped, and the card moves at 10 s if the speech has ended by
        // then.
        autoAdvanceTask = new Runnable() {
            @Override
            public void run() {
                int delay = settings.getDelaySeconds();
                if (canAdvance)
                    showNextCard();
                handler.postDelayed(autoAdvanceTask, delay * 1000);
            }
        };
        handler = new Handler();

        // get the controls
        wordImage = findViewById(R.id.word_image);
        wordText = findViewById(R.id.word);
        meaningText = findViewById(R.id.word_meaning);
        historyTypeSpinner = findViewById(R.id.history_type_spinner);
        normalSpeakButton = findViewById(R.id.iv_normal_speak);
        slowSpeakButton = findViewById(R.id.iv_slow_speak);
        detailLayout = findViewById(R.id.ll_flashcard_detail);
        pronunciationText = findViewById(R.id.word_pronunciation);
        // Type 1 is loaded up front so the spinner's first callback has cards to show.
        cards = wordDatabase.searchHistoryByType("", 1); // type 1 matches the spinner's first position
        iconSwitch = findViewById(R.id.icon_switch);

        currentIndex = 0;
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
        }

        // Setting the selection before attaching the listener means the listener's first call
        // still comes from the spinner's initial layout, which ignoreFirstSelection handles.
        historyTypeSpinner.setSelection(0);
        historyTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner fires once for its initial selection. That first call keeps the
                // restored index, and the preloaded cards unless the spinner restored another type.
                // Later selections reload for type position + 1 (position 0 is type 1) and restart
                // at index 0.
                if (!ignoreFirstSelection) {
                    cards = wordDatabase.searchHistoryByType("", (position + 1));
                    historyType = (position + 1);
                    if (cards.size() > 0) {
                        // there are cards, so show the first one
                        currentIndex = 0;
                        showCurrentCard();
                    } else {
                        // no cards available, so hide the card details
                        detailLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A first selection other than position 0 means the spinner came back on
                    // another type, so that type's cards are loaded while the restored index is
                    // kept.
                    if (position > 0) cards = wordDatabase.searchHistoryByType("", (position + 1));
                    if (cards.size() > 0) {
                        showCurrentCard();
                    } else {
                        detailLayout.setVisibility(View.GONE);
                    }
                }
                ignoreFirstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // set the slow speak button action
        slowSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(FlashCardActivity.this, slowSpeakButton);
                // 0.2 is a speech-rate multiplier against the normal rate of 1.0 used by the other
                // button.
                speakWord(0.2f);
            }
        });

        // set the normal speak button action
        normalSpeakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(FlashCardActivity.this, normalSpeakButton);
                speakWord(1.0f);
            }
        });

        // Turning the switch off stops the loop and turning it on starts it after one full delay;
        // either way the choice is saved. onStart changes the switch from the saved flag, which
        // also fires this listener.
        iconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    handler.removeCallbacks(autoAdvanceTask);
                    settings.setAutoPlayEnabled(false);
                } else {
                    handler.postDelayed(autoAdvanceTask, settings.getDelaySeconds() * 1000);
                    settings.setAutoPlayEnabled(true);
                }
            }
        });

        // A right swipe shows the previous card and a left swipe the next; swipes do not check
        // canAdvance, so they can interrupt a card being spoken.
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
        initTextToSpeech();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_flashcard, menu);
        return true;
    }

    /**
     * Stops any speech and shuts down both engines, releasing their connections to the TTS service
     * before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        // Shutdown TTS
        if(firstTts != null){
            if (firstTts.isSpeaking()) {
                firstTts.stop();
            }
            firstTts.shutdown();
        }
        if(secondTts != null){
            if (secondTts.isSpeaking()) {
                secondTts.stop();
            }
            secondTts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Home and Settings open their activities; Up shows the interstitial if one is loaded and then
     * finishes this screen through onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent i;
        switch (item.getItemId()) {
            case R.id.nav_home:
                i = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and closes the activities above it
                // instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.nav_setting:
                i = new Intent(this, SettingActivity.class);
                break;
            case android.R.id.home:
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }

    /**
     * Stops speech and the slide loop while the screen is hidden. canAdvance is reset because an
     * utterance cut off here may never report onDone, which would otherwise leave the loop blocked
     * after resuming.
     */
    @Override
    protected void onPause() {
        if (firstTts != null && firstTts.isSpeaking()) {
            firstTts.stop();
        }
        if (secondTts != null && secondTts.isSpeaking()) {
            secondTts.stop();
        }
        canAdvance = true;
        if (handler != null) {
            handler.removeCallbacks(autoAdvanceTask);
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onResume, and re-reads the same index onCreate already
        // read from this bundle.
        currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting leaves exactly one pending task, even when onStart has already
        // posted one through the switch listener.
        if (settings.isAutoPlayEnabled()) {
            handler.removeCallbacks(autoAdvanceTask);
            handler.postDelayed(autoAdvanceTask, settings.getDelaySeconds() * 1000);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate and onRestoreInstanceState under the same key.
        savedInstanceState.putInt("CURRENT_INDEX", currentIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Brings the switch in line with the saved flag; the change fires the switch listener,
        // which posts or removes the slide task and saves the flag again.
        if (settings.isAutoPlayEnabled())
            iconSwitch.setChecked(true);
        else
            iconSwitch.setChecked(false);
    }

}
