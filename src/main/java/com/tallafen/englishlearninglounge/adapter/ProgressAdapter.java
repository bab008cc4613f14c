/*
 * Shows one RecyclerView row per LevelProgress, with the level name, its percent rounded to a
 * whole number as both text and progress bar value, and its grade. The list is held by reference,
 * so changes to it appear only after the caller notifies the adapter.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.LevelProgress;

import java.util.ArrayList;

public final class ProgressAdapter extends RecyclerView.Adapter {

    private ArrayList<LevelProgress> levels;
    private Context context;
    private LayoutInflater inflater;

    public ProgressAdapter(Context context, ArrayList<LevelProgress> levels) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.levels = levels;
    }

    /**
     * Looks up the four row views once per inflated row, so binding only sets values.
     */
    static final class ProgressViewHolder extends RecyclerView.ViewHolder {

        public TextView levelName;
        public TextView progressText;
        public TextView gradeText;
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {

            super(itemView);

            levelName = (TextView) itemView.findViewById(R.id.tv_level_name);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            gradeText = (TextView) itemView.findViewById(R.id.tv_grade);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

        }

    }

    @Override
    public final int getItemCount() {
        return levels.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = inflater.inflate(R.layout.single_item_progress, viewGroup, false);

        return new ProgressViewHolder(view);

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ProgressViewHolder viewHolder = (ProgressViewHolder) holder;

        final LevelProgress level = levels.get(position);

        viewHolder.levelName.setText(level.name);
        // Math.round rounds half up, so 66.5 becomes 67 and shows "67 %", while 66.4 shows "66 %".
        // The bar receives the same integer.
        viewHolder.progressText.setText(String.valueOf((int) Math.round(level.percent)) + " %");
        viewHolder.gradeText.setText(level.grade);
        viewHolder.progressBar.setProgress((int) Math.round(level.percent));

    }

}
