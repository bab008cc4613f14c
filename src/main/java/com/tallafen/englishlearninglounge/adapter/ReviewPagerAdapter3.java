/*
 * Builds one ViewPager review page per multiple-choice question by comparing question.answer with
 * the answer stored in the "learning_app" preferences under "Question_no_" plus the question
 * number. A match fills the right-answer layout with the question and the given answer. Any other
 * value, including no stored answer, fills the wrong-answer layout with the given answer when
 * there is one, the correct answer, and the review text when present. Pages are built from
 * preferences, and any notifyDataSetChanged rebuilds them all because getItemPosition returns
 * POSITION_NONE.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.MultipleChoiceQuestion;

import java.io.InputStream;
import java.util.ArrayList;

public class ReviewPagerAdapter3 extends PagerAdapter {

    private Context context;
    private ArrayList<MultipleChoiceQuestion> questions;
    private SharedPreferences preferences;
    private LayoutInflater inflater;

    public ReviewPagerAdapter3(Context context, ArrayList<MultipleChoiceQuestion> questions) {
        this.context = context;
        this.questions = questions;
        this.preferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Reads imageName from the main expansion file and decodes it. Any failure gives null, and the
     * stream is closed whenever it was opened.
     */
    private Bitmap loadImage(String imageName) {

        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {

            inputStream = APKExpansionSupport.getAPKExpansionZipFile(context, AppConfig.mainExpansionVersion, 0).getInputStream(imageName);
            bitmap = BitmapFactory.decodeStream(inputStream);

        } catch (Exception e) {

            // Image could not be read: return what was decoded so far (null)

        } finally {

            if (inputStream != null) {

                try { inputStream.close(); } catch (Exception e) {}

            }

        }

        return bitmap;

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all pages from the
        // current preferences.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        View itemView = inflater.inflate(R.layout.single_item_review, container, false);

        assert itemView != null;

        LinearLayout layoutRight = (LinearLayout) itemView.findViewById(R.id.layout_right);
        LinearLayout layoutWrong = (LinearLayout) itemView.findViewById(R.id.layout_wrong);

        TextView questionNumber = (TextView) itemView.findViewById(R.id.tv_question_number);

        // Numbered by pager position, so position 0 reads "Question 1" whatever question.number
        // is.
        questionNumber.setText("Question " + String.valueOf(position + 1));

        final MultipleChoiceQuestion question = questions.get(position);

        // answered tells a missing key apart from a stored value, which the default passed to
        // getString alone cannot.
        boolean answered = preferences.contains("Question_no_" + question.number);

        final String userAnswer = preferences.getString("Question_no_" + question.number, "");

        // Exact, case-sensitive match, so a stored "Went" against the answer "went" counts as
        // wrong. An unanswered question is compared through the default value and lands in the
        // wrong-answer layout unless the answer equals that default.
        if (question.answer.equals(userAnswer)) {

            layoutRight.setVisibility(View.VISIBLE);

            TextView questionText = (TextView) itemView.findViewById(R.id.tv_question_text_right);
            TextView userAnswerText = (TextView) itemView.findViewById(R.id.tv_given_right_answer);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_question_image_right);

            // With an image, the image replaces the question text instead of appearing beside it.
            if (question.imageFile.equals("NULL")) {

                imageView.setVisibility(View.GONE);
                questionText.setText(question.question);

            } else {

                questionText.setVisibility(View.GONE);
                imageView.setImageBitmap(loadImage("Images/" + question.imageFile));

            }

            userAnswerText.setText(userAnswer);

        } else {

            layoutWrong.setVisibility(View.VISIBLE);

            TextView questionText = (TextView) itemView.findViewById(R.id.tv_question_text_wrong);
            TextView userAnswerText = (TextView) itemView.findViewById(R.id.tv_given_wrong_answer);
            TextView rightAnswerText = (TextView) itemView.findViewById(R.id.tv_right_answer);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_question_image_wrong);
            LinearLayout layoutReview = (LinearLayout) itemView.findViewById(R.id.layout_review);

            if (question.imageFile.equals("NULL")) {

                imageView.setVisibility(View.GONE);
                questionText.setText(question.question);

            } else {

                questionText.setVisibility(View.GONE);
                imageView.setImageBitmap(loadImage("Images/" + question.imageFile));

            }

            // The given answer shows only when a non-empty value was stored; for an unanswered
            // question the row is hidden.
            if (!userAnswer.equals("") && answered) {

                userAnswerText.setText(userAnswer);

            } else {

                userAnswerText.setVisibility(View.GONE);

            }

            // The correct answer is always shown in this branch.
            rightAnswerText.setText(question.answer);

            // A null review and an empty review both hide the review block.
            if (question.review == null || question.review.equals("")) {

                layoutReview.setVisibility(View.GONE);

            } else {

                layoutReview.setVisibility(View.VISIBLE);

                TextView reviewText = (TextView) itemView.findViewById(R.id.tv_review);

                reviewText.setText(question.review);

            }

        }

        // Added to the pager and returned as the page key that isViewFromObject and destroyItem
        // receive.
        container.addView(itemView);

        return itemView;

    }

}
