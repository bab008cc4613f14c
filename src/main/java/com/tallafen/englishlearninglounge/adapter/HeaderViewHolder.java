/*
 * Holds the title text view of a header row in a RecyclerView, looked up once when the holder is
 * created.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder {
	
	public TextView title;

	public HeaderViewHolder(View itemView) {
		super(itemView);
		title = (TextView) itemView.findViewById(R.id.tv_header_title);
	}

}
