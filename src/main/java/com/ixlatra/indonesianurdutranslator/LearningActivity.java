/*
 * Runs a writing drill over one lesson's words. The words are loaded and shuffled, then shown one
 * at a time in a WordWriteView, which reports each answer back through onAnswer. onAnswer adds to
 * the shared correct and wrong counters, then either moves currentIndex to the next word or
 * switches to the finish panel with a score. restartLesson clears the counters, reshuffles and
 * starts again at the first word. A banner ad is requested once in onCreate.
 */
package com.ixlatra.indonesianurdutranslator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ixlatra.indonesianurdutranslator.data.DatabaseHelper;
import com.ixlatra.indonesianurdutranslator.data.Word;
import com.ixlatra.indonesianurdutranslator.view.OnAnswerListener;
import com.ixlatra.indonesianurdutranslator.view.WordWriteView;

import java.util.ArrayList;
import java.util.Collections;

public class LearningActivity extends AppCompatActivity implements OnAnswerListener {
    private LinearLayout contentLayout, finishLayout;
    private Button restartButton;
    private TextView progressLabel, resultText;
    private DatabaseHelper repository;
    private ArrayList<Word> words;
    private int currentIndex, lessonId;
    private ImageView closeIcon;
    private Toolbar toolbar;
    private int correctCount = 0, wrongCount = 0;
    private ScrollView contentScroll;
    private ProgressBar progressBar;
    private TextView progressPercentText;
    private AdView adView;

    /**
     * Computes the percentage of correct answers and truncates it toward zero; for example, 2
     * correct and 1 wrong gives 66.67, shown as "66 %". It is called only from showResult, which
     * runs after onAnswer has counted at least one answer, so the divisor is at least 1 on that
     * path.
     */
    private void updateProgress() {
        double percentage = correctCount * 100.0 / (correctCount + wrongCount);
        progressBar.setProgress((int) percentage);
        progressPercentText.setText(String.format("%d %%", (int) percentage));
    }

    private void showWord() {
        // Each word gets a fresh WordWriteView, so the previous one is removed to keep just one in
        // the layout.
        contentLayout.removeAllViews();
        WordWriteView wordWriteView = new WordWriteView(this, null, repository, true);
        // The listener is attached before the view is shown, so every answer on this word reaches
        // onAnswer.
        wordWriteView.answerListener = this;
        contentLayout.addView(wordWriteView);
        wordWriteView.setWord(words.get(currentIndex));
        // Progress is 1-based: with 10 words, index 0 reads as word 1 of 10.
        progressLabel.setText(String.format(getString(R.string.learning_write_progress), currentIndex + 1, words.size()));
    }

    private void showResult() {
        finishLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);
        progressLabel.setText(getString(R.string.learning_finish));
        // A tie counts as a good result: 3 correct and 3 wrong takes the else branch.
        if (correctCount < wrongCount) {
            resultText.setText(getString(R.string.learning_write_result_bad));
        } else {
            resultText.setText(getString(R.string.learning_write_result_good));
        }

        updateProgress();
    }

    private void loadAd() {
        // Starts initialization of the mobile ads SDK; the completion callback takes no action.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });
    }

    @Override
    public void onAnswer(boolean success) {
        if (success) {
            correctCount++;
        } else {
            wrongCount++;
        }


        // Moves on while a next word exists; with 5 words, an answer given at index 4 ends the
        // session instead.
        if (currentIndex < words.size() - 1) {
            currentIndex++;
            showWord();
        } else {
            showResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        loadAd();
        repository = new DatabaseHelper(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contentLayout = findViewById(R.id.ll_learning_content);
        finishLayout = findViewById(R.id.ll_finish_learning);
        restartButton = findViewById(R.id.btn_restart);
        progressLabel = findViewById(R.id.tv_progress);
        resultText = findViewById(R.id.tv_result);
        contentScroll = findViewById(R.id.sv_learning_content);

        progressBar = findViewById(R.id.progress_bar);
        progressPercentText = findViewById(R.id.text_view_progress);

        Intent intent = getIntent();
        // Falls back to lesson 1 when the caller passed no LESSON_ID.
        lessonId = intent.getIntExtra("LESSON_ID", 1);
        closeIcon = findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        words = repository.searchWordsByLesson("", lessonId, "ASC");
        // Shuffling discards the query's ascending order, so each session asks the words in a
        // random order.
        Collections.shuffle(words);
        currentIndex = 0;
        showWord();
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartLesson();
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
            }
        });


    }

    private void restartLesson() {
        // Undoes what showResult did: zeroes the counters, hides the finish panel and shows the
        // word area again. It then begins a newly shuffled pass from the first word.
        wrongCount = 0;
        correctCount = 0;
        finishLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.VISIBLE);

        currentIndex = 0;
        Collections.shuffle(words);
        showWord();
    }
}
