/*
 * Builds one ViewPager page per matching-column question and shows whether the learner's stored
 * answer equals the question's right text. instantiateItem reads each answer from the private
 * "learning_app" SharedPreferences under "Question_no_" plus the question's own number. It then
 * fills either the right-answer or the wrong-answer section of the single_item_review layout,
 * leaving the other hidden. Question images come from the main APK expansion zip through
 * loadImage, and each page view is its own pager key.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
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
import com.tallafen.englishlearninglounge.utils.ColumnQuestion;

import java.io.InputStream;
import java.util.ArrayList;

public class AnswerReviewPagerAdapter extends PagerAdapter {
	
	private Context context;
	private ArrayList<ColumnQuestion> questions;
	private SharedPreferences preferences;
	private LayoutInflater inflater;
	
	public AnswerReviewPagerAdapter(Context context,	ArrayList<ColumnQuestion> questions) {
		
		this.context = context;
		this.questions = questions;
		// Read again each time a page is built, so a page reflects the answers stored at that
		// moment.
		this.preferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key returned by instantiateItem is the page view itself, so the cast holds and
		// removing it detaches the page.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	/**
	 * Returning POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged,
	 * so instantiateItem runs again and re-reads the stored answers.
	 */
	@Override
	public int getItemPosition(Object object) {
		// force refreshing the view
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View singleReviewView = inflater.inflate(R.layout.single_item_review, container, false);
		assert singleReviewView != null;
		
		LinearLayout rightLayout = (LinearLayout) singleReviewView.findViewById(R.id.layout_right);
		LinearLayout wrongLayout = (LinearLayout) singleReviewView.findViewById(R.id.layout_wrong);
		
		TextView questionNumber = (TextView) singleReviewView.findViewById(R.id.tv_question_number);
		// Numbering follows the pager position, not the question's number: position 0 is labelled
		// "Question 1" even if its number field is 7.
		questionNumber.setText("Question " + String.valueOf((position + 1)));
		
		
		ColumnQuestion singleQuestion = questions.get(position);
		
		// answered tells "never answered" apart from a stored value.
		boolean answered = preferences.contains("Question_no_" + 
				String.valueOf(singleQuestion.number));
		
		String givenAnswer = preferences.getString("Question_no_" + 
				String.valueOf(singleQuestion.number), "");
		
		// Exact, case-sensitive match with no trimming: a right text of "Paris" against a stored
		// "paris" or "Paris " falls to the wrong-answer section.
		if(singleQuestion.rightText.equals(givenAnswer)) {
			rightLayout.setVisibility(View.VISIBLE);
			
			TextView questionTextRight = (TextView) singleReviewView.findViewById(R.id.tv_question_text_right);
			TextView givenAnswerTextRight = (TextView) singleReviewView.findViewById(R.id.tv_given_right_answer);
			ImageView questionImageRight = (ImageView) singleReviewView.findViewById(R.id.iv_question_image_right);
			
			// The literal string "NULL" in imageCode marks a text-only question; any other value
			// is loaded as "Images/" plus that code, and the question text is hidden.
			if(singleQuestion.imageCode.equals("NULL")) {
				questionImageRight.setVisibility(View.GONE);
				questionTextRight.setTextColor(ContextCompat.getColor(context, R.color.black_3));
				questionTextRight.setText(singleQuestion.leftText);
				
			} else {
				questionTextRight.setVisibility(View.GONE);
				questionImageRight.setImageBitmap(loadImage("Images/" + singleQuestion.imageCode));
			}
			
			givenAnswerTextRight.setText(givenAnswer);			
			
		} else {
			wrongLayout.setVisibility(View.VISIBLE);
			
			TextView questionTextWrong = (TextView) singleReviewView.findViewById(R.id.tv_question_text_wrong);
			TextView givenAnswerTextWrong = (TextView) singleReviewView.findViewById(R.id.tv_given_wrong_answer);
			TextView rightAnswerTextWrong = (TextView) singleReviewView.findViewById(R.id.tv_right_answer);
			ImageView questionImageWrong = (ImageView) singleReviewView.findViewById(R.id.iv_question_image_wrong);
			
			LinearLayout reviewLayout = (LinearLayout) singleReviewView.findViewById(R.id.layout_review);
			
			if(singleQuestion.imageCode.equals("NULL")) {
				questionImageWrong.setVisibility(View.GONE);
				questionTextWrong.setText(singleQuestion.leftText);
			} else {
				questionTextWrong.setVisibility(View.GONE);
				questionImageWrong.setImageBitmap(loadImage("Images/" + singleQuestion.imageCode));
			}
			
			// The learner's answer line appears only when a value is stored and is non-empty; an
			// unanswered question and a stored empty string both hide it.
			if(!(givenAnswer.equals("")) && answered) {
				givenAnswerTextWrong.setText(givenAnswer);
			} else {
				
				givenAnswerTextWrong.setVisibility(View.GONE);
				
			}
				
			rightAnswerTextWrong.setText(singleQuestion.rightText);
			
			if(singleQuestion.review == null || singleQuestion.review.equals("")) {
				reviewLayout.setVisibility(View.GONE);
			} else {
				reviewLayout.setVisibility(View.VISIBLE);
				TextView reviewText = (TextView) singleReviewView.findViewById(R.id.tv_review);
				reviewText.setText(singleQuestion.review);				
			}
							
		}
		
		// Per the PagerAdapter contract the page is attached here and its view returned as the
		// key.
		container.addView(singleReviewView);
		return singleReviewView;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No adapter state is saved or restored, so after recreation every page is rebuilt from the
	 * questions and preferences.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	private Bitmap loadImage(String path) {
		
		InputStream inputStream = null;
		Bitmap bitmap = null;
		
		try {
			// Reads from the main expansion zip at AppConfig.mainExpansionVersion with patch
			// version 0; any failure yields null, and setImageBitmap then shows no image.
			inputStream = APKExpansionSupport.getAPKExpansionZipFile(context, AppConfig.mainExpansionVersion, 0).getInputStream(path);
			
			bitmap = BitmapFactory.decodeStream(inputStream);
			
		} catch(Exception exception) {
			// an unreadable image leaves the bitmap as it is
		} finally {
			if(inputStream != null) {
				
				try {
					inputStream.close();
				} catch(Exception exception) {}
			}
		}
		return bitmap;
	}
}
