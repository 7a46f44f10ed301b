/*
 * Runs a listening quiz for one lesson. It loads the lesson's words from the database, shuffles
 * them and deals them into rounds of up to six. Each word's text is hidden while one of two
 * text-to-speech engines, chosen by the word's source language, speaks it. The user types what
 * they heard, and the text watcher compares the input case-insensitively, counts a correct answer
 * unless a hint was shown, and then either advances to the next word or shows the results
 * dashboard. The current batch, index, counters and the remaining-word pool are shared by
 * onCreate, startNewRound, restartGame and the listeners. onCreate must build the first batch
 * before starting the engines, because the first engine's init callback speaks the current word.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Context;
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

public class ListeningActivity extends AppCompatActivity {
    private ImageView closeIcon, speakIcon, showHintIcon, correctIcon, mistakeIcon;
    private TextView wordText, hintText, learningProgressText, currentCorrectText, currentMistakeText;
    private ProgressBar progressBar;
    private TextView progressText;
    private EditText answerInput;
    private DatabaseHelper wordDatabase;
    /**
     * allWords holds every word of the lesson, remainingWords holds those not yet dealt into a
     * round, and currentBatch holds the up-to-six words of the current round, addressed by
     * currentIndex.
     */
    private ArrayList<Word> allWords, remainingWords, currentBatch;
    /**
     * processedCount adds each finished round's batchSize and is compared with totalCount in
     * showResults to decide whether another round exists; correctCount and mistakeCount are per
     * round and reset by startNewRound and restartGame.
     */
    private int currentIndex, correctCount, mistakeCount, totalCount, processedCount, lessonId, batchSize;
    /**
     * Set once a hint has revealed the current word, so the hint costs at most one mistake and the
     * later correct answer is not counted; nextWord, startNewRound and restartGame clear it.
     */
    private boolean hintUsed = false;
    private AdView adView;
    private LinearLayout gameContentLayout, dashboardLayout;
    private TextView correctAnswerText, incorrectAnswerText;
    private Button nextButton,restartButton;
    private TextToSpeech firstTts, secondTts;
    /**
     * Passed to speak so the engines report progress for each utterance; the registered listeners
     * react the same way whatever the id.
     */
    private String firstUtteranceId = "6869", secondUtteranceId = "6870";
    /**
     * The ready flags are set only in the engines' onInit callbacks, and both speak methods return
     * early while the flag for the word's language is false; speechDone is toggled by the progress
     * listeners.
     */
    private boolean speechDone, firstTtsReady = false, secondTtsReady = false;


    /**
     * Speaks the current word without a tap, called when the first engine comes up and each time
     * showCurrentWord shows a word. Unlike speakWord it stays silent with no toast when the volume
     * is off, and on pre-Lollipop devices it still passes the utterance id through a parameter
     * map. A rate of 1f is the engine's normal speed.
     */
    private void autoSpeakWord(float rate) {
        // A lesson without words has none to speak when the first engine comes up.
        if (currentBatch.size() == 0) {
            return;
        }
        // Get the current word object
        Word currentWord = currentBatch.get(currentIndex);

        // Get the language of the current word
        String wordLanguage = currentWord.getFromLanguage();

        // Declare variables for TTS and utterance IDs
        TextToSpeech tts = null;
        String utteranceId = "";

        // Determine the locale based on the word's language
        Locale wordLocale = null;
        // The engine is picked by comparing the word's source language with the two language-id
        // resources; a word matching neither leaves tts null and the method returns at the null
        // check below.
        if (wordLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
            tts = firstTts;
            utteranceId = firstUtteranceId;
            if (firstTtsReady) {
                // In this branch the word's language equals the first language id, so the locale
                // matches the one the engine was set to in onInit.
                wordLocale = new Locale(currentWord.getFromLanguage());
            } else {
                return; // Exit the method if the first TTS is not ready
            }
        } else if (wordLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
            tts = secondTts;
            utteranceId = secondUtteranceId;
            if (secondTtsReady) {
                wordLocale = new Locale(currentWord.getFromLanguage());
            } else {
                return; // Exit the method if the second TTS is not ready
            }
        }

        // Check if the TTS object is initialized
        if (tts == null) {
            return; // Exit the method if the TTS object is not initialized
        }

        // Check if the language is supported by the TTS engine
        if (tts.isLanguageAvailable(wordLocale) == TextToSpeech.LANG_MISSING_DATA ||
                tts.isLanguageAvailable(wordLocale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            // Show a toast and launch TTS settings if the language is not supported
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
            // Opens the system screen for installing voice data; any failure to start it is
            // printed and the quiz carries on.
            try {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Set the speech rate and speak the word
            tts.setSpeechRate(rate);
            // With the volume off nothing is spoken and no message is shown, since this call was
            // not started by the user.
            if (!AppUtils.isVolumeOff(this)) {
                // The four-argument speak with an utterance id exists from Lollipop on; older
                // devices receive the id through KEY_PARAM_UTTERANCE_ID so the progress listener
                // still gets callbacks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH drops anything still queued on this engine, so repeated calls
                    // replay the word instead of stacking up.
                    tts.speak(currentWord.getInputText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                    tts.speak(currentWord.getInputText(), TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }


    /**
     * Shows the share of correct answers among scored answers in the current round. For example, 4
     * correct and 2 mistakes give 100.0 * 4 / 6 = 66.67, which the int cast truncates to "66 %".
     * When both counts are zero the double division yields NaN, which the cast turns into 0.
     */
    private void updateProgress() {
        // Calculate the progress percentage
        int progress = (int) (100.0 * correctCount / (mistakeCount + correctCount));

        // Update the progress bar and progress text
        progressBar.setProgress(progress);
        // The doubled percent sign prints a literal "%" after the number.
        progressText.setText(String.format("%d %%", progress));

        // Clear the focus from the answer input and hide the keyboard
        answerInput.clearFocus();
        // Focus is cleared first so the results dashboard is shown without the soft keyboard
        // covering it.
        hideKeyboard();
    }


    /**
     * Puts the current word into the hidden wordText, where only a hint reveals it, updates the "n
     * of m" text and the score counters, and speaks the word. It does nothing on an empty batch,
     * so currentBatch.get is never called out of range.
     */
    private void showCurrentWord() {
        // Check if there are words in the current batch
        if (currentBatch.size() > 0) {
            // Get the current word
            Word currentWord = currentBatch.get(currentIndex);

            // Set the word text
            wordText.setText(currentWord.getInputText());

            // Hide the word text and show the hint text
            wordText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            // Update the learning progress text
            learningProgressText.setText(String.format(getString(R.string.learning_listening_progress),
                    (currentIndex + 1),
                    (currentBatch.size())));

            // Speak the current word
            if (firstTtsReady || secondTtsReady) {
                // autoSpeakWord checks the engine for the word's own language; this outer check
                // only skips the call while neither engine has started.
                autoSpeakWord(1f);
            }
            currentCorrectText.setText(String.valueOf(correctCount));
            currentMistakeText.setText(String.valueOf(mistakeCount));
        }
    }


    /**
     * Called by the text watcher once the last word of a round is answered; it swaps the quiz area
     * for the dashboard with this round's counts.
     */
    private void showResults() {
        // Hide the game content layout and show the dashboard layout
        gameContentLayout.setVisibility(View.GONE);
        dashboardLayout.setVisibility(View.VISIBLE);

        // Update the correct answer and incorrect answer text views
        correctAnswerText.setText(String.format
                (getString(R.string.correct_answer_count), correctCount));
        incorrectAnswerText.setText(String.format
                (getString(R.string.incorrect_answer_count), mistakeCount));

        // Hide the next button if all rounds have been completed
        processedCount += batchSize;
        // For example, a 14-word lesson dealt as 6, 6 and 2 brings processedCount to 6, 12 and
        // then 14; only at 14, equal to totalCount, is the next button replaced by restart.
        if (processedCount == totalCount) {
            nextButton.setVisibility(View.GONE);
            restartButton.setVisibility(View.VISIBLE);
        }

        // The in-game indicators are hidden on the dashboard; startNewRound and restartGame make
        // them visible again.
        hintText.setVisibility(View.GONE);
        showHintIcon.setVisibility(View.GONE);
        correctIcon.setVisibility(View.GONE);
        mistakeIcon.setVisibility(View.GONE);
        currentCorrectText.setVisibility(View.GONE);
        currentMistakeText.setVisibility(View.GONE);

        // Update the progress bar
        updateProgress();
    }

    private void hideKeyboard() {
        // The keyboard is attached to the focused view's window token, so with no focused view
        // there is nothing to hide.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Starts the Mobile Ads SDK with an empty completion callback; the banner request in onCreate
     * is made without waiting for it.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    /**
     * Creates one engine per language; each init runs asynchronously and, unless it reports ERROR,
     * sets its ready flag, makes the speak icon clickable and sets the engine's locale from the
     * language-id resource.
     */
    private void initTextToSpeech() {
        // Initialize two TextToSpeech objects
        // for both first and second languages
        firstTts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    firstTtsReady = true;
                    speakIcon.setClickable(true);
                    Locale locale = new Locale(getResources().getString(R.string.first_language_id));
                    firstTts.setLanguage(locale);

                    // Disables the speak icon while an utterance plays and re-enables it on
                    // completion or error; the changes are posted with runOnUiThread because these
                    // callbacks can arrive off the main thread.
                    firstTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            speechDone = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakIcon.setEnabled(false);
                                }
                            });
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            speechDone = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakIcon.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onError(String utteranceId) {
                            speechDone = true;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakIcon.setEnabled(true);
                                }
                            });
                        }
                    });

                    // Only this first-engine callback speaks automatically. A second-language word
                    // is spoken here only if the second engine was already ready; otherwise the
                    // user taps the speak icon.
                    autoSpeakWord(1f);

                }
            }
        });

        // Set up like the first engine but without an automatic speak after init.
        secondTts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    speakIcon.setClickable(true);
                    Locale locale = new Locale(getResources().getString(R.string.second_language_id));
                    secondTts.setLanguage(locale);
                    secondTtsReady = true;
                    secondTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            speechDone = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakIcon.setEnabled(false);
                                }
                            });
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            speechDone = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakIcon.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onError(String utteranceId) {
                            speechDone = true;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speakIcon.setEnabled(true);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs from the next button. It resets the per-round state, deals up to six new words from the
     * remaining pool and shows the first of them. processedCount is kept so showResults can tell
     * when the whole lesson has been dealt.
     */
    private void startNewRound() {
        hintUsed = false;
        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;

        currentBatch.clear();
        // Shuffling before taking from the front makes each round a random pick of the words not
        // yet used.
        Collections.shuffle(remainingWords);


        // Set the current batch of words
        int batchCount = 0;
        for (Word word : remainingWords) {
            currentBatch.add(word);
            batchCount++;
            // Rounds hold six words, or fewer when fewer remain; for example, with 2 left the loop
            // ends after 2.
            if (batchCount == 6) {
                break;
            }
        }

        // Remove the words in the current batch from the remaining words list
        for (Word word : currentBatch) {
            // Dealt words leave the pool, so no word repeats across rounds until restartGame
            // refills it from allWords.
            remainingWords.remove(word);
        }

        batchSize = currentBatch.size();
        // Show the first word
        if (currentBatch.size() > 0) {
            // With currentIndex at 0 this writes the same "1 of n" progress text that is set again
            // at the end of the method.
            showCurrentWord();
        }

        // Show the game content layout and hide the dashboard layout
        gameContentLayout.setVisibility(View.VISIBLE);
        dashboardLayout.setVisibility(View.GONE);
        wordText.setVisibility(View.GONE);
        correctIcon.setVisibility(View.VISIBLE);
        mistakeIcon.setVisibility(View.VISIBLE);
        showHintIcon.setVisibility(View.VISIBLE);
        currentCorrectText.setVisibility(View.VISIBLE);
        currentMistakeText.setVisibility(View.VISIBLE);
        learningProgressText.setText(String.format
                (getString(R.string.learning_listening_progress), 1,
                        (currentBatch.size())));
    }

    /**
     * The guard keeps currentIndex inside the batch; hintUsed is cleared after the new word is
     * shown so the next word starts without a hint.
     */
    private void nextWord() {
        // Move to the next word if the current index is within the current batch
        if (currentIndex < currentBatch.size() - 1) {
            currentIndex++;
            showCurrentWord();
            hintUsed = false;
        }
    }

    /**
     * Starts the lesson over from restart: the pool is refilled from allWords, processedCount
     * returns to 0, and the next button replaces restart again before the first round is dealt.
     */
    private void restartGame() {
        hintUsed = false;
        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;
        processedCount = 0;
        currentBatch.clear();

        remainingWords.clear();

        // Get a new set of words for this round
        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);

        // Set the current batch of words
        int batchCount = 0;
        for (Word word : remainingWords) {
            currentBatch.add(word);
            batchCount++;
            if (batchCount == 6) {
                break;
            }
        }

        // Remove the words in the current batch from the remaining words list
        for (Word word : currentBatch) {
            remainingWords.remove(word);
        }

        batchSize = currentBatch.size();

        // Show the game content layout and hide the dashboard layout
        gameContentLayout.setVisibility(View.VISIBLE);
        dashboardLayout.setVisibility(View.GONE);
        wordText.setVisibility(View.GONE);
        correctIcon.setVisibility(View.VISIBLE);
        mistakeIcon.setVisibility(View.VISIBLE);
        showHintIcon.setVisibility(View.VISIBLE);
        currentCorrectText.setVisibility(View.VISIBLE);
        currentMistakeText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        restartButton.setVisibility(View.GONE);

        learningProgressText.setText(String.format
                (getString(R.string.learning_listening_progress), 1,
                        (currentBatch.size())));

        // The word is shown and spoken only after the layout is switched back to the quiz view.
        if (currentBatch.size() > 0) {
            showCurrentWord();
        }
    }

    /**
     * Handles taps on the speak icon using the same engine selection as autoSpeakWord, but it
     * tells the user with a toast when the volume is off instead of staying silent.
     */
    private void speakWord(float rate) {
        if (currentBatch.size() == 0) {
            return;
        }
        Word currentWord = currentBatch.get(currentIndex);
        String wordLanguage = currentWord.getFromLanguage();
        String utteranceId = "";
        TextToSpeech tts = null;
        Locale wordLocale = null;

        if (wordLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
            tts = firstTts;
            utteranceId = firstUtteranceId;
            if (firstTtsReady) {
                wordLocale = new Locale(currentWord.getFromLanguage());
            } else {
                return;
            }
        } else if (wordLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
            tts = secondTts;
            utteranceId = secondUtteranceId;
            if (secondTtsReady) {
                wordLocale = new Locale(currentWord.getFromLanguage());
            } else {
                return;
            }
        }
        if (tts == null) {
            return;
        }

        if (tts.isLanguageAvailable(wordLocale) == TextToSpeech.LANG_MISSING_DATA ||
                tts.isLanguageAvailable(wordLocale) == TextToSpeech.LANG_NOT_SUPPORTED) {
            Toast.makeText(this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();

            try {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            } catch (Exception ignore) {

            }
        } else {
            tts.setSpeechRate(rate);
            if (AppUtils.isVolumeOff(this)) {
                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(currentWord.getInputText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    tts.speak(currentWord.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
                }
            }

        }
    }


    /**
     * Views used by the engine callbacks, speakIcon in particular, are bound before
     * initTextToSpeech. The first batch is built before the engines start because the first
     * engine's onInit reads currentBatch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);

        initAds();

        wordDatabase = new DatabaseHelper(this);


        closeIcon = findViewById(R.id.iv_close);
        speakIcon = findViewById(R.id.iv_speak);
        currentCorrectText = findViewById(R.id.tv_current_correct);
        currentMistakeText = findViewById(R.id.tv_current_mistake);
        showHintIcon = findViewById(R.id.iv_show_hint);
        correctIcon = findViewById(R.id.iv_correct);
        mistakeIcon = findViewById(R.id.iv_mistake);
        // Initialize ProgressBar and TextView
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.text_view_progress);

        processedCount = 0;
        // A missing extra gives lesson id 0.
        lessonId = getIntent().getIntExtra("LESSON_ID", 0);

        allWords = wordDatabase.searchWordsByLesson("",lessonId,"ASC");

        remainingWords = new ArrayList<>();
        currentBatch = new ArrayList<>();

        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);

        int batchCount = 0;
        for (Word word : remainingWords) {
            currentBatch.add(word);
            batchCount++;
            if (batchCount == 6) {
                break;
            }
        }

        // Remove the words in the current batch from the remaining words list
        for (Word word : currentBatch) {
            remainingWords.remove(word);
        }

        batchSize = currentBatch.size();


        // Counted by a separate query; showResults compares it with the running processedCount.
        totalCount = wordDatabase.countWordsInLesson(lessonId);

        wordText = findViewById(R.id.tv_word);
        hintText = findViewById(R.id.tv_show_hint);
        answerInput = findViewById(R.id.edt_word);
        gameContentLayout = findViewById(R.id.rl_game_content);
        dashboardLayout = findViewById(R.id.ll_dashboard);
        nextButton = findViewById(R.id.btn_next);
        correctAnswerText = findViewById(R.id.tv_correct_answer);
        incorrectAnswerText = findViewById(R.id.tv_incorrect_answer);
        restartButton = findViewById(R.id.btn_restart);

        learningProgressText = findViewById(R.id.tv_learning_progress);

        currentIndex = 0;
        correctCount = 0;
        mistakeCount = 0;

        // Set close icon click listener
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Tapping the hint text shows the word in place of the input for 2000 ms. The delayed task
        // restores the input even if the word has changed meanwhile. Only the first hint for a
        // word adds a mistake.
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wordText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                if (!hintUsed) {
                    mistakeCount++;
                }
                hintUsed = true;
            }
        });

        // Set show hint icon click listener
        showHintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.animateClick(getApplicationContext(), showHintIcon);
                wordText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wordText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);
                if (!hintUsed) {
                    mistakeCount++;
                }
                hintUsed = true;
            }
        });


        // onTextChanged fires on every edit, so an answer is accepted the moment the typed text
        // matches, without a submit button.
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (currentBatch.size() == 0) {
                    return;
                }
                Word currentWord = currentBatch.get(currentIndex);
                // Both sides are lowercased and trimmed; e.g. typing "Apa " matches a stored "apa".
                if (charSequence.toString().toLowerCase().trim().contentEquals(currentWord.getInputText().toLowerCase().trim())) {

                    // A word answered after its hint was shown stays counted as the hint's mistake
                    // and adds no correct answer.
                    if (!hintUsed) {
                        correctCount++;
                    }

                    // The last word of a round leads to the results instead of another word.
                    if (currentIndex < currentBatch.size() - 1) {
                        nextWord();

                    } else {
                        showResults();
                    }

                    // Clearing runs after the index or view has changed, which empties the field
                    // for the next word or for a later round.
                    answerInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deals the next round from the remaining pool; showResults hides this button once
                // the whole lesson has been dealt.
                startNewRound();
            }
        });  // Restart Button Click Listener
        restartButton.setOnClickListener(view -> {
            AppUtils.animateClick(this, restartButton);
            restartGame(); // Restart the quiz
        });

        speakIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the current word at normal speed on demand.
                speakWord(1f);
                AppUtils.animateClick(getApplicationContext(), speakIcon);
            }
        });


        //AD Banner
        adView = findViewById(R.id.adView);
        // The listener overrides are all empty, so ad events change nothing in the quiz.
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
        // set up text to speech for both languages
        initTextToSpeech();

        // show first word
        showCurrentWord();


    }

    @Override
    protected void onDestroy() {
        // Each engine is stopped if speaking and then shut down to release it before the activity
        // is destroyed; no speak call may follow.
        if (firstTts != null) {
            if (firstTts.isSpeaking()) {
                firstTts.stop();
            }
            firstTts.shutdown();
        }

        if (secondTts != null) {
            if (secondTts.isSpeaking()) {
                secondTts.stop();
            }
            secondTts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Speech is stopped without shutting the engines down, so the quiz can speak again when
        // the activity returns to the foreground without waiting for a new init.
        if (firstTts != null && firstTts.isSpeaking()) {
            firstTts.stop();
        }

        if (secondTts != null && secondTts.isSpeaking()) {
            secondTts.stop();
        }

        super.onStop();
    }
}
