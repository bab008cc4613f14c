/*
 * Supplies one titled section of a sectioned score list: a header row showing the section title,
 * and one row per lesson result with its type, rounded percentage, timestamp and letter grade.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.LessonItem;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

public final class ScoreSummaryAdapter extends StatelessSection {

    String header;
    ArrayList<LessonItem> scores;

    public ScoreSummaryAdapter(String header, ArrayList<LessonItem> scores) {
        // The library builds rows from these two layouts, the first for the header and the second
        // for each result.
        super(R.layout.single_item_statistics_header, R.layout.single_item_statistics);
        this.header = header;
        this.scores = scores;
    }

    @Override public final RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override public final RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ResultViewHolder(view);
    }

    @Override public final int getContentItemsTotal() {
        return scores.size();
    }

    @Override public final void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder) {
        ((HeaderViewHolder) viewholder).title.setText(header);
    }

    @Override public final void onBindItemViewHolder(RecyclerView.ViewHolder viewholder, int index) {
        ResultViewHolder holder = (ResultViewHolder) viewholder;
        LessonItem score = scores.get(index);
        holder.lessonType.setText(score.lessonType);

        // Math.round rounds halves up, so 39.5 becomes 40 and earns a D rather than an E; the
        // grade uses the same rounded value that is shown as the percentage.
        int scr = (int) Math.round(score.score);
        holder.score.setText(String.valueOf(scr) + " %");
        holder.timeStamp.setText(score.timestamp);

        // Grade bands on the rounded score: below 40 is E, 40 to 49 D, 50 to 59 C, 60 to 74 B and
        // 75 to 100 A.
        if (scr < 40) {
            holder.grade.setText("E");
        } else if (scr >= 40 && scr < 50) {
            holder.grade.setText("D");
        } else if (scr >= 50 && scr < 60) {
            holder.grade.setText("C");
        } else if (scr >= 60 && scr < 75) {
            holder.grade.setText("B");
        } else if (scr >= 75 && scr <= 100) {
            holder.grade.setText("A");
        }
    }
}
