/*
 * Builds one pager page per reordering question. Each page compares the answer stored in shared
 * preferences with the question's text and shows either a right layout, or a wrong layout with the
 * given answer, the correct text and an optional review note. The key object of each page is its
 * own inflated view: instantiateItem adds and returns it, isViewFromObject matches it and
 * destroyItem removes it. Pages are rebuilt from the preferences every time they are instantiated,
 * and no pager state is saved or restored.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.ReorderingQuestion;

import java.util.ArrayList;

public class ReviewPagerAdapter4 extends PagerAdapter {
    private ArrayList<ReorderingQuestion> questions;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Reads the same preferences file UnitAdapter uses; answers sit under keys made of
     * Question_no_ plus the question number.
     */
    private SharedPreferences prefs;

    public ReviewPagerAdapter4(Context context, ArrayList<ReorderingQuestion> questions) {
        this.context = context;
        this.questions = questions;
        prefs = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be cast back and removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be recreated when
        // notifyDataSetChanged is called
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.single_item_review, container, false);
        assert view != null;

        LinearLayout right = (LinearLayout) view.findViewById(R.id.layout_right);
        LinearLayout wrong = (LinearLayout) view.findViewById(R.id.layout_wrong);

        TextView questionNumberView = (TextView) view.findViewById(R.id.tv_question_number);
        // Positions are zero-based, so the page at position 0 is labelled Question 1.
        questionNumberView.setText("Question " + String.valueOf(position + 1));

        ReorderingQuestion question = questions.get(position);

        prefs.contains("Question_no_" + question.number);

        // A question with no stored answer reads as an empty string. It lands in the wrong branch
        // unless question.question is empty too.
        String givenAnswer = prefs.getString("Question_no_" + question.number, "");

        // The match is exact and case-sensitive. question.question must be non-null.
        if (question.question.equals(givenAnswer)) {
            right.setVisibility(View.VISIBLE);

            TextView questionTextView = (TextView) view.findViewById(R.id.tv_question_text_right);
            TextView answerTextView = (TextView) view.findViewById(R.id.tv_given_right_answer);
            ImageView questionImage = (ImageView) view.findViewById(R.id.iv_question_image_right);

            // The question's image and text are hidden in both branches, so only the answers and
            // the review are shown.
            questionImage.setVisibility(View.GONE);
            questionTextView.setVisibility(View.GONE);

            // Replaces the answer view's layout params from XML with wrap-content sizing and no
            // margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            answerTextView.setLayoutParams(params);
            answerTextView.setTypeface(Typeface.DEFAULT);
            answerTextView.setText(givenAnswer);

        } else {
            wrong.setVisibility(View.VISIBLE);

            TextView questionTextView = (TextView) view.findViewById(R.id.tv_question_text_wrong);
            TextView givenAnswerTextView = (TextView) view.findViewById(R.id.tv_given_wrong_answer);
            TextView rightAnswerTextView = (TextView) view.findViewById(R.id.tv_right_answer);
            ImageView questionImage = (ImageView) view.findViewById(R.id.iv_question_image_wrong);
            LinearLayout reviewLayout = (LinearLayout) view.findViewById(R.id.layout_review);

            questionImage.setVisibility(View.GONE);
            questionTextView.setVisibility(View.GONE);

            givenAnswerTextView.setText(givenAnswer);
            givenAnswerTextView.setTextColor(ContextCompat.getColor(context, R.color.black_3));
            givenAnswerTextView.setTypeface(Typeface.DEFAULT);

            rightAnswerTextView.setText(question.question);
            rightAnswerTextView.setTextColor(ContextCompat.getColor(context, R.color.black_3));
            rightAnswerTextView.setTypeface(Typeface.DEFAULT);

            // The review block shows only when a non-null, non-empty review exists; otherwise it
            // is hidden so no empty box is left.
            if (question.review != null && !question.review.equals("")) {
                reviewLayout.setVisibility(View.VISIBLE);
                TextView reviewTextView = (TextView) view.findViewById(R.id.tv_review);
                reviewTextView.setText(question.review);
            } else {
                reviewLayout.setVisibility(View.GONE);
            }

        }

        // The page is added to the container before returning, since destroyItem later removes
        // this same view.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because each page object is the view itself.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no pager state, so restoreState above has nothing to read.
        return null;
    }
}
