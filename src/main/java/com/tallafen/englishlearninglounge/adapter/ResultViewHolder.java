/*
 * Holds the four text views of a result row (lesson type, score, time stamp and grade), looked up
 * once when the holder is created so an adapter can fill them on bind.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;

final class ResultViewHolder extends RecyclerView.ViewHolder {
	
	public TextView lessonType;
	public TextView score;
	public TextView timeStamp;
	public TextView grade;
	
	public ResultViewHolder(View itemView) {
		super(itemView);
		lessonType = (TextView) itemView.findViewById(R.id.tv_lesson_type);
		score = (TextView) itemView.findViewById(R.id.tv_score);
		timeStamp = (TextView) itemView.findViewById(R.id.tv_time_stamp);
		grade = (TextView) itemView.findViewById(R.id.tv_grade);
	}

}
