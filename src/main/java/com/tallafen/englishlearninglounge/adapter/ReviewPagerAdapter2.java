/*
 * Builds one ViewPager page per gap-fill question and marks it right or wrong against the answer
 * stored in the "learning_app" preferences under "Question_no_" plus the question's number.
 * instantiateItem trims the stored answer and compares it, ignoring case, with the answer and any
 * alternative answer. It writes the answer into the question's "xxx" blank as a styled span, bold
 * on a right page and red on a wrong one. Images come from the main APK expansion zip through
 * loadImage and are shown together with the sentence. Pages are their own pager keys and are
 * rebuilt on every notifyDataSetChanged.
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
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.GapFillQuestion;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReviewPagerAdapter2 extends PagerAdapter {

	private Context context;
	private ArrayList<GapFillQuestion> questions;
	private SharedPreferences preferences;
	private LayoutInflater inflater;
	
	public ReviewPagerAdapter2(Context context,	ArrayList<GapFillQuestion> questions) {
		
		this.context = context;
		this.questions = questions;
		this.preferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	/**
	 * POSITION_NONE makes every page be destroyed and rebuilt after notifyDataSetChanged, so
	 * changed stored answers show up.
	 */
	@Override
	public int getItemPosition(Object object) {
		// force refreshing the view
		return POSITION_NONE;
	}

	/**
	 * instantiateItem returns the page view as its key, so equality of view and key is enough.
	 */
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
		
		// Labelled by pager position: position 0 reads "Question 1" whatever the question's number
		// field holds.
		questionNumber.setText("Question " + String.valueOf((position + 1)));
		
		GapFillQuestion singleQuestion = questions.get(position);
		
		preferences.contains("Question_no_" + 
				String.valueOf(singleQuestion.number));
		
		// A missing key gives "", and trimming makes a stored " went " count as "went".
		String givenAnswerText = preferences.getString("Question_no_" + 
				String.valueOf(singleQuestion.number), "").trim();
		
		boolean isEqual = singleQuestion.answer.equalsIgnoreCase(
				givenAnswerText);
		
		// Right when the trimmed answer equals answer, or alternativeAnswer if one is set,
		// ignoring case: with answer "went" and alternative "had gone", a stored "Had Gone" counts
		// as right. An empty alternativeAnswer is skipped, so an empty stored answer cannot match
		// it.
		if(isEqual || (!singleQuestion.alternativeAnswer.equals("") && 
				singleQuestion.alternativeAnswer.equalsIgnoreCase(
						givenAnswerText))) {
			
			rightLayout.setVisibility(View.VISIBLE);
			
			TextView questionTextRight = (TextView) singleReviewView.
					findViewById(R.id.tv_question_text_right);
			
			TextView givenAnswerTextRight = (TextView) singleReviewView.
					findViewById(R.id.tv_given_right_answer);
			
			ImageView questionImageRight = (ImageView) singleReviewView.
					findViewById(R.id.iv_question_image_right);
			
			// The literal "NULL" in imageFile marks a question with no picture; both branches
			// still show the filled-in sentence.
			if(singleQuestion.imageFile.equals("NULL")) {
				questionImageRight.setVisibility(View.GONE);
				
				String questionString = singleQuestion.question;
				
				Pattern pattern = Pattern.compile("xxx");
				Matcher matcher = pattern.matcher(questionString);
				
				// start is the offset of the first "xxx" in the original question, or 0 when there
				// is none. No blank comes before it, so it is the same in the filled-in sentence.
				int start = 0;
				if(matcher.find()) {
					start = matcher.start();
				}
				
				String blankAnsweredQuestion = singleQuestion.question.
						replace("xxx", givenAnswerText);
				
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
						blankAnsweredQuestion);
				
				// With no "xxx" in the question, start stays 0, so the span lands on the opening
				// characters of the sentence.
				spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), start , 
						start + givenAnswerText.length(), 
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
								
				questionTextRight.setText(spanBuilder);
				
			} else {
				questionImageRight.setImageBitmap(loadImage("Images/" + 
							singleQuestion.imageFile));
				
				// Same filling and bolding as the text-only case, with the picture shown as well.
				String questionString = singleQuestion.question;
				
				Pattern pattern = Pattern.compile("xxx");
				Matcher matcher = pattern.matcher(questionString);
				
				int start = 0;
				if(matcher.find()) {
					start = matcher.start();
				}
				
				String blankAnsweredQuestion = singleQuestion.question.
						replace("xxx", givenAnswerText);
				
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
						blankAnsweredQuestion);
				
				spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, 
						start + givenAnswerText.length(), 
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				
				questionTextRight.setText(spanBuilder);
			}
							
			// The answer already appears in bold inside the sentence, so the separate given-answer
			// line is hidden.
			givenAnswerTextRight.setVisibility(View.GONE);
			
		} else {
			
			wrongLayout.setVisibility(View.VISIBLE);
			
			TextView questionTextWrong = (TextView) singleReviewView.
					findViewById(R.id.tv_question_text_wrong);
			
			TextView givenAnswerTextWrong = (TextView) singleReviewView.
					findViewById(R.id.tv_given_wrong_answer);
			
			TextView rightAnswerTextWrong = (TextView) singleReviewView.
					findViewById(R.id.tv_right_answer);
			
			ImageView questionImageWrong = (ImageView) singleReviewView.
					findViewById(R.id.iv_question_image_wrong);
			
			LinearLayout reviewLayout = (LinearLayout) singleReviewView.
					findViewById(R.id.layout_review);
			
			if(singleQuestion.imageFile.equals("NULL")) {
				questionImageWrong.setVisibility(View.GONE);
				
				String questionString = singleQuestion.question;
				
				Pattern pattern = Pattern.compile("xxx");
				Matcher matcher = pattern.matcher(questionString);
				
				int start = 0;
				if(matcher.find()) {
					start = matcher.start();
				}
				
				if(givenAnswerText.equals("")) {
					String blankUnansweredQuestion = singleQuestion.question.
							replace("xxx", "____");
					
					SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
									blankUnansweredQuestion);
					
					spanBuilder.setSpan(new ForegroundColorSpan(
							ContextCompat.getColor(context, R.color.red_2)), 
							start, start + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					
					questionTextWrong.setText(spanBuilder);
					
				} else {
					String blankAnsweredQuestion = singleQuestion.question.
							replace("xxx", givenAnswerText);
					
					SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
							blankAnsweredQuestion);
					
					spanBuilder.setSpan(new ForegroundColorSpan(
							ContextCompat.getColor(context, R.color.red_2)), 
							start, start + givenAnswerText.length(), 
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					
									
					questionTextWrong.setText(spanBuilder);
				}
				
			} else {
				// Picture questions keep the sentence too and follow the same empty-versus-given
				// colouring as the text-only branch.
				questionImageWrong.setImageBitmap(loadImage("Images/" + 
						singleQuestion.imageFile));
				
				String questionString = singleQuestion.question;
				
				Pattern pattern = Pattern.compile("xxx");
				Matcher matcher = pattern.matcher(questionString);
				
				int start = 0;
				if(matcher.find()) {
					start = matcher.start();
				}
				
				if(givenAnswerText.equals("")) {
					String blankUnansweredQuestion = singleQuestion.question.
							replace("xxx", "____");
					
					SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
							blankUnansweredQuestion);
					
					spanBuilder.setSpan(new ForegroundColorSpan(
							ContextCompat.getColor(context, R.color.red_2)), 
							start, start + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					
					questionTextWrong.setText(spanBuilder);
				} else {
					
					String blankAnsweredQuestion = singleQuestion.question.
							replace("xxx", givenAnswerText);
					
					SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
							blankAnsweredQuestion);
					
					spanBuilder.setSpan(new ForegroundColorSpan(
							ContextCompat.getColor(context, R.color.red_2)), 
							start, start + givenAnswerText.length(), 
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					
									
					questionTextWrong.setText(spanBuilder);
				}
			}
			
			// The given answer appears only in red inside the sentence, so its separate line is
			// hidden on every wrong page.
			givenAnswerTextWrong.setVisibility(View.GONE);
			
			// Only the main answer is shown as the right one; alternativeAnswer is not displayed.
			rightAnswerTextWrong.setText(singleQuestion.answer);
			
			// The explanation block shows only for a non-null, non-empty review.
			if(singleQuestion.review == null || singleQuestion.review.equals("")) {
				reviewLayout.setVisibility(View.GONE);
			} else {
				reviewLayout.setVisibility(View.VISIBLE);
				TextView reviewText = (TextView) singleReviewView.findViewById(
						R.id.tv_review);
				
				reviewText.setText(singleQuestion.review);
			}
		}
		
		container.addView(singleReviewView);
		return singleReviewView;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Nothing is kept across pager recreation; pages are rebuilt from the question list and stored
	 * preferences.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	private Bitmap loadImage(String path) {
		
		InputStream inputStream = null;
		Bitmap bitmap = null;
		
		try {
			// Opens "Images/" plus imageFile in the main expansion zip at
			// AppConfig.mainExpansionVersion, patch version 0. Any error returns null and leaves
			// the ImageView empty, and the stream is closed in the finally block either way.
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
