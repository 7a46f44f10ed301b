/*
 * Runs a typing drill over one lesson's words. The words are loaded from the database, shuffled,
 * and dealt out in rounds of up to six, and the user types each shown word's translation. The text
 * watcher moves on the moment the typed text matches. A hint shows the answer for two seconds and
 * counts as one mistake for that word. At the end of a round a dashboard shows the counts and a
 * percentage: Next deals another round from the words not yet used, and Restart reloads the whole
 * lesson. Two TextToSpeech engines, one for each language id resource, read each shown word aloud
 * once they are ready, and the speak button is disabled while an utterance plays.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Word;
import com.ixlatra.indonesianurdutranslator.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class LearnWritingActivity extends AppCompatActivity {

    private int lessonId;
    /**
     * currentIndex points into roundWords. roundSize is captured when a round is dealt and added
     * to answeredCount when the round ends. totalWords is the lesson's word count from the
     * database.
     */
    private int currentIndex, totalWords, roundSize;
    /**
     * allWords holds the whole lesson and is kept for restarts. remainingWords is the pool not yet
     * dealt, and roundWords is the current round. Every dealt word is removed from the pool, so no
     * word repeats before a restart.
     */
    private ArrayList<Word> allWords, remainingWords, roundWords;
    private DatabaseHelper wordDatabase;
    private TextView wordText;

    private TextView definitionText;
    private TextView showHintText;
    private EditText definitionInput;
    private LinearLayout gameContent;
    private LinearLayout dashboard;
    private TextView currentCorrectText;
    private TextView currentMistakeText;
    /**
     * correctCount and mistakeCount are per round. answeredCount adds up round sizes across rounds
     * until a restart and is compared with totalWords to detect that the lesson is used up.
     */
    private int correctCount, mistakeCount, answeredCount;
    private Button restartButton;
    private Button nextButton;
    private TextView correctAnswerText;
    private TextView incorrectAnswerText;
    private TextView learningProgressText;
    private ImageView closeButton, showHintImage, correctImage, mistakeImage, speakImage;
    private TextToSpeech firstLanguageSpeech, secondLanguageSpeech;
    private boolean speechDone;
    /**
     * Set only in the engines' onInit callbacks; both speak methods return early until the
     * matching flag is true.
     */
    private boolean firstLanguageReady, secondLanguageReady;
    private AdView adView;
    /**
     * Per-word flag. The first hint on a word adds one mistake, and a later correct answer then
     * adds nothing to correctCount. It is reset when the next word or a new round is shown.
     */
    private boolean hintUsed = false;
    /**
     * These ids are passed to speak and come back as the argument of the utterance progress
     * callbacks.
     */
    private String firstUtteranceId = "6869";
    private String secondUtteranceId = "6870";
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_writing);

        initAds();

        wordDatabase = new DatabaseHelper(LearnWritingActivity.this);
        closeButton = findViewById(R.id.iv_close);
        speakImage = findViewById(R.id.iv_speak);
        currentCorrectText =  findViewById(R.id.tv_current_correct);
        currentMistakeText = findViewById(R.id.tv_current_mistake);
        showHintImage = findViewById(R.id.iv_show_hint);
        correctImage = findViewById(R.id.iv_correct);
        mistakeImage = findViewById(R.id.iv_mistake);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.text_view_progress);
        answeredCount = 0;

        // Falls back to lesson 1 when the starting intent carries no lesson id.
        lessonId = getIntent().getIntExtra("LESSON_ID", 1);
        allWords = wordDatabase.searchWordsByLesson("", lessonId, "ASC");

        remainingWords = new ArrayList<>();
        roundWords = new ArrayList<>();
        // The pool copies the list's entries and is then shuffled, so allWords keeps its loaded
        // order for restarts.
        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);

        // A round takes at most six words from the shuffled pool
        int counter = 0;
        for (Word word: remainingWords) {
            roundWords.add(word);
            counter++;
            if (counter == 6) break;
        }

        // Dealt words are removed in a second loop because removing from remainingWords while
        // iterating it with for-each would throw ConcurrentModificationException.
        for (Word word: roundWords) {
            remainingWords.remove(word);
        }

        // Example with 14 words: rounds of 6, 6 and 2, so answeredCount runs 6, 12, 14.
        roundSize = roundWords.size();
        // Counted by a separate query rather than taken from allWords.size(); the end-of-lesson
        // check in showResults compares answeredCount with this number for equality.
        totalWords = wordDatabase.countWordsInLesson(lessonId);

        wordText = findViewById(R.id.tv_word);
        definitionText = findViewById(R.id.tv_definition);
        showHintText = findViewById(R.id.tv_show_hint);
        definitionInput = findViewById(R.id.edt_definition);
        gameContent = findViewById(R.id.rl_game_content);
        dashboard = findViewById(R.id.ll_dashboard);
        nextButton = findViewById(R.id.btn_next);
        correctAnswerText = findViewById(R.id.tv_correct_answer);
        incorrectAnswerText = findViewById(R.id.tv_incorrect_answer);
        restartButton = findViewById(R.id.btn_restart);
        learningProgressText = findViewById(R.id.tv_learning_progress);

        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        showHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                definitionText.setVisibility(View.VISIBLE);
                definitionInput.setVisibility(View.GONE);

                // Shows the translation in place of the input for 2000 ms. Each tap posts its own
                // delayed restore on the main thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        definitionText.setVisibility(View.GONE);
                        definitionInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                // Using a hint counts once as a mistake for the current word
                if (!hintUsed) {
                    mistakeCount++;
                }
                hintUsed = true;
            }
        });

        // Does the same as tapping the hint text, with a click animation added.
        showHintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.animateClick(getApplicationContext(), showHintImage);
                definitionText.setVisibility(View.VISIBLE);
                definitionInput.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        definitionText.setVisibility(View.GONE);
                        definitionInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                if (!hintUsed) {
                    mistakeCount++;
                }
                hintUsed = true;
            }
        });

        definitionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every keystroke, so an answer is accepted the moment the text
                // matches. Both sides are lowercased and trimmed, then compared exactly.
                if (roundWords.size() == 0) return;
                // currentIndex is always valid here, because it only advances while it is below
                // the last index.
                Word word = roundWords.get(currentIndex);
                if (s.toString().toLowerCase().trim().contentEquals(word.getTranslateText().toLowerCase().trim())) {
                    if (!hintUsed) {
                        correctCount++;
                    }
                    // A match on the last word ends the round; otherwise the next word is shown.
                    // Typing a wrong answer never counts as a mistake; only hints do.
                    if (currentIndex < roundWords.size() - 1) {
                        showNextWord();
                    } else {
                        showResults();
                    }
                    // Clearing the field runs this watcher again with empty text, so it is done
                    // after the index has moved on and the field is ready for the next word.
                    definitionInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewRound();
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartAllWords();
            }
        });

        speakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the current word at normal rate. Unlike automatic speaking, it shows a
                // toast when the volume is off.
                playCurrentWord(1.0f);
                AppUtils.animateClick(getApplicationContext(), speakImage);
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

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

        // The engines start asynchronously, so the showCurrentWord call below normally finds
        // neither ready and does not speak. The first engine's onInit then speaks the current word
        // itself.
        initTextToSpeech();
        showCurrentWord();
    }

    @Override
    protected void onDestroy() {
        // Each engine is stopped if it is speaking and then shut down, releasing its connection to
        // the speech service when the screen is destroyed.
        if (firstLanguageSpeech !=null) {
            if (firstLanguageSpeech.isSpeaking()) {
                firstLanguageSpeech.stop();
            }
            firstLanguageSpeech.shutdown();
        }

        if (secondLanguageSpeech !=null) {
            if (secondLanguageSpeech.isSpeaking()) {
                secondLanguageSpeech.stop();
            }
            secondLanguageSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Only stops speech, so the engines stay initialised if the screen comes back.
        if (firstLanguageSpeech != null && firstLanguageSpeech.isSpeaking()) {
            firstLanguageSpeech.stop();
        }
        if (secondLanguageSpeech != null && secondLanguageSpeech.isSpeaking()) {
            secondLanguageSpeech.stop();
        }
        super.onStop();
    }

    private void initAds() {
        // The completion callback is empty; the ad request in onCreate is made without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
    }

    private void initTextToSpeech() {

        firstLanguageSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                // On success, marks the engine ready, makes the speak button clickable, sets the
                // locale from the first language id resource and registers the progress listener.
                if (i != TextToSpeech.ERROR) {
                    firstLanguageReady = true;
                    speakImage.setClickable(true);
                    Locale locale = new Locale(getResources().getString(R.string.first_language_id));
                    firstLanguageSpeech.setLanguage(locale);

                    // Progress callbacks arrive off the UI thread, so the speak button's enabled
                    // state is changed through runOnUiThread. It is disabled from utterance start
                    // until done or error, so taps cannot restart speech halfway.
                    firstLanguageSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                        @Override
                        public void onStart(String s) {
                            speechDone = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakImage.setEnabled(false);
                                }
                            });
                        }

                        @Override
                        public void onDone(String s) {
                            speechDone = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakImage.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onError(String s) {
                            speechDone = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakImage.setEnabled(true);
                                }
                            });
                        }
                    });

                    // Only this engine speaks on init; a word in the second language waits for the
                    // next showCurrentWord or a tap on speak.
                    speakCurrentWord(1.0f);
                }
            }
        });

        // Mirrors the first engine with the second language id, except that it does not speak on
        // init.
        secondLanguageSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i != TextToSpeech.ERROR) {
                    speakImage.setClickable(true);
                    Locale locale = new Locale(getResources().getString(R.string.second_language_id));
                    secondLanguageSpeech.setLanguage(locale);
                    secondLanguageReady = true;

                    secondLanguageSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                        @Override
                        public void onStart(String s) {
                            speechDone = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakImage.setEnabled(false);
                                }
                            });
                        }

                        @Override
                        public void onDone(String s) {
                            speechDone = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakImage.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onError(String s) {
                            speechDone = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakImage.setEnabled(true);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the engine whose language id resource equals the word's from-language. A word in any
     * other language, or one whose engine is not ready, returns silently. The locale built from
     * the word's code is checked with isLanguageAvailable; missing data or no support leads to a
     * toast and a request to install speech data, and a failure to start that request is ignored.
     * QUEUE_FLUSH drops any speech still queued on that engine.
     */
    private void playCurrentWord(float speed) {
        if (roundWords.size() == 0) return;
        Word word = roundWords.get(currentIndex);
        String languageCode = word.getFromLanguage();
        TextToSpeech textToSpeech = null;
        Locale locale = new Locale(languageCode);
        int status = -1;
        String utteranceId = "";

        if (word.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
            textToSpeech = firstLanguageSpeech;
            utteranceId = firstUtteranceId;
            if (!firstLanguageReady) return;
        } else if (word.getFromLanguage().contentEquals(getResources().getString(R.string.second_language_id))) {
            textToSpeech = secondLanguageSpeech;
            utteranceId = secondUtteranceId;
            if (!secondLanguageReady) return;
        }
        if (textToSpeech == null) return;

        status = textToSpeech.isLanguageAvailable(locale);
        if (status != TextToSpeech.LANG_MISSING_DATA && status != TextToSpeech.LANG_NOT_SUPPORTED) {
            textToSpeech.setSpeechRate(speed);
            if (AppUtils.isVolumeOff(this)) {
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    // The older speak overload gets no params, so no utterance id is attached on
                    // those devices.
                    textToSpeech.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception e) {}
        }
    }

    /**
     * Same engine choice and availability check as playCurrentWord. The differences are that it
     * stays silent without a toast when the volume is off, and that on older devices it passes the
     * utterance id through the params map.
     */
    private void speakCurrentWord(float speed) {
        // A lesson without words has none to speak when the first engine comes up.
        if (roundWords.size() == 0) return;
        Word word = roundWords.get(currentIndex);
        String languageCode = word.getFromLanguage();
        TextToSpeech textToSpeech = null;
        Locale locale = new Locale(languageCode);
        int status = -1;
        String utteranceId = "";

        if (word.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
            textToSpeech = firstLanguageSpeech;
            utteranceId = firstUtteranceId;
            if (!firstLanguageReady) return;
        } else if (word.getFromLanguage().contentEquals(getResources().getString(R.string.second_language_id))) {
            textToSpeech = secondLanguageSpeech;
            utteranceId = secondUtteranceId;
            if (!secondLanguageReady) return;
        }

        if (textToSpeech == null) {
            return;
        }

        status = textToSpeech.isLanguageAvailable(locale);
        if (status != TextToSpeech.LANG_MISSING_DATA && status != TextToSpeech.LANG_NOT_SUPPORTED) {
            textToSpeech.setSpeechRate(speed);
            if (!AppUtils.isVolumeOff(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    HashMap<String, String> param = new HashMap<>();
                    param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                    textToSpeech.speak(word.getInputText(), TextToSpeech.QUEUE_FLUSH, param);
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deals up to six words from what is left of the pool. The per-round counters are reset, but
     * answeredCount is kept so the lesson total keeps building. If the pool is empty, roundWords
     * stays empty: no word is shown, the watcher ignores input, and the progress label is
     * formatted with 1 and 0.
     */
    private void startNewRound() {
        hintUsed = false;
        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;
        roundWords.clear();
        Collections.shuffle(remainingWords);

        int counter = 0;
        for (Word word: remainingWords) {
            roundWords.add(word);
            counter++;
            if (counter == 6) break;
        }

        for (Word word : roundWords) {
            remainingWords.remove(word);
        }

        roundSize = roundWords.size();

        if (roundWords.size() > 0) {
            showCurrentWord();
        }

        gameContent.setVisibility(View.VISIBLE);
        dashboard.setVisibility(View.GONE);
        definitionText.setVisibility(View.GONE);
        showHintImage.setVisibility(View.VISIBLE);
        correctImage.setVisibility(View.VISIBLE);
        mistakeImage.setVisibility(View.VISIBLE);
        currentCorrectText.setVisibility(View.VISIBLE);
        currentMistakeText.setVisibility(View.VISIBLE);

        // currentIndex is 0 here, so this repeats what showCurrentWord already wrote for a
        // non-empty round.
        learningProgressText.setText(String.format(getString(R.string.learning_writing_progress), 1, roundWords.size()));
    }

    /**
     * Refills the pool from allWords and resets every counter, answeredCount included. It then
     * deals the first round and swaps Restart back to Next.
     */
    private void restartAllWords() {
        hintUsed = false;
        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;
        answeredCount = 0;
        roundWords.clear();
        remainingWords.clear();

        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);

        int counter = 0;
        for (Word word: remainingWords) {
            roundWords.add(word);
            counter++;
            if (counter == 6) break;
        }

        for (Word word : roundWords) {
            remainingWords.remove(word);
        }

        roundSize = roundWords.size();

        gameContent.setVisibility(View.VISIBLE);
        dashboard.setVisibility(View.GONE);
        definitionText.setVisibility(View.GONE);
        showHintImage.setVisibility(View.VISIBLE);
        correctImage.setVisibility(View.VISIBLE);
        mistakeImage.setVisibility(View.VISIBLE);
        currentCorrectText.setVisibility(View.VISIBLE);
        currentMistakeText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.GONE);

        // The label is set before showCurrentWord, which writes the same values again when the
        // round is not empty.
        learningProgressText.setText(String.format(getString(R.string.learning_writing_progress), 1, roundWords.size()));

        if (roundWords.size() > 0) {
            showCurrentWord();
        }
    }

    /**
     * Every word in a finished round adds exactly one to either correctCount (answered without a
     * hint) or mistakeCount (hinted), so the divisor equals roundSize. Multiplying by 100.0 keeps
     * the division floating point, and the cast truncates. For example, 5 correct and 1 mistake
     * gives 500 / 6 = 83.3, shown as 83.
     */
    private void updateProgress() {
        int percent = (int) (correctCount * 100.0 / (correctCount + mistakeCount));
        progressBar.setProgress(percent);
        progressText.setText(String.format("%d %%", percent));
        // The dashboard has no text input, so focus is cleared and the keyboard hidden.
        definitionInput.clearFocus();
        hideKeyboard();
    }

    /**
     * The bound check keeps currentIndex within the round. hintUsed is reset for the new word;
     * showCurrentWord does not read it, so the order of these two steps makes no difference.
     */
    private void showNextWord() {
        if (currentIndex < roundWords.size() - 1) {
            currentIndex++;
            showCurrentWord();
            hintUsed = false;
        }
    }

    /**
     * Refreshes the word, the hidden answer, the position label and the counters. The counter
     * labels are only updated here, so a hint's mistake appears once the next word is shown.
     */
    private void showCurrentWord() {
        if (roundWords.size() > 0) {
            Word word = roundWords.get(currentIndex);
            wordText.setText(word.getInputText());
            definitionText.setText(word.getTranslateText());
            definitionText.setVisibility(View.GONE);
            showHintText.setVisibility(View.VISIBLE);

            learningProgressText.setText(String.format(getString(R.string.learning_writing_progress), currentIndex + 1, roundWords.size()));

            // The speak method checks again whether the specific engine for the word's language is
            // ready.
            if (firstLanguageReady || secondLanguageReady) {
                speakCurrentWord(1.0f);
            }

            currentCorrectText.setText(String.valueOf(correctCount));
            currentMistakeText.setText(String.valueOf(mistakeCount));
        }
    }

    private void showResults() {
        gameContent.setVisibility(View.GONE);
        dashboard.setVisibility(View.VISIBLE);

        correctAnswerText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
        incorrectAnswerText.setText(String.format(getString(R.string.incorrect_answer_count), mistakeCount));

        // Example with 14 words and totalWords of 14: after rounds of 6, 6 and 2, answeredCount
        // reaches 14, so Next is hidden and Restart is shown.
        answeredCount = answeredCount + roundSize;

        // Every word of the lesson has been practised
        if (answeredCount == totalWords) {
            nextButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
        }

        showHintText.setVisibility(View.GONE);
        showHintImage.setVisibility(View.GONE);
        correctImage.setVisibility(View.GONE);
        mistakeImage.setVisibility(View.GONE);
        currentCorrectText.setVisibility(View.GONE);
        currentMistakeText.setVisibility(View.GONE);
        updateProgress();
    }

    /**
     * The keyboard is hidden using the focused view's window token; when no view has focus,
     * nothing is done.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
