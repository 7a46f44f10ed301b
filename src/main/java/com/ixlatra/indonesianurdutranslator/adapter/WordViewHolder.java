/*
 * Looks up the foreground layout once, when built around the row's WordItemView, and exposes it as
 * a public field for the code that moves it.
 */
package com.ixlatra.indonesianurdutranslator.adapter;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.indonesianurdutranslator.R;
import com.ixlatra.indonesianurdutranslator.view.WordItemView;

/**
 * Holder of one word row; SwipeCallback moves its foregroundLayout, not the whole row.
 */
public class WordViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout foregroundLayout;

    public WordViewHolder(WordItemView itemView) {
        super(itemView);
        foregroundLayout = itemView.findViewById(R.id.ll_foreground);
    }
}
