/*
 * Runs a flashcard round over the cards that searchMemorizedWords returns for one lesson. The
 * current card shows its input text on the front face and its translation on the back. Tapping
 * either text flips the card with a pair of animator sets. A right swipe saves the card as
 * memorized and counts it as known; a left swipe only counts it as still learning. Each swipe
 * advances the round, and a swipe on the last card opens a finish dialog that either continues or
 * resets the lesson. Two TextToSpeech engines, one for each language id string, speak the card's
 * input text. currentIndex, memoryCards and both counters survive recreation through the
 * saved-instance bundle.
 */
package com.ixlatra.indonesianurdutranslator;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Word;
import com.ixlatra.indonesianurdutranslator.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class MemoryCardActivity extends AppCompatActivity {
  private TextView wordText;
  private TextView definitionText;

  /**
   * outAnimator is always aimed at the face being hidden and inAnimator at the face being shown,
   * and both are retargeted before every start.
   */
  private AnimatorSet outAnimator;
  private AnimatorSet inAnimator;

  private View cardFront;
  private View cardBack;
  private TextView currentItemText;
  private SeekBar itemSeekBar;
  private FrameLayout cardLayout;
  private ImageView speakSlowIcon;
  private ImageView speakNormalIcon;
  private ImageView closeIcon;
  private TextView knownCountText;
  private TextView notKnownCountText;
  private ImageView helpIcon;
  private BottomSheetDialog helpDialog;
  private Button okButton;
  private ImageView shuffleIcon;
  private ImageView imageFlashcardIcon;
  private DatabaseHelper memoryCardRepository;
  private ArrayList<Word> memoryCards;
  /**
   * Zero-based position in memoryCards; the seek bar and the counter text show it one-based.
   */
  private int currentIndex = 0;
  /**
   * True while the back face is showing; it is not saved, so a recreated activity starts on the
   * front face.
   */
  private boolean isFlipped = false;
  private int lessonId;
  /**
   * Both counters cover only the current round: reloadCards and shuffleCards zero them, and
   * onSaveInstanceState keeps them across recreation.
   */
  private int knownCount = 0;
  private int notKnownCount = 0;
  private TextToSpeech firstLanguageSpeech;
  private TextToSpeech secondLanguageSpeech;
  /**
   * Passed to speak so the engine reports progress for the utterance; the listeners set the same
   * flags whatever id arrives.
   */
  private String firstUtteranceId = "6869";
  private String secondUtteranceId = "6870";
  /**
   * Set in each engine's onInit; the speak methods return early until the flag for the chosen
   * engine is true.
   */
  private boolean firstLanguageReady = false;
  private boolean secondLanguageReady = false;
  /**
   * Set false on start and true on done or error by the progress listeners of both engines.
   */
  private boolean speechFinished;
  private SlideshowSettings speechSettings;

  /**
   * Scales the camera distance by screen density so the flip rotation looks the same on every
   * display; at density 2.0 the distance becomes 16000.
   */
  private void setCardCameraDistance() {
    int distance = 8000;
    float scale = getResources().getDisplayMetrics().density * distance;
    cardFront.setCameraDistance(scale);
    cardBack.setCameraDistance(scale);
  }

  /**
   * Fills both faces from the card at currentIndex, writes the counter and moves the seek bar; for
   * index 2 of 10 cards it shows "3/10" with progress 3. An empty list clears both texts but
   * leaves the counter and seek bar as they were.
   */
  private void showCurrentCard() {
    if (memoryCards.size() > 0) {
      Word memoryCard = memoryCards.get(currentIndex);
      wordText.setText(memoryCard.getInputText());
      definitionText.setText(memoryCard.getTranslateText());
      currentItemText.setText(String.format("%d/%d", currentIndex + 1, memoryCards.size()));
      itemSeekBar.setProgress(
          currentIndex + 1
      );

      // Speaking after text to speech object created
      if (firstLanguageReady || secondLanguageReady) {
        // Auto-speak always uses the normal 1.0 rate and runs only when the slideshow settings
        // enable it.
        if (speechSettings.isAutoSpeakEnabled()) {
          autoSpeak(1.0F);
        }
      }
    } else {
      wordText.setText("");
      definitionText.setText("");
    }
  }

  private AdView adView;

  /**
   * Starts the ads SDK with an empty completion callback; onCreate requests the banner without
   * waiting for it.
   */
  private void initAdSdk() {
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus status) {
        // Called when the SDK is initialized
      }
    });
  }

  /**
   * Builds both engines, whose onInit callbacks arrive later. On success each callback marks its
   * engine ready, makes the speak icons clickable, sets the locale from its language id string and
   * installs a progress listener. Only the first engine's callback speaks the card on start-up.
   */
  private void initTextToSpeech() {
    firstLanguageSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
      @Override
      public void onInit(int status) {
        // Any status other than ERROR is treated as success.
        if (status != TextToSpeech.ERROR) {
          firstLanguageReady = true;
          speakNormalIcon.setClickable(true);
          speakSlowIcon.setClickable(true);
          Locale locale = new Locale(getResources().getString(R.string.first_language_id));
          firstLanguageSpeech.setLanguage(locale);

          // Progress callbacks can arrive off the main thread, so the icon changes are posted with
          // runOnUiThread.
          firstLanguageSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
              speechFinished = true;
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  speakNormalIcon.setEnabled(true);
                  speakSlowIcon.setEnabled(true);
                }
              });
            }

            @Override
            public void onError(String utteranceId) {
              speechFinished = true;

              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  speakNormalIcon.setEnabled(true);
                  speakSlowIcon.setEnabled(true);
                }
              });
            }

            @Override
            public void onStart(String utteranceId) {
              // The speak icons stay disabled while an utterance plays, and both done and error
              // enable them again, so a failed utterance cannot leave them disabled.
              speechFinished = false;
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  speakNormalIcon.setEnabled(false);
                  speakSlowIcon.setEnabled(false);
                }
              });
            }
          });
          // The current card is spoken once this engine is ready, with auto-speak on. The
          // showCurrentCard at the end of onCreate runs before either engine has finished
          // initializing, so it cannot speak.
          if (speechSettings.isAutoSpeakEnabled()) {
            autoSpeak(1.0F);
          }
        }
      }
    });

    // Mirrors the first engine except that it raises its ready flag after setLanguage and does not
    // auto-speak on init.
    secondLanguageSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
      @Override
      public void onInit(int status) {
        if (status != TextToSpeech.ERROR) {
          speakNormalIcon.setClickable(true);
          speakSlowIcon.setClickable(true);
          Locale locale = new Locale(getResources().getString(R.string.second_language_id));
          secondLanguageSpeech.setLanguage(locale);
          secondLanguageReady = true;

          secondLanguageSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
              speechFinished = true;

              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  speakNormalIcon.setEnabled(true);
                  speakSlowIcon.setEnabled(true);
                }
              });
            }

            @Override
            public void onError(String utteranceId) {
              speechFinished = true;
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  speakNormalIcon.setEnabled(true);
                  speakSlowIcon.setEnabled(true);
                }
              });
            }

            @Override
            public void onStart(String utteranceId) {
              speechFinished = false;
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  speakNormalIcon.setEnabled(false);
                  speakSlowIcon.setEnabled(false);
                }
              });
            }
          });
        }
      }
    });
  }

  /**
   * Does nothing on the last card, so the swipe handlers test the same bound themselves to decide
   * between counting and finishing.
   */
  private void moveToNextCard() {
    if (currentIndex < memoryCards.size() - 1) {
      currentIndex++;
      showCurrentCard();
    }
  }

  /**
   * Starts a new round from the database: it queries the lesson's cards again, zeroes both
   * counters and goes back to the first card. An empty result shows "0/0" and opens the finish
   * dialog again.
   */
  private void reloadCards() {
    memoryCards = memoryCardRepository.searchMemorizedWords("", lessonId, 0);
    knownCount = 0;
    notKnownCount = 0;

    if (memoryCards.size() > 0) {
      currentIndex = 0;
      itemSeekBar.setProgress(
          currentIndex + 1
      );
      itemSeekBar.setMax(memoryCards.size());

      currentItemText.setText(String.format("%d/%d", currentIndex + 1, memoryCards.size()));
    } else {
      currentItemText.setText("0/0");
      showFinishDialog();
    }

    knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), 0));
    notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), 0));
    showCurrentCard();
  }

  /**
   * Shows the end-of-round dialog in a custom layout. Its window background is transparent so the
   * layout's own background is what shows, and touching outside does not dismiss it.
   */
  private void showFinishDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    ViewGroup viewGroup = findViewById(android.R.id.content);
    View dialogView = LayoutInflater.from(this).inflate(R.layout.start_memory_card_dialog, viewGroup, false);
    builder.setView(dialogView);
    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();

    Button continueButton = dialogView.findViewById(R.id.btn_continue);

    // Continue is hidden when every card in the list was counted as known, for example 10 of 10;
    // with 7 of 10, both buttons stay. An empty list also hides it, because 0 equals 0.
    if (knownCount == memoryCards.size()) {
      continueButton.setVisibility(View.GONE);
    }

    Button resetButton = dialogView.findViewById(R.id.btn_reset);

    TextView congratulationText = dialogView.findViewById(R.id.tv_congratulation);

    // The message is filled with the known count and the list size, for example 7 and 10.
    congratulationText.setText(
        String.format(getString(R.string.finish_learning_memory_card), knownCount, memoryCards.size())
    );
    continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Continue reloads without touching the stored memorized state, while reset clears the
        // lesson's memorized state first and then reloads.
        reloadCards();
      }
    });

    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        memoryCardRepository.resetMemorized(lessonId);
        dialog.dismiss();
        reloadCards();
      }
    });

  }

  /**
   * Reorders the cards already loaded, without querying the database, and restarts the round at
   * the first card with zeroed counters. An empty list opens the finish dialog.
   */
  private void shuffleCards() {
    Collections.shuffle(memoryCards);

    knownCount = 0;
    notKnownCount = 0;

    if (memoryCards.size() > 0) {
      currentIndex = 0;
      itemSeekBar.setProgress(
          currentIndex + 1
      );
      itemSeekBar.setMax(memoryCards.size());

      currentItemText.setText(String.format("%d/%d", currentIndex + 1, memoryCards.size()));
    } else {
      currentItemText.setText("0/0");
      showFinishDialog();
    }

    knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), 0));
    notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), 0));
    showCurrentCard();
  }

  /**
   * Speaks the current card at the given rate when the user taps an icon. The engine is chosen by
   * comparing the card's from-language with the two language id strings. A language that matches
   * neither, or an engine that is not ready yet, returns without a message.
   */
  private void speakWithFeedback(float speed) {
    if (memoryCards.size() == 0) {
      return;
    }
    Word wordModel = memoryCards.get(currentIndex);
    Locale locale = new Locale(wordModel.getFromLanguage());
    int result = TextToSpeech.LANG_MISSING_DATA;

    TextToSpeech speakObject = null;
    String utteranceId = "";
    if (wordModel.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
      speakObject = firstLanguageSpeech;

      utteranceId = firstUtteranceId;
      if (!firstLanguageReady) {
        return;
      }
    } else if (wordModel.getFromLanguage().contentEquals(
        getResources().getString(R.string.second_language_id)
    )) {
      speakObject = secondLanguageSpeech;

      utteranceId = secondUtteranceId;
      if (!secondLanguageReady) {
        return;
      }
    }
    if (speakObject == null) {
      return;
    }

    // A missing or unsupported locale shows a toast and launches the TTS data installer; the catch
    // covers devices that have no activity for that intent.
    result = speakObject.isLanguageAvailable(locale);

    if ((result == TextToSpeech.LANG_MISSING_DATA)
        || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {

      Toast.makeText(
          this,
          getResources().getString(R.string.language_not_supported),
          Toast.LENGTH_LONG
      ).show();

      try {
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(intent);
      } catch (Exception e) {
        // No activity available to install TTS data
      }
    } else {
      // The click handlers pass 1.0 for normal speed and 0.2 for slow.
      speakObject.setSpeechRate(speed);
      // With the volume off the user gets a toast instead of silence; autoSpeak skips the toast.
      if (AppUtils.isVolumeOff(this)) {
        Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
      } else {
        // QUEUE_FLUSH drops anything still queued or playing on that engine. The older
        // three-argument call passes null params, so no utterance id is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          speakObject.speak(wordModel.getInputText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        } else {
          speakObject.speak(wordModel.getInputText(), TextToSpeech.QUEUE_FLUSH, null);
        }
      }
    }
  }

  /**
   * Same engine choice and locale check as speakWithFeedback, but it stays silent when the volume
   * is off. On older versions it passes the utterance id through the params map. It is called from
   * showCurrentCard and from the first engine's onInit.
   */
  private void autoSpeak(float speed) {
    if (memoryCards.size() == 0) {
      return;
    }
    Word wordModel = memoryCards.get(currentIndex);
    Locale locale = new Locale(wordModel.getFromLanguage());
    int result = TextToSpeech.LANG_MISSING_DATA;

    TextToSpeech speakObject = null;
    String utteranceId = "";
    if (wordModel.getFromLanguage().contentEquals(getResources().getString(R.string.first_language_id))) {
      speakObject = firstLanguageSpeech;
      utteranceId = firstUtteranceId;
      if (!firstLanguageReady) {
        return;
      }
    } else if (wordModel.getFromLanguage().contentEquals(
        getResources().getString(R.string.second_language_id)
    )) {
      speakObject = secondLanguageSpeech;
      utteranceId = secondUtteranceId;

      if (!secondLanguageReady) {
        return;
      }
    }

    if (speakObject != null) {
      result = speakObject.isLanguageAvailable(locale);

      if ((result == TextToSpeech.LANG_MISSING_DATA)
          || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {

        Toast.makeText(
            this,
            getResources().getString(R.string.language_not_supported),
            Toast.LENGTH_LONG
        ).show();

        try {
          Intent intent = new Intent();
          intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
          startActivity(intent);
        } catch (Exception e) {
          // No activity available to install TTS data
        }
      } else {
        speakObject.setSpeechRate(speed);
        if (!AppUtils.isVolumeOff(this)) {

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            speakObject.speak(wordModel.getInputText(), TextToSpeech.QUEUE_FLUSH, null, utteranceId);
          } else {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

            speakObject.speak(wordModel.getInputText(), TextToSpeech.QUEUE_FLUSH, params);
          }
        }
      }
    }
  }

  /**
   * Layout inflation and view lookups come before every listener and before initTextToSpeech,
   * whose callbacks touch the speak icons. speechSettings is created before the engines because
   * the first engine's onInit reads it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_memory_card);

    initAdSdk();

    // The help sheet is built once here and reused on every help tap.
    helpDialog = new BottomSheetDialog(this, R.style.SheetDialog);
    helpDialog.setContentView(R.layout.memory_card_help_dialog);
    okButton = helpDialog.findViewById(R.id.btn_ok);
    wordText = findViewById(R.id.word);
    definitionText = findViewById(R.id.definition);
    outAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.out_animation);
    inAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.in_animation);
    cardFront = findViewById(R.id.card_front);
    cardBack = findViewById(R.id.card_back);
    currentItemText = findViewById(R.id.tv_current_item);
    itemSeekBar = findViewById(R.id.sb_current_item);
    cardLayout = findViewById(R.id.fl_card);
    speakSlowIcon = findViewById(R.id.iv_speak_slow);
    speakNormalIcon = findViewById(R.id.iv_speak_normal);
    closeIcon = findViewById(R.id.iv_close);
    knownCountText = findViewById(R.id.tv_known_word);
    notKnownCountText = findViewById(R.id.tv_not_known_word);
    helpIcon = findViewById(R.id.iv_help);
    shuffleIcon = findViewById(R.id.iv_shuffle);
    imageFlashcardIcon = findViewById(R.id.iv_image_flashcard);
    speechSettings = new SlideshowSettings(this);


    Intent intent = getIntent();
    // A missing LESSON_ID extra gives lesson 0.
    lessonId = intent.getIntExtra("LESSON_ID", 0);
    memoryCardRepository = new DatabaseHelper(this);
    currentIndex = 0;
    // On recreation the cards come from the bundle rather than the database, so the order after a
    // shuffle and the counts are kept.
    if (savedInstanceState != null) {
      // Restore the previous state of the activity
      currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
      memoryCards = savedInstanceState.getParcelableArrayList("MEMORY_CARD_DATAS");
      knownCount = savedInstanceState.getInt("KNOWN_WORD_COUNT");
      notKnownCount = savedInstanceState.getInt("NOT_KNOWN_WORD_COUNT");

      knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
      notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), notKnownCount));
    } else {

      // A fresh start loads the lesson's cards with an empty search text.
      memoryCards = memoryCardRepository.searchMemorizedWords("", lessonId, 0);
    }
    // If a WORD extra was passed, the first card with matching text becomes current. A null extra,
    // or a restored state, keeps the restored or zero index.
    String word = getIntent().getStringExtra("WORD");
    for (int index = 0; index < memoryCards.size(); index++) {
      if (word != null && savedInstanceState == null && memoryCards.get(index).getInputText().contentEquals(word)) {
        currentIndex = index;
        break;
      }
    }
    setCardCameraDistance();

    // Starting the pair once puts the faces in the state isFlipped describes. At creation
    // isFlipped is still false, so the front face ends up shown.
    if (isFlipped) {
      outAnimator.setTarget(cardFront);
      inAnimator.setTarget(cardBack);
    } else {
      outAnimator.setTarget(cardBack);
      inAnimator.setTarget(cardFront);
    }
    outAnimator.start();
    inAnimator.start();

    // Progress is one-based and the maximum equals the card count, so the last card puts the thumb
    // at the end.
    itemSeekBar.setProgress(
        currentIndex + 1
    );
    itemSeekBar.setMax(memoryCards.size());

    // With no cards, the counter keeps whatever text the layout gave it.
    if (memoryCards.size() > 0) {
      currentItemText.setText(String.format("%d/%d", currentIndex + 1, memoryCards.size()));
    }

    // A tap on either text flips the card the same way, so the word and the definition each work
    // as a flip target.
    wordText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isFlipped) {
          outAnimator.setTarget(cardFront);
          inAnimator.setTarget(cardBack);
          outAnimator.start();
          inAnimator.start();

          isFlipped = true;
        } else {
          outAnimator.setTarget(cardBack);
          inAnimator.setTarget(cardFront);

          outAnimator.start();
          inAnimator.start();
          isFlipped = false;
        }
      }
    });

    definitionText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!isFlipped) {
          outAnimator.setTarget(cardFront);
          inAnimator.setTarget(cardBack);
          outAnimator.start();
          inAnimator.start();

          isFlipped = true;
        } else {
          outAnimator.setTarget(cardBack);
          inAnimator.setTarget(cardFront);

          outAnimator.start();
          inAnimator.start();
          isFlipped = false;
        }
      }
    });

    // Swipes on the card area grade the current card.
    cardLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
      @Override
      public void onSwipeRight() {
        super.onSwipeRight();
        // The card is saved as memorized before moveToNextCard changes currentIndex, so the card
        // being graded is the one updated.
        if (currentIndex < memoryCards.size() - 1) {
          memoryCardRepository.updateMemorized(memoryCards.get(currentIndex), 1);
          moveToNextCard();

          knownCount++;
          knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
        } else {
          // With no card left to learn there is nothing to mark, and the round just ends.
          if (memoryCards.size() > 0) {
            memoryCardRepository.updateMemorized(memoryCards.get(currentIndex), 1);
            knownCount++;
          }
          knownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_known), knownCount));
          showFinishDialog();
        }
      }

      @Override
      public void onSwipeLeft() {
        super.onSwipeLeft();
        // A left swipe changes only the counter and never writes to the database.
        if (currentIndex < memoryCards.size() - 1) {
          moveToNextCard();

          notKnownCount++;

          notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), notKnownCount));
        } else {
          // The last card is counted before the dialog opens, so the dialog can show the final
          // tally.
          notKnownCount++;
          notKnownCountText.setText(String.format(getString(R.string.learning_memory_card_mark_keep_learning), notKnownCount));
          showFinishDialog();
        }
      }
    });

    // Normal-speed playback at rate 1.0.
    speakNormalIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        speakWithFeedback(1.0F);
        AppUtils.animateClick(getApplicationContext(), speakNormalIcon);
      }
    });


    // Slow playback at rate 0.2.
    speakSlowIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        speakWithFeedback(0.2F);
        AppUtils.animateClick(getApplicationContext(), speakSlowIcon);
      }
    });

    // The close icon behaves like the back key.
    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    // Expands the sheet fully so the whole help text is visible at once.
    helpIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppUtils.animateClick(getApplicationContext(), helpIcon);
        if (helpDialog != null) {
          helpDialog.show();
          helpDialog.getBehavior().setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        }
      }
    });

    // Opens the image flashcards for the same lesson. The WORD passed on is the extra this
    // activity received, which may be null, not the current card's text.
    imageFlashcardIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MemoryCardActivity.this, ImageFlashCardActivity.class);
        intent.putExtra("LESSON_ID", lessonId);
        intent.putExtra("WORD", word);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (helpDialog != null && helpDialog.isShowing()) {

          helpDialog.dismiss();
        }
      }
    });

    // Shuffling restarts the round, so the counts from before the shuffle are discarded.
    shuffleIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shuffleCards();
        AppUtils.animateClick(getApplicationContext(), shuffleIcon);
      }
    });

    // Requests the banner ad; all of the listener callbacks are empty.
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

    // The engines are created only after all views exist, because their callbacks touch the speak
    // icons.
    initTextToSpeech();

    // Shows the card chosen above, whether restored, matched to WORD or the first.
    showCurrentCard();
  }

  /**
   * Stops and then shuts down both engines and dismisses the help sheet so neither outlives the
   * activity.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (helpDialog != null && helpDialog.isShowing()) {
      helpDialog.dismiss();
    }

    // Stop and release both TTS engines
    if (firstLanguageSpeech != null) {
      if (firstLanguageSpeech.isSpeaking()) {
        firstLanguageSpeech.stop();
      }

      firstLanguageSpeech.shutdown();
    }

    if (secondLanguageSpeech != null) {
      if (secondLanguageSpeech.isSpeaking()) {
        secondLanguageSpeech.stop();
      }
      secondLanguageSpeech.shutdown();
    }
  }

  /**
   * Runs after onCreate and assigns the same saved values onCreate already read; it does not
   * refresh any views.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Always call the superclass so it can restore the view hierarchy
    super.onRestoreInstanceState(savedInstanceState);

    currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
    memoryCards = savedInstanceState.getParcelableArrayList("MEMORY_CARD_DATAS");
    knownCount = savedInstanceState.getInt("KNOWN_WORD_COUNT");
    notKnownCount = savedInstanceState.getInt("NOT_KNOWN_WORD_COUNT");
  }

  /**
   * Word must be Parcelable for the list to go into the bundle. isFlipped is not saved.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Always call the superclass so it can save the view hierarchy state
    super.onSaveInstanceState(savedInstanceState);

    // Save the current cards, position and counts
    savedInstanceState.putInt("CURRENT_INDEX", currentIndex);
    savedInstanceState.putParcelableArrayList("MEMORY_CARD_DATAS", memoryCards);
    savedInstanceState.putInt("KNOWN_WORD_COUNT", knownCount);
    savedInstanceState.putInt("NOT_KNOWN_WORD_COUNT", notKnownCount);
  }

  /**
   * Silences any speech when the activity is no longer visible, but keeps both engines alive for
   * when the user returns.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (firstLanguageSpeech != null && firstLanguageSpeech.isSpeaking()) {
      firstLanguageSpeech.stop();
    }

    if (secondLanguageSpeech != null && secondLanguageSpeech.isSpeaking()) {
      secondLanguageSpeech.stop();
    }
  }
}
