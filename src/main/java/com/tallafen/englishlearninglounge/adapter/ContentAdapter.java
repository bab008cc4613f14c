/*
 * Shows a mixed list of grammar explanations and tests in a RecyclerView, picking each row's
 * layout from the runtime class of its item. getItemViewType sets the type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder casts both the holder and the item
 * back by that same type, so the item at a position must keep its class between those calls.
 * ContentClickListener is attached to the RecyclerView separately and reports tapped adapter
 * positions through OnContentClickListener.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.GrammarExplanation;
import com.tallafen.englishlearninglounge.utils.TestItem;

import java.util.ArrayList;

public final class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both type ids are compile-time constants, which lets them act as case labels in the switches
     * below; they are the only values the switches handle.
     */
    private final int TYPE_GRAMMAR = 0;
    private final int TYPE_TEST = 1;

    private LayoutInflater inflater;
    /**
     * Holds GrammarExplanation and TestItem objects; the caller's list is kept by reference, not
     * copied.
     */
    private ArrayList<Object> items;
    private Context context;

    public ContentAdapter(Context context, ArrayList<Object> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case TYPE_GRAMMAR:
                // Inflating with attachToRoot false lets the RecyclerView add the row itself while
                // the parent's layout params still apply.
                view = inflater.inflate(R.layout.single_item_grammar_explanation_list, parent, false);
                holder = new GrammarViewHolder(view);
                break;
            case TYPE_TEST:
                view = inflater.inflate(R.layout.single_item_test_list, parent, false);
                holder = new TestViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_GRAMMAR:
                GrammarViewHolder grammarViewHolder = (GrammarViewHolder) holder;
                // The cast relies on getItemViewType having returned TYPE_GRAMMAR for this same
                // position.
                GrammarExplanation explanation = (GrammarExplanation) items.get(position);

                grammarViewHolder.title.setText(explanation.title);

                break;
            case TYPE_TEST:
                TestViewHolder testViewHolder = (TestViewHolder) holder;
                TestItem test = (TestItem) items.get(position);

                // Replace any unicode characters that cannot be displayed normally.
                String title = test.title.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "-");
                // Collapses the dashes left by runs of replaced characters, matching pairs left to
                // right: two replaced characters in a row give a--b and then a-b, while three give
                // a---b and then a--b. A double dash already in the title is shortened as well.
                title = title.replaceAll("--", "-");
                testViewHolder.titleView.setText(title);

                testViewHolder.typeView.setText(test.exerciseType);
                testViewHolder.questionTypeView.setText(test.type);

                break;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Matching is by runtime class, so subclasses of either type get the same layout.
        if (items.get(position) instanceof GrammarExplanation) {
            return TYPE_GRAMMAR;
        } else if (items.get(position) instanceof TestItem) {
            return TYPE_TEST;
        } else {
            return RecyclerView.INVALID_TYPE;
        }

    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    static final class GrammarViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public GrammarViewHolder(View itemView) {
            super(itemView);

            // The title view is looked up once, when the holder is built, so binding only sets
            // text.
            title = (TextView) itemView.findViewById(R.id.tv_grammar_explanation_title);
        }
    }

    static final class TestViewHolder extends RecyclerView.ViewHolder {
        public TextView typeView;
        public TextView titleView;
        public TextView questionTypeView;

        public TestViewHolder(View itemView) {
            super(itemView);

            typeView = (TextView) itemView.findViewById(R.id.tv_test_type);
            titleView = (TextView) itemView.findViewById(R.id.tv_test_title);
            questionTypeView = (TextView) itemView.findViewById(R.id.tv_question_type);
        }
    }

    /**
     * Turns a tap on a row into onItemClick. onInterceptTouchEvent returns false in every case.
     */
    public final static class ContentClickListener implements RecyclerView.OnItemTouchListener {

        private OnContentClickListener listener;
        private GestureDetector gestureDetector;

        public ContentClickListener(Context context, final RecyclerView rv, final OnContentClickListener listener) {
            this.listener = listener;

            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true on
            // the up event of a tap, which is the signal onInterceptTouchEvent acts on.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    View child = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (child != null && listener != null) {
                        rv.getChildAdapterPosition(child);
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // The row under the touch point is found for every event, but the click fires only on
            // the event the detector reports as a tap.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION for a row whose
                // position is not yet known, and that value is passed on unchanged.
                listener.onItemClick(rv.getChildAdapterPosition(child));
            }
            // Returning false leaves the touch stream to the RecyclerView and its rows, so
            // scrolling and child views keep working and onTouchEvent below is never called for
            // this listener.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public interface OnContentClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void onItemClick(int position);
    }
}
