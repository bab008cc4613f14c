package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.AudioPlayer;
import com.tallafen.englishlearninglounge.utils.ImageClickListener;
import com.tallafen.englishlearninglounge.utils.GapFillQuestion;
import com.tallafen.englishlearninglounge.utils.ReadTextListener;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class GapFillAdapter extends PagerAdapter {


	public ImageView pauseIcon;
	public ImageClickListener imageClickListener;
	public ReadTextListener readTextListener;
	public AudioPlayer audioPlayer;
	public Boolean paused = false;
	public Boolean textReadSent = false;
	public Boolean allItemsChanged = false;
	private int contentWidth;

	private TextView wordView;
	private EditText answerField;
	private ArrayList<GapFillQuestion> items;
	private WebView webView;
	private Context context;
	private LinearLayout questionLayout;
	private Button readButton;
	private ImageView playIcon, stopIcon;
	private TextView titleText;
	private ImageView imageView;
	private RelativeLayout audioLayout;
	private SharedPreferences preferences;
	private LayoutInflater inflater;
	private Boolean perItemState = false;
	private RelativeLayout contentLayout;

	public GapFillAdapter(Context context, ArrayList<GapFillQuestion> items){
		this.context = context;
		this.items = items;
		// Both constructors use the same "learning_app" file, so answers persist across adapter
		// instances.
		preferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
	}

	public GapFillAdapter(Context context, ArrayList<GapFillQuestion> items, AudioPlayer audioPlayer, Boolean perItemState){
		this.context = context;
		this.items = items;
		this.audioPlayer = audioPlayer;
		this.perItemState = perItemState;
		preferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object for a page is the view returned by instantiateItem.
		return view.equals(object);
	}


	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// Not attached here; the page is added to the container once fully built.
		View view = inflater.inflate(R.layout.single_item_gap_fill, container, false);
		assert view != null;

		/*
		 * Layouts for showing question and audio layout
		 * */
		questionLayout = (LinearLayout) view.findViewById(R.id.layout_question_text);
		audioLayout = (RelativeLayout) view.findViewById(R.id.layout_audio_root);

		/*
		 * Views to show title, image, audio and web view
		 * */
		titleText = (TextView) view.findViewById(R.id.tv_title_text);
		webView = (WebView) view.findViewById(R.id.web_view);
		imageView = (ImageView) view.findViewById(R.id.image_view);
		// These view fields are overwritten on every instantiateItem call, so they point at the
		// most recently built page, which may be a neighbour rather than the visible one.
		pauseIcon = (ImageView) view.findViewById(R.id.iv_pause);
		playIcon = (ImageView) view.findViewById(R.id.iv_play);
		stopIcon = (ImageView) view.findViewById(R.id.iv_stop);
		readButton = (Button) view.findViewById(R.id.button_read_text);


		/*
		 * Get GapFillQuestion object from arraylist and split the text for words
		 * */
		final GapFillQuestion question = items.get(position);
		titleText.setText(question.number + "." + question.title);

		/*
		 * Replace control, format, private-use and unassigned characters in the html text with '-'
		 * */
		String data = question.tagText.replaceAll( "[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "-");

		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		else
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("utf-8");
		// Pages at least 600 CSS px wide use 22px text and narrower ones 15px; images are forced
		// to the full page width.
		String header = "<html><head><style>img {width:100% !important;}@media only screen and (min-width: 600px) {\n" +
				"*{font-size:22px;}\n" +
				"}\n" +
				"@media only screen and (max-width: 599px) {\n" +
				"*{font-size:15px;}\n" +
				"}</style></head>";
		webView.loadDataWithBaseURL(null, header + data, "text/html", "utf-8", null);


		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		float multiplier = 2;
		// Usable row width is the screen width minus two size_10dp margins, e.g. 1080 - 2 × 30 =
		// 1020 px at 3x density.
		contentWidth = (int) (metrics.widthPixels - context.getResources().getDimension(R.dimen.size_10dp) * multiplier);

        /*
         * Directly get the split words from the item and create textview to break filled and non filled text
         * */
		ArrayList<String> splitWords = splitWords(question.question);
		/*
		 * Add a relative layout to the question layout view to set the words and blank fields view
		 * */

		contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentParams1 =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int xPos = 0;
		int yPos = 0;
		boolean isEditPreviousAdded = false;

		for (int i = 0; i < splitWords.size(); i++) {

			// Any token containing "xxx" becomes a field as a whole, so characters joined to it,
			// such as "xxx.", are not shown.
			if(splitWords.get(i).contains("xxx")) {
				/*
				 * Create the edit text for the blank
				 * */
				answerField = new EditText(context);
				answerField.setTag("edit_text_" + position);
				// wordView is a field that is never reset, so this height can come from the last
				// word built for another page; the fixed dimension is used only before any word
				// exists.
				if(wordView != null)
					answerField.setHeight(wordView.getMeasuredHeight());
				else
					answerField.setHeight((int) context.getResources().getDimension(R.dimen.size_20dp));
				answerField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				/*
				 * Get the cached filled text and if any set it to the field
				 * */
				if (!preferences.getString("Question_no_" + question.number, "").equals("")) {
					String text = preferences.getString("Question_no_" + question.number, "");
					answerField.setText(text);
				} else {
					answerField.setHint(context.getResources().getString(R.string.tap_to_answer));
					answerField.setHintTextColor(ContextCompat.getColor(context, R.color.red));

				}


				answerField.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16sp));
				answerField.setSingleLine(true);
				answerField.setTextColor(ContextCompat.getColor(context, android.R.color.black));
				answerField.setScroller(new Scroller(context));
				answerField.setVerticalScrollBarEnabled(true);
				answerField.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
				int p = (int) context.getResources().getDimension(R.dimen.size_8dp);
				// applyDimension with COMPLEX_UNIT_PX returns its input unchanged, so px equals p.
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, p,
						context.getResources().getDisplayMetrics());
				answerField.setPadding(px, 0, px, 0);
				// measure(0, 0) is UNSPECIFIED on both axes, giving the natural width of the text
				// or hint plus padding; setWidth then fixes the field at that width, so it does
				// not grow as the user types.
				answerField.measure(0, 0);
				int measuredWidth = answerField.getMeasuredWidth();

				answerField.setWidth(measuredWidth);
				// Blanks wrap against contentWidth minus two activity_horizontal_margin, while
				// words wrap against contentWidth minus two size_10dp, so the two can break at
				// different widths.
				if(xPos + measuredWidth > contentWidth - (context.getResources().getDimension(R.dimen.activity_horizontal_margin)) * 2){
					yPos = yPos + wordView.getMeasuredHeight() + 2;
					xPos = 0;
				}

				/*
				 * take out the points based on last word item and set the margins for edit text view
				 * */
				RelativeLayout.LayoutParams layoutParams;
				if(wordView != null) {
					layoutParams =
							new RelativeLayout.LayoutParams(measuredWidth,
									wordView.getMeasuredHeight() + 10);
				}else{
					layoutParams =
							new RelativeLayout.LayoutParams(measuredWidth,
									(int) context.getResources().getDimension(R.dimen.size_20dp) + 10);
				}
				// All tokens are placed by absolute left and top margins in the RelativeLayout, so
				// order in the loop decides position.
				layoutParams.setMargins(xPos, yPos , 0, 0);

				answerField.setLayoutParams(layoutParams);
				contentLayout.addView(answerField);

				int color = ContextCompat.getColor(context, android.R.color.black);
				// Recolours the text cursor through private TextView fields; any failure is
				// swallowed and the default cursor stays.
				try{
					//Get the current cursor resource id
					Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
					field.setAccessible(true);
					int resId = field.getInt(answerField);

					//Get the editor
					field = TextView.class.getDeclaredField("mEditor");
					field.setAccessible(true);
					Object editor = field.get(answerField);

					//Get the drawable and set a color filter
					Drawable[] drawables = new Drawable[2];
					drawables[0] = ContextCompat.getDrawable(answerField.getContext(), resId);
					drawables[1] = ContextCompat.getDrawable(answerField.getContext(), resId);
					drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
					drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
					field = editor.getClass().getDeclaredField("mCursorDrawable");
					field.setAccessible(true);
					field.set(editor, drawables);
				}catch(Throwable ignore){
					// Not fatal, nothing needs to be done
				}

				/*
				 * Add listener and store text filled to shared prefs
				 * */
				answerField.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						logDebug(s.toString());
						/*
						 * Save the entered text to shared preferences keyed by the question number
						 * */
						preferences.edit().putString("Question_no_" + question.number, s.toString()).apply();
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				/*
				 * Add a view to the answer field as the underline view
				 * */
				View v = new View(context);
				v.setTag("line_view_" + position);
				v.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
				double p1 = context.getResources().getDimension(R.dimen.size_1dp);
				RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(answerField.getMeasuredWidth(), (int) p1);


				// The underline sits right under the field: its top margin is the field's height
				// added to the row's yPos.
				lineViewParams.setMargins(xPos, answerField.getMeasuredHeight() + yPos, 0, 0);
				v.setLayoutParams(lineViewParams);
				contentLayout.addView(v);
				// After a blank, the next token starts one size_5dp gap to the right of the field.
				xPos = (int) (xPos + answerField.getMeasuredWidth() + context.getResources().getDimension(R.dimen.size_5dp));

				isEditPreviousAdded = true;

			}else {

				/*
				 * Create a text view and set the splitWords to it and set layout params to the text view
				 * */
				wordView = new TextView(context);

				wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16sp));
				wordView.setTextColor(ContextCompat.getColor(context, R.color.black_3));
				wordView.setText(splitWords.get(i));
				// The trailing space is measured with the word, so xPos already includes the gap
				// before the next token.
				wordView.append(" ");
				wordView.measure(0, 0);
				int measuredWidth = wordView.getMeasuredWidth();
				int measuredHeight = wordView.getMeasuredHeight();

				if (measuredWidth + xPos > contentWidth - 2 * (context.getResources().getDimension(R.dimen.size_10dp))) {

					if(!isEditPreviousAdded) {
						yPos = yPos + measuredHeight;
					}else {
						// A row that held a field is taller (field height + 10 in its params), so
						// the next row drops by the field height plus 12 instead of the word
						// height.
						yPos = yPos + answerField.getMeasuredHeight() + 12;

						isEditPreviousAdded = false;
					}

					xPos = 0;
				}
				/*
				 * Take out the point based on if the edit text is exists or not and set params to the text view
				 * */
				RelativeLayout.LayoutParams layoutParams =
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				layoutParams.setMargins(xPos, yPos, 0, 0);
				wordView.setLayoutParams(layoutParams);
				contentLayout.addView(wordView);
				xPos = xPos + wordView.getMeasuredWidth();
			}
		}
		questionLayout.addView(contentLayout, contentParams1);


		/*
		 * Based on the read text in the questions hide or show the read text button
		 * */
		if(question.fullTextCode.equals("NULL"))
			readButton.setVisibility(View.GONE);
		else
		{
			readButton.setVisibility(View.VISIBLE);
			// The read text is sent automatically at most once per adapter, for the first page
			// built that has read text; nothing in this class clears textReadSent.
			if(readTextListener != null && !textReadSent){
				readTextListener.onReadText(question.fullTextCode);
				textReadSent = true;
			}
		}

		/*
		 * Based on the image path in the question set it to image view or hide the image view
		 * */
		if(question.imageFile.equals("NULL"))
			imageView.setVisibility(View.GONE);
		else
			imageView.setImageBitmap(loadImage("Images/" + question.imageFile));

		/*
		 * Based on the audio path show and hide the audio layout
		 * */
		if(question.audioFile.equals("NULL"))
			audioLayout.setVisibility(View.GONE);
		else {
			audioLayout.setVisibility(View.VISIBLE);
			/*
			 *
			 * 0 - none.
			 * 1 - play.
			 * 2 - pause.
			 * 3 - stop
			 * */

			/*
			 * Set the image view icons accordingly
			 * */
			if(question.audioState == 0) {
				pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
				playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
				stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
			}else if(question.audioState == 1){
				pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
				playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_selected));
				stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
			}else if(question.audioState == 2){
				pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_selected));
				playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
				stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
			}else if(question.audioState == 3) {
				pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
				playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
				stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_selected));
			}
		}


		/*
		 * Handle the click event for image view and read text button
		 * */

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imageClickListener != null)
					imageClickListener.onImageClick(question.imageFile);
			}
		});

		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(readTextListener != null)
					readTextListener.onReadText(question.fullTextCode);
			}
		});

		/*
		 * Handle the click event for pause icon
		 * */
		pauseIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioPlayer.mediaPlayer.isPlaying()) {
					audioPlayer.mediaPlayer.pause();
					paused = true;
					/*
					 * Set the paused state on this item only if item wise state is on, else on all items
					 * */
					if (perItemState) {
						question.audioState = 2;
						// The question was already mutated in place; set stores the same reference
						// again.
						items.set(position, question);
					} else {
						allItemsChanged = true;
						for (int i = 0; i < items.size(); i++) {
							GapFillQuestion item = items.get(i);
							item.audioState = 2;
							items.set(i, item);
						}
					}
					// Icons are looked up under the clicked icon's parent so that this page's
					// copies change, not the ones the fields last pointed at.
					View view = (View) v.getParent();
					ImageView play = (ImageView) view.findViewById(R.id.iv_play);
					ImageView pause = (ImageView) view.findViewById(R.id.iv_pause);
					ImageView stop = (ImageView) view.findViewById(R.id.iv_stop);
					pause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_selected));
					play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
					stop.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
				}
			}
		});
		/*
		 * Handle click event for play icon
		 * */
		playIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!audioPlayer.mediaPlayer.isPlaying()) {
					// paused is shared by every page, so after a pause, tapping play on any page
					// resumes the same media instead of loading that page's audio. With per-item
					// audio, stopItem clears it when the paused page is left.
					if (!paused) {
						audioPlayer.play("Audio/" + question.audioFile, position);
					} else {
						audioPlayer.mediaPlayer.start();
						paused = false;
					}
					/*
					 * Add the audio state to the list item
					 * */
					if (perItemState) {
						question.audioState = 1;
						items.set(position, question);
					} else {
						allItemsChanged = true;
						for (int i = 0; i < items.size(); i++) {
							GapFillQuestion item = items.get(i);
							item.audioState = 1;
							items.set(i, item);
						}
					}
					View view = (View) v.getParent();
					ImageView play = (ImageView) view.findViewById(R.id.iv_play);
					ImageView pause = (ImageView) view.findViewById(R.id.iv_pause);
					ImageView stop = (ImageView) view.findViewById(R.id.iv_stop);
					pause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
					play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_selected));
					stop.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
				}
			}
		});
		/*
		 * Handle the click event for stop media
		 * */
		stopIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioPlayer.mediaPlayer.isPlaying() || paused) {
					/*
					 * Stop the media player and set the audio state to stopped
					 * */
					audioPlayer.mediaPlayer.stop();
					paused = false;
					/*
					 * based on the item wise selection
					 * */
					if (perItemState) {
						question.audioState = 3;
						items.set(position, question);
					} else {
						allItemsChanged = true;
						for (int i = 0; i < items.size(); i++) {
							GapFillQuestion item = items.get(i);
							item.audioState = 3;
							items.set(i, item);
						}
					}
					View view = (View) v.getParent();
					ImageView play = (ImageView) view.findViewById(R.id.iv_play);
					ImageView pause = (ImageView) view.findViewById(R.id.iv_pause);
					ImageView stop = (ImageView) view.findViewById(R.id.iv_stop);
					pause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
					play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
					stop.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_selected));
				}
			}
		});
		container.addView(view);
		// Tags on the page, fields and underlines allow lookup with findViewWithTag by position.
		view.setTag("pager_" + position);
		return view;
	}

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/*
	 * Split the text on whitespace characters into single words
	 * */
	private static ArrayList<String> splitWords(String text){
		ArrayList<String> ret = new ArrayList<>();
		// Splits on each single whitespace character, so two spaces in a row give an empty token
		// that is rendered as a lone space; trailing empty tokens are dropped, and empty input
		// gives one empty token.
		String[] split = text.split("\\s");
		for (int i = 0; i < split.length; i++) {
			logDebug("Split Text " + split[i]);
			ret.add(split[i]);
		}
		return ret;
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No adapter state is kept by the pager; typed answers survive through preferences
		// instead.
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
		// which redraws the icons from audioState and reloads saved answers from preferences.
		return POSITION_NONE;
	}
	
	/*
	 * Stop the media player if it is playing and reset the item's audio state
	 * */
	public final void stopItem(int position, GapFillQuestion question){
		// Does nothing unless media is playing or paused; otherwise it resets this item to state 0
		// and rebuilds all pages.
		if(audioPlayer.mediaPlayer.isPlaying() || paused){
			audioPlayer.mediaPlayer.stop();
			paused = false;
			question.audioState = 0;
			items.set(position, question);
			notifyDataSetChanged();
		}
	}

	/*
	 * Load an image from the expansion file
	 * */
	private Bitmap loadImage(String path){
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = APKExpansionSupport.getAPKExpansionZipFile(context, AppConfig.mainExpansionVersion, 0).getInputStream(path);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
		return bitmap;
	}


	private static void logDebug(String msg) {
		// Logged at error level, and only when AppConfig.debug is set.
		if(AppConfig.debug)
			Log.e("GapFillAdapter", msg);
	}
}
