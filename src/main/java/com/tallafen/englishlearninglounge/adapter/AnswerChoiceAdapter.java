/*
 * Renders a list of answer choices as rows with a letter badge and the choice text. The row whose
 * text equals the answer saved under "Question_no_<questionNo>" in the shared preferences is
 * highlighted green. onBindViewHolder reads that saved value each time a row binds, so a row
 * changes colour only when it is bound again. The nested RecyclerItemClickListener is a separate
 * touch listener that a RecyclerView can attach; it turns single taps into OnItemClickListener
 * callbacks that carry the tapped child and its adapter position.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;

import java.util.ArrayList;

public final class AnswerChoiceAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private SharedPreferences prefs;
    /**
     * Number of the question whose stored answer decides which row is highlighted; it forms the
     * preference key.
     */
    private int questionNo;

    public AnswerChoiceAdapter(Context context, ArrayList<String> items, int questionNo) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.questionNo = questionNo;
        // The same preferences file that EditingPagerAdapter writes the chosen answer into.
        prefs = this.context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
    }

    /**
     * Paints an oval badge with a 2dp outline. setBackground exists only from API 16, so older
     * devices use setBackgroundDrawable. A new drawable is built on each call, so no two badges
     * share one mutable drawable.
     */
    private void setBackgroundStyle(View view, int fillColor, int strokeColor) {
        GradientDrawable bgShap = new GradientDrawable();
        bgShap.setShape(GradientDrawable.OVAL);
        bgShap.setColor(fillColor);
        bgShap.setStroke((int) context.getResources().getDimension(R.dimen.size_2dp), strokeColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(bgShap);
        } else {
            view.setBackgroundDrawable(bgShap);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnswerViewHolder(this.inflater.inflate(R.layout.single_item_answer_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnswerViewHolder h = (AnswerViewHolder) holder;
        // Serial letter: A, B, C, ...
        h.serialNumberView.setText("" + ((char) (position + 65)));
        h.titleView.setText(this.items.get(position));
        // The saved answer is matched by text, not by position, so if two items have equal text
        // both turn green. While no key is saved yet, every row stays grey.
        if (prefs.contains("Question_no_" + questionNo)) {
            if (prefs.getString("Question_no_" + questionNo, "").equals(items.get(position))) {
                setBackgroundStyle(h.serialNumberLayout,
                        ContextCompat.getColor(context, R.color.green_7),
                        ContextCompat.getColor(context, R.color.green_8));
                h.titleView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                h.serialNumberView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            } else {
                setBackgroundStyle(h.serialNumberLayout,
                        ContextCompat.getColor(context, R.color.grey_2),
                        ContextCompat.getColor(context, R.color.grey_2));
                h.titleView.setTextColor(ContextCompat.getColor(context, R.color.grey_6));
                h.serialNumberView.setTextColor(ContextCompat.getColor(context, R.color.grey_6));
            }
        } else {
            setBackgroundStyle(h.serialNumberLayout,
                    ContextCompat.getColor(context, R.color.grey_2),
                    ContextCompat.getColor(context, R.color.grey_2));
            h.titleView.setTextColor(ContextCompat.getColor(context, R.color.grey_6));
            h.serialNumberView.setTextColor(ContextCompat.getColor(context, R.color.grey_6));
        }
    }

    /**
     * Looks up the badge container and the two text views once per inflated row, so binding does
     * not search the layout again.
     */
    static final class AnswerViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout serialNumberLayout;
        public TextView serialNumberView;
        public TextView titleView;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            this.serialNumberLayout = (LinearLayout) itemView.findViewById(R.id.layout_serial_number);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.serialNumberView = (TextView) itemView.findViewById(R.id.tv_serial_number);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Both gesture callbacks are driven from onInterceptTouchEvent, which feeds the detector every
     * event that reaches the RecyclerView.
     */
    public static final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true makes the detector report the finger lift of a single tap, and
                // that return value is what lets onInterceptTouchEvent fire the click.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        recyclerView.getChildAdapterPosition(child);
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // A click fires only when the event lies over a child, a listener exists and the
            // detector recognised a tap. For a tap that is the up event, so one tap gives one
            // callback. getChildAdapterPosition may return RecyclerView.NO_POSITION (-1) while the
            // adapter has pending changes.
            if (!(child == null || listener == null || !gestureDetector.onTouchEvent(motionEvent))) {
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Never intercepting means the children and the RecyclerView itself still receive
            // every event, including scrolls.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
