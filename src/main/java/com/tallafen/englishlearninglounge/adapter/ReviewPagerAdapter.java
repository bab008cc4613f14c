/*
 * Builds one review page per quiz question for a ViewPager by comparing the answer stored in
 * shared preferences under "Question_no_" plus the question number with the question's expected
 * answer, ignoring case. A match shows the right-answer layout with the given word coloured green.
 * A mismatch shows the wrong-answer layout with the given word in red, the full question with the
 * expected answer in green, and an optional review note. A question whose imageFile is "NULL" is
 * shown as text; any other is shown as a bitmap read from the main expansion zip under "Images/".
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.EditingQuestion;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReviewPagerAdapter extends PagerAdapter {
    /**
     * The caller's list itself is kept, so getCount and instantiateItem always read its current
     * contents.
     */
    private ArrayList<EditingQuestion> questions;
    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences prefs;

    public ReviewPagerAdapter(Context context, ArrayList<EditingQuestion> questions) {
        this.context = context;
        this.questions = questions;
        // Stored answers are read from this preferences file by the key "Question_no_" plus the
        // question number.
        prefs = context.getSharedPreferences("learning_app",
                Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as gone after
        // notifyDataSetChanged and rebuild it, so changed answers or questions are redrawn.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity of view and
        // key is enough here.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added to the container.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = inflater.inflate(R.layout.single_item_review, container,
                false);
        assert pageView != null;

        LinearLayout layout_right = (LinearLayout) pageView
                .findViewById(R.id.layout_right);
        LinearLayout layout_wrong = (LinearLayout) pageView
                .findViewById(R.id.layout_wrong);

        TextView tv_question_number = (TextView) pageView
                .findViewById(R.id.tv_question_number);
        // Positions start at 0, so position 0 is labelled "Question 1".
        tv_question_number.setText("Question " + String.valueOf(position + 1));

        EditingQuestion q = questions.get(position);
        if (prefs.contains("Question_no_" + q.number)) {

        }
        // A missing key yields "", so such a question counts as right only when its expected
        // answer is also empty.
        String given_answer = prefs.getString("Question_no_" + q.number, "");
        // The comparison ignores case, so a stored "Went" matches an expected "went".
        if (q.answer.equalsIgnoreCase(given_answer)) {
            layout_right.setVisibility(View.VISIBLE);
            TextView tv_question_text_right = (TextView) pageView
                    .findViewById(R.id.tv_question_text_right);
            TextView tv_given_right_answer = (TextView) pageView
                    .findViewById(R.id.tv_given_right_answer);
            ImageView iv_question_image_right = (ImageView) pageView
                    .findViewById(R.id.iv_question_image_right);
            if (q.imageFile.equals("NULL")) {
                iv_question_image_right.setVisibility(View.GONE);
                tv_question_text_right.setTextColor(ContextCompat.getColor(
                        context, R.color.black_3));
                String question = q.question;
                // Highlight the last whole-word occurrence of the answer
                Pattern p = Pattern.compile("\\b" + Pattern.quote(given_answer) + "\\b");
                Matcher m = p.matcher(question);
                int from = 0;
                while (m.find())
                    from = m.start();
                SpannableStringBuilder str = new SpannableStringBuilder(question);
                str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                        context, R.color.green_9)), from, from
                        + given_answer.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_question_text_right.setText(str);
            } else {
                tv_question_text_right.setVisibility(View.GONE);
                // The path inside the expansion zip is "Images/" followed by the question's file
                // name; a failed load leaves the image view without a bitmap.
                iv_question_image_right.setImageBitmap(loadImage("Images/" + q.imageFile));

            }
            // A correct answer is already highlighted in the question, so the separate
            // given-answer text is hidden.
            tv_given_right_answer.setVisibility(View.GONE);
        } else {
            layout_wrong.setVisibility(View.VISIBLE);
            TextView tv_question_text_wrong = (TextView) pageView
                    .findViewById(R.id.tv_question_text_wrong);
            TextView tv_given_wrong_answer = (TextView) pageView
                    .findViewById(R.id.tv_given_wrong_answer);
            TextView tv_right_answer = (TextView) pageView
                    .findViewById(R.id.tv_right_answer);
            ImageView iv_question_image_wrong = (ImageView) pageView
                    .findViewById(R.id.iv_question_image_wrong);
            LinearLayout layout_review = (LinearLayout) pageView
                    .findViewById(R.id.layout_review);

            if (q.imageFile.equals("NULL")) {
                iv_question_image_wrong.setVisibility(View.GONE);
                tv_question_text_wrong.setTextColor(ContextCompat.getColor(
                        context, R.color.black_3));
                String question = q.question;
                // If nothing was stored, the quoted pattern is empty and matches only at word
                // boundaries, so the red span has zero length. So has it when the answer is no
                // whole word of the question.
                Pattern p = Pattern.compile("\\b" + Pattern.quote(given_answer) + "\\b");
                Matcher m = p.matcher(question);
                // Both ends come from the last match, so for "She goes home" with the answer
                // "goes" the red span is 4 to 8.
                int from = 0;
                int to = 0;
                while (m.find()) {
                    from = m.start();
                    to = m.end();
                }
                SpannableStringBuilder str = new SpannableStringBuilder(question);
                str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(
                        context, R.color.red_2)), from,
                        to,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_question_text_wrong.setText(str);
            } else {
                tv_question_text_wrong.setVisibility(View.GONE);
                iv_question_image_wrong.setImageBitmap(loadImage("Images/" + q.imageFile));
            }
            // The wrong-answer page shows the given answer only through the red span in the
            // question.
            tv_given_wrong_answer.setVisibility(View.GONE);
            tv_right_answer.setTextColor(ContextCompat.getColor(context,
                    R.color.black_3));
            // Forces the default typeface on the expected-answer text, whatever the layout sets.
            tv_right_answer.setTypeface(Typeface.DEFAULT);
            String question = q.question;
            String right_answer = q.answer;

            // The expected answer is highlighted in the whole question, at its last whole-word
            // match, or from index 0 when it never matches.
            Pattern p = Pattern.compile("\\b" + Pattern.quote(right_answer) + "\\b");
            Matcher m = p.matcher(question);
            int from = 0;
            while (m.find())
                from = m.start();
            SpannableStringBuilder str = new SpannableStringBuilder(question);

            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,
                    R.color.green_9)), from, from + right_answer.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tv_right_answer.setText(str);
            // The review note is shown only when it is neither null nor empty.
            if (q.review == null
                    || q.review.equals("")) {
                layout_review.setVisibility(View.GONE);
            } else {
                layout_review.setVisibility(View.VISIBLE);
                TextView tv_review = (TextView) pageView
                        .findViewById(R.id.tv_review);
                tv_review.setText(q.review);
            }
        }

        // The page must be in the container before it is returned for the pager to show it.
        container.addView(pageView);
        return pageView;
    }

    // Reads an image from the expansion file; returns null on failure
    private Bitmap loadImage(String path) {
        Bitmap bitmap = null;
        InputStream fileStream = null;
        try {
            // Opens the main expansion zip at AppConfig.mainExpansionVersion with patch version 0,
            // then reads the entry at path.
            fileStream = APKExpansionSupport.getAPKExpansionZipFile(context, AppConfig.mainExpansionVersion, 0).getInputStream(path);
            // Any exception while opening or decoding is swallowed, so the method returns null and
            // the page shows no image.
            bitmap = BitmapFactory.decodeStream(fileStream);
        } catch (Exception e) {

        } finally {
            // The stream is closed whether decoding succeeded or not, and a failure to close is
            // ignored.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (Exception e) {

                }
            }
        }
        return bitmap;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState does nothing, so pages are always rebuilt from the
        // question list.
        return null;
    }
}
