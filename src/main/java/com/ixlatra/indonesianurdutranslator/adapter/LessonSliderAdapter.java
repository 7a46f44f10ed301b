/*
 * The owning screen creates the adapter with a Context and calls setItems with the lesson's words.
 * The slider then asks getCount and binds each page through onBindViewHolder. SliderHolder looks
 * up the three views once, when a page is inflated, so binding only sets their content. Pictures
 * are loaded by Glide from the word's image bytes.
 */
package com.ixlatra.indonesianurdutranslator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.ixlatra.indonesianurdutranslator.R;
import com.ixlatra.indonesianurdutranslator.data.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a lesson's slider, one per word: its picture, or the placeholder when it has none,
 * with its text and translation.
 */
public class LessonSliderAdapter extends SliderViewAdapter<LessonSliderAdapter.SliderHolder> {

    private Context context;
    /**
     * Starts empty, so getCount is 0 until setItems is called.
     */
    private List<Word> items = new ArrayList<>();

    public LessonSliderAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Word> items) {
        // The list is kept as given, not copied, and notifyDataSetChanged makes the slider rebuild
        // its pages.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SliderHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.lesson_slider_item, parent, false);
        return new SliderHolder(view);
    }

    @Override
    public void onBindViewHolder(SliderHolder viewHolder, int position) {
        Word word = items.get(position);
        viewHolder.wordText.setText(word.getInputText());
        viewHolder.translateText.setText(word.getTranslateText());
        // Both branches set the image, so a reused page never keeps the previous word's picture.
        if (word.getImage() != null) {
            Glide.with(context).load(word.getImage()).into(viewHolder.wordImage);
        } else {
            viewHolder.wordImage.setImageResource(R.drawable.icn_imageunavailable);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public static class SliderHolder extends SliderViewAdapter.ViewHolder {
        ImageView wordImage;
        TextView wordText, translateText;

        SliderHolder(View itemView) {
            super(itemView);
            wordImage = itemView.findViewById(R.id.iv_slider_image);
            wordText = itemView.findViewById(R.id.tv_slider_word);
            translateText = itemView.findViewById(R.id.tv_slider_translation);
        }
    }
}
