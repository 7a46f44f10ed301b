/*
 * Searches the web for images matching text handed in by the caller, shows up to sixteen of them
 * in fixed card slots, and returns the one the user taps as JPEG bytes. onCreate reads the intent
 * extras, binds the slot views and checks the network before starting SearchTask. SearchTask
 * fetches and parses the results page off the UI thread into its foundImages field. Its
 * onPostExecute then decodes each Base64 entry and has Glide load it into the matching slot. The
 * shared click listener turns the tapped slot's bitmap into a result intent and closes the
 * activity.
 */
package com.ixlatra.indonesianurdutranslator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.ixlatra.indonesianurdutranslator.util.AppUtils;
import com.ixlatra.indonesianurdutranslator.util.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Callers start this with the INPUT_TEXT and FROM_LANGUAGE extras and, on RESULT_OK, read the
 * chosen picture from the IMAGE_DATA extra.
 */
public class GoogleImageChooserActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String inputText;
    private String fromLanguage;
    private LinearLayout noInternetLayout;
    private ProgressBar searchProgress;

    private ScrollView imageListScroll;
    /**
     * Parallel arrays: cardViews[i] is the card around imageViews[i], and index i is also the
     * result position used in onPostExecute.
     */
    private CardView[] cardViews = new CardView[16];
    private ImageView[] imageViews = new ImageView[16];

    /**
     * Built once in onCreate before any SearchTask starts, then reused by every Glide load.
     */
    private RequestOptions requestOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_image_chooser);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.activity_google_image_chooser));

        // fromLanguage is later substituted into the search URL, and inputText is the query sent
        // on the first try and on every retry.
        inputText = getIntent().getStringExtra("INPUT_TEXT");
        fromLanguage = getIntent().getStringExtra("FROM_LANGUAGE");

        noInternetLayout = findViewById(R.id.ll_internet_not_available);
        imageListScroll = findViewById(R.id.sv_image_list);
        searchProgress = findViewById(R.id.pb_image_searching);

        cardViews[0] = findViewById(R.id.cv_image_1);
        cardViews[1] = findViewById(R.id.cv_image_2);
        cardViews[2] = findViewById(R.id.cv_image_3);
        cardViews[3] = findViewById(R.id.cv_image_4);
        cardViews[4] = findViewById(R.id.cv_image_5);
        cardViews[5] = findViewById(R.id.cv_image_6);
        cardViews[6] = findViewById(R.id.cv_image_7);
        cardViews[7] = findViewById(R.id.cv_image_8);
        cardViews[8] = findViewById(R.id.cv_image_9);
        cardViews[9] = findViewById(R.id.cv_image_10);
        cardViews[10] = findViewById(R.id.cv_image_11);
        cardViews[11] = findViewById(R.id.cv_image_12);
        cardViews[12] = findViewById(R.id.cv_image_13);
        cardViews[13] = findViewById(R.id.cv_image_14);
        cardViews[14] = findViewById(R.id.cv_image_15);
        cardViews[15] = findViewById(R.id.cv_image_16);

        imageViews[0] = findViewById(R.id.iv_google_image_1);
        imageViews[1] = findViewById(R.id.iv_google_image_2);
        imageViews[2] = findViewById(R.id.iv_google_image_3);
        imageViews[3] = findViewById(R.id.iv_google_image_4);
        imageViews[4] = findViewById(R.id.iv_google_image_5);
        imageViews[5] = findViewById(R.id.iv_google_image_6);
        imageViews[6] = findViewById(R.id.iv_google_image_7);
        imageViews[7] = findViewById(R.id.iv_google_image_8);
        imageViews[8] = findViewById(R.id.iv_google_image_9);
        imageViews[9] = findViewById(R.id.iv_google_image_10);
        imageViews[10] = findViewById(R.id.iv_google_image_11);
        imageViews[11] = findViewById(R.id.iv_google_image_12);
        imageViews[12] = findViewById(R.id.iv_google_image_13);
        imageViews[13] = findViewById(R.id.iv_google_image_14);
        imageViews[14] = findViewById(R.id.iv_google_image_15);
        imageViews[15] = findViewById(R.id.iv_google_image_16);

        // All sixteen images share one listener, which tells them apart by the view it receives.
        for(int i = 0; i< 16; i++){
            imageViews[i].setOnClickListener(imageClickListener);
        }

        // The same icon serves as placeholder and error image, so a slot shows it while its bytes
        // decode and keeps it if the load fails.
        requestOptions = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.icn_imageunavailable)
                .error(R.drawable.icn_imageunavailable);

        // The network check decides between starting the search and showing the no-internet panel,
        // which also serves as the retry button.
        if(AppUtils.isNetworkAvailable(this)){
            noInternetLayout.setVisibility(View.GONE);
            searchProgress.setVisibility(View.VISIBLE);
            new SearchTask().execute(inputText);
        }else{
            noInternetLayout.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);
        }

        // Tapping the panel repeats the same check and starts a fresh SearchTask with the same
        // inputText.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(GoogleImageChooserActivity.this)){
                    noInternetLayout.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.VISIBLE);
                    new SearchTask().execute(inputText);
                }else{
                    noInternetLayout.setVisibility(View.VISIBLE);
                    searchProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The query goes in as the task argument, and the results come back through the foundImages
     * field rather than the Void result. doInBackground writes the field and onPostExecute reads
     * it on the UI thread afterwards.
     */
    private class SearchTask extends AsyncTask<String, String, Void> {

        ArrayList<String> foundImages = null;

        @Override
        protected Void doInBackground(String... strings) {
            // Only the first argument is used.
            String q = strings[0];
            try {
                // The language code replaces the {1} marker in the URL, and the query is
                // URL-encoded as UTF-8. For example, "kucing hitam" is sent as "kucing+hitam".
                foundImages = HttpHelper.parseImages(HttpHelper.fetchPage("https://www.google.com/search?tbm=isch&source=lnms&tbm=isch&sa=X&lr=lang_{1}&q=".replace("{1}", fromLanguage) + URLEncoder.encode(q, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // This runs on every execute, including retries from the no-internet panel.
            searchProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty result list is handled like a lost connection: the list is hidden and the
            // panel is shown so the user can tap to retry.
            if(foundImages.size() == 0){
                searchProgress.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                imageListScroll.setVisibility(View.GONE);
            }else{
                try{
                    imageListScroll.setVisibility(View.VISIBLE);
                    searchProgress.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.GONE);

                    // Each result is a Base64-encoded image
                    for (int i = 0; i < foundImages.size(); i++){
                        // Each string is turned back into raw image bytes, and Glide decodes those
                        // bytes from memory.
                        byte[] imageData = Base64.decode(foundImages.get(i), Base64.DEFAULT);
                        cardViews[i].setVisibility(View.VISIBLE);
                        imageViews[i].setVisibility(View.VISIBLE);

                        // A new request is built per slot with the shared options, so each image
                        // is scaled with fitCenter and uses the same placeholder.
                        RequestBuilder<Drawable> objectRequestBuilder = Glide.with(GoogleImageChooserActivity.this).load(imageData).apply(requestOptions);
                        objectRequestBuilder.listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                e.printStackTrace();
                                // Returning false lets Glide go on to show the error drawable
                                // after the trace is printed.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide place the loaded drawable into the
                                // target view itself.
                                return false;
                            }
                        });

                        objectRequestBuilder.into(imageViews[i]);
                    }
                }catch (Exception e){}
            }
        }
    }

    // Returns the tapped image to the caller as JPEG bytes
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.animateClick(GoogleImageChooserActivity.this, view);

            // The cast needs the tapped view to hold a BitmapDrawable, meaning the image that
            // Glide loaded into it.
            Bitmap bitmap=((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, so the returned bytes are as close to the
            // displayed bitmap as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
            byte[] imgByte = stream.toByteArray();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("IMAGE_DATA", imgByte);
            // The result must be set before finish(), or the caller would not receive the image
            // bytes.
            GoogleImageChooserActivity.this.setResult(Activity.RESULT_OK, returnIntent);

            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back, leaving without setting any result.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
