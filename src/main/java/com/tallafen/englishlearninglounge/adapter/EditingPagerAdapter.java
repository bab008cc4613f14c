/*
 * Builds one ViewPager page per EditingQuestion, holding the numbered title, a cleaned HTML tag
 * line, a flowing block of tappable choice chips, and optional image, read-aloud and audio
 * controls. Tapping a chip saves its text in the "learning_app" preferences, makes that Choice the
 * only selected one and calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE,
 * every page is then rebuilt from items. The audio buttons drive the shared audioPlayer, keep one
 * isPaused flag for all pages, and write audioState to one question or to all of them, depending
 * on singleItemMode.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.AudioPlayer;
import com.tallafen.englishlearninglounge.utils.Choice;
import com.tallafen.englishlearninglounge.utils.EditingQuestion;
import com.tallafen.englishlearninglounge.utils.ImageClickListener;
import com.tallafen.englishlearninglounge.utils.ReadTextListener;

import java.io.InputStream;
import java.util.ArrayList;

public class EditingPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<EditingQuestion> items;
    private SharedPreferences prefs;
    /**
     * Shared by every page. It is set by a pause and cleared by a resuming play, by stop and by
     * resetItem. It decides whether play resumes the current player or loads a new file.
     */
    public Boolean isPaused = false;
    /**
     * Set once the first page with a fullTextCode has sent it to speechListener automatically;
     * while it stays true, no further page reads on creation.
     */
    public Boolean textSpoken = false;
    /**
     * Set to true when an audio button writes one state to every item; this class only ever sets
     * it.
     */
    public Boolean applyToAll = false;
    /**
     * When true, the audio buttons change only the tapped question's audioState; when false, the
     * same state is copied to all items.
     */
    private Boolean singleItemMode = false;
    public AudioPlayer audioPlayer;
    public ReadTextListener speechListener;
    public ImageClickListener imageClickListener;
    private int questionLayoutHeight;
    private int availableWidth;
    /**
     * These view fields are overwritten each time instantiateItem runs. They therefore point to
     * the views of the page created most recently, which for a ViewPager is often a neighbouring
     * page rather than the one on screen.
     */
    private LinearLayout questionLayout;
    private RelativeLayout answerLayout;
    private RelativeLayout audioLayout;
    private TextView titleView;
    private TextView tagView;
    private ImageView imageView;
    public ImageView pauseIcon;
    private ImageView playIcon;
    private ImageView stopIcon;
    private Button readButton;

    /**
     * This constructor leaves audioPlayer unset and singleItemMode false. Pages with audio need the
     * four-argument constructor, or audioPlayer assigned before their buttons are tapped.
     */
    public EditingPagerAdapter(Context context, ArrayList<EditingQuestion> items) {
        this.context = context;
        this.items = items;
        this.prefs = this.context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        this.inflater = LayoutInflater.from(this.context);
    }

    public EditingPagerAdapter(Context context, ArrayList<EditingQuestion> items, AudioPlayer audioPlayer, Boolean singleItemMode) {
        this.context = context;
        this.items = items;
        this.audioPlayer = audioPlayer;
        this.singleItemMode = singleItemMode;
        this.prefs = this.context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Builds a fresh drawable for each chip, with a 5dp corner radius and a 1dp outline in
     * strokeColor.
     */
    private void applyBackground(View view, int fillColor, int strokeColor) {
        GradientDrawable bgShap = new GradientDrawable();
        // With the corner radius the rectangle becomes a rounded chip.
        bgShap.setShape(GradientDrawable.RECTANGLE);
        bgShap.setColor(fillColor);
        bgShap.setCornerRadius((int) this.context.getResources().getDimension(R.dimen.size_5dp));
        bgShap.setStroke((int) this.context.getResources().getDimension(R.dimen.size_1dp), strokeColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(bgShap);
        } else {
            view.setBackgroundDrawable(bgShap);
        }
    }

    // Decodes an image stored in the app's expansion archive; returns null on failure.
    private Bitmap loadBitmap(String imageName) {
        InputStream is = null;
        Bitmap bitmap = null;
        // The stream is closed on success and on any Exception; any other Throwable is rethrown
        // after the stream is closed.
        try {
            is = APKExpansionSupport.getAPKExpansionZipFile(this.context, AppConfig.mainExpansionVersion, 0).getInputStream(imageName);
            bitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e3) {
                }
            }
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e4) {
                }
            }
            throw th;
        }
        return bitmap;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = this.inflater.inflate(R.layout.single_item_editing_and_reordering, container, false);
        assert view != null;
        this.questionLayout = (LinearLayout) view.findViewById(R.id.layout_question_text);
        this.audioLayout = (RelativeLayout) view.findViewById(R.id.layout_audio_root);
        this.titleView = (TextView) view.findViewById(R.id.tv_title_text);
        this.tagView = (TextView) view.findViewById(R.id.tv_tag_text);
        this.imageView = (ImageView) view.findViewById(R.id.image_view);
        this.pauseIcon = (ImageView) view.findViewById(R.id.iv_pause);
        this.playIcon = (ImageView) view.findViewById(R.id.iv_play);
        this.stopIcon = (ImageView) view.findViewById(R.id.iv_stop);
        this.readButton = (Button) view.findViewById(R.id.button_read_text);
        // position indexes items directly, so it must be below getCount().
        EditingQuestion question = this.items.get(position);
        this.titleView.setText(question.number + "." + question.title);
        String tagHtml = question.tagText.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "-").replaceAll("--", "-");
        // The one-argument form is deprecated from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.tagView.setText(Html.fromHtml(tagHtml, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.tagView.setText(Html.fromHtml(tagHtml));
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        // Usable width is the screen width minus 10dp on each side; for example, a 1080 px screen
        // with 10dp = 30 px gives 1020 px.
        availableWidth = (int) (((float) screenWidth) - (this.context.getResources().getDimension(R.dimen.size_10dp) * 2.0f));
        questionLayoutHeight = this.questionLayout.getHeight();
        // choices is the same list object as question.choices, so the click handler below edits
        // the question's own data.
        final ArrayList<Choice> choices = question.choices;
        // A fresh RelativeLayout holds the chips. Each chip is placed by its left and top margins,
        // which the loop advances like text flowing in lines.
        answerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams answerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int xPos = 0;
        int yPos = 0;
        for (int i = 0; i < choices.size(); i++) {
            TextView textView = new TextView(this.context);
            // The tag carries the chip's index so the click handler can find its Choice:
            // "textView_2" splits on "_" into index 2.
            textView.setTag("textView_" + i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_size_16sp));
            // A selected choice shows red text on a light fill; all others show white text on dark
            // grey.
            if (!choices.get(i).selected) {
                textView.setTextColor(ContextCompat.getColor(this.context, android.R.color.white));
                applyBackground(textView, ContextCompat.getColor(this.context, R.color.dark_grey_5), ContextCompat.getColor(this.context, R.color.dark_grey_5));
            } else {
                textView.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                applyBackground(textView, ContextCompat.getColor(this.context, R.color.grey_7), ContextCompat.getColor(this.context, R.color.dark_grey_5));
            }
            textView.setText(choices.get(i).text);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding((int) this.context.getResources().getDimension(R.dimen.size_5dp), (int) this.context.getResources().getDimension(R.dimen.size_2dp), (int) this.context.getResources().getDimension(R.dimen.size_5dp), (int) this.context.getResources().getDimension(R.dimen.size_2dp));
            // measure(0, 0) passes UNSPECIFIED specs, so the chip reports its natural single-line
            // width and height before it is placed.
            textView.measure(0, 0);
            int viewWidth = textView.getMeasuredWidth();
            int viewHeight = textView.getMeasuredHeight();
            // Wrap to the next row when the choice would not fit in the remaining width
            if (textView.getMeasuredWidth() + xPos > ((float) this.availableWidth) - (this.context.getResources().getDimension(R.dimen.size_10dp) * 2.0f)) {
                // The limit is availableWidth less another 20dp. Worked with 1020 px, 30 px per
                // 10dp and 15 px per 5dp, the limit is 960. Chips 400, 400 and 300 px wide go to x
                // = 0 and x = 415. Then 300 + 830 = 1130 > 960, so the third chip starts a new row
                // at x = 0, lowered by its own height plus 15 px.
                xPos = 0;
                yPos += textView.getMeasuredHeight() + ((int) this.context.getResources().getDimension(R.dimen.size_5dp));
            }
            RelativeLayout.LayoutParams chipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            chipParams.setMargins(xPos, yPos, 0, 0);
            textView.setLayoutParams(chipParams);
            this.answerLayout.addView(textView);
            // The next chip starts after this one plus a 5dp gap.
            xPos = (xPos + textView.getMeasuredWidth()) + ((int) this.context.getResources().getDimension(R.dimen.size_5dp));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tv = (TextView) view;
                    // The stored answer is the chip's displayed text, keyed by question number;
                    // AnswerChoiceAdapter compares row text against this value.
                    prefs.edit().putString("Question_no_" + question.number, tv.getText().toString()).apply();
                    if (AppConfig.debug) {
                        Log.e("EditingAdapter", tv.getText().toString());
                    }
                    String[] tagParts = textView.getTag().toString().split("_");
                    if (AppConfig.debug) {
                        Log.e("EditingAdapter", tagParts[1]);
                    }
                    // Clears every selection before marking the tapped one, so each question keeps
                    // at most one selected Choice after a tap.
                    for (int j = 0; j < choices.size(); j++) {
                        Choice c = choices.get(j);
                        if (c.selected) {
                            c.selected = false;
                            choices.set(j, c);
                        }
                    }
                    Choice choice = choices.get(Integer.parseInt(tagParts[1]));
                    choice.selected = true;
                    choices.set(Integer.parseInt(tagParts[1]), choice);
                    question.choices = choices;
                    // The rebuilt pages read choice.selected, which is how the tapped chip turns
                    // red.
                    notifyDataSetChanged();
                }
            });
        }
        this.questionLayout.addView(this.answerLayout, answerLayoutParams);
        // The string "NULL", not a Java null, marks an absent image, text or audio file.
        if (question.imageFile.equals("NULL")) {
            this.imageView.setVisibility(View.GONE);
        } else {
            // loadBitmap returns null on failure, which leaves the ImageView empty but still
            // visible.
            this.imageView.setImageBitmap(loadBitmap("Images/" + question.imageFile));
        }
        if (question.fullTextCode.equals("NULL")) {
            this.readButton.setVisibility(View.GONE);
        } else {
            this.readButton.setVisibility(View.VISIBLE);
            // Automatic reading happens only if a speechListener is already set when the page is
            // built, and not at all while textSpoken is true. The read button can repeat it at any
            // time.
            if (!(this.speechListener == null || this.textSpoken)) {
                this.speechListener.onReadText(question.fullTextCode);
                this.textSpoken = true;
            }
        }
        if (question.audioFile.equals("NULL")) {
            this.audioLayout.setVisibility(View.GONE);
        } else {
            this.audioLayout.setVisibility(View.VISIBLE);
            // audioState 0 highlights no icon, 1 play, 2 pause and 3 stop. Any other value keeps
            // the icons from the layout.
            if (question.audioState == 0) {
                this.pauseIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_pause_unselected));
                this.playIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_play_unselected));
                this.stopIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_stop_unselected));
            } else if (question.audioState == 1) {
                this.pauseIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_pause_unselected));
                this.playIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_play_selected));
                this.stopIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_stop_unselected));
            } else if (question.audioState == 2) {
                this.pauseIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_pause_selected));
                this.playIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_play_unselected));
                this.stopIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_stop_unselected));
            } else if (question.audioState == 3) {
                this.pauseIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_pause_unselected));
                this.playIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_play_unselected));
                this.stopIcon.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_stop_selected));
            }
        }
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditingPagerAdapter.this.imageClickListener != null) {
                    EditingPagerAdapter.this.imageClickListener.onImageClick(question.imageFile);
                }
            }
        });
        this.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditingPagerAdapter.this.speechListener != null) {
                    EditingPagerAdapter.this.speechListener.onReadText(question.fullTextCode);
                }
            }
        });
        // Pause acts only while audio is playing. It sets the shared isPaused, so the next play
        // tap resumes instead of loading the file again.
        this.pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioPlayer.mediaPlayer.isPlaying()) {
                    audioPlayer.mediaPlayer.pause();
                    isPaused = true;
                    if (EditingPagerAdapter.this.singleItemMode) {
                        question.audioState = 2;
                        EditingPagerAdapter.this.items.set(position, question);
                    } else {
                        EditingPagerAdapter.this.applyToAll = true;
                        for (int i = 0; i < EditingPagerAdapter.this.items.size(); i++) {
                            EditingQuestion item = EditingPagerAdapter.this.items.get(i);
                            item.audioState = 2;
                            EditingPagerAdapter.this.items.set(i, item);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        this.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!audioPlayer.mediaPlayer.isPlaying()) {
                    // isPaused is a single flag for the whole adapter, not one per page. When it
                    // is false, "Audio/<audioFile>" is loaded for this position; when true, the
                    // current player is resumed.
                    if (!isPaused) {
                        audioPlayer.play("Audio/" + question.audioFile, position);
                    } else {
                        audioPlayer.mediaPlayer.start();
                        isPaused = false;
                    }
                    // The state written here is what the rebuilt pages show after
                    // notifyDataSetChanged; in list mode every question then shows play as
                    // selected.
                    if (EditingPagerAdapter.this.singleItemMode) {
                        question.audioState = 1;
                        EditingPagerAdapter.this.items.set(position, question);
                    } else {
                        EditingPagerAdapter.this.applyToAll = true;
                        for (int i = 0; i < EditingPagerAdapter.this.items.size(); i++) {
                            EditingQuestion item = EditingPagerAdapter.this.items.get(i);
                            item.audioState = 1;
                            EditingPagerAdapter.this.items.set(i, item);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        this.stopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop works from the playing or paused state, and it clears isPaused so the next
                // play loads the file again rather than resuming.
                if (audioPlayer.mediaPlayer.isPlaying() || isPaused) {
                    audioPlayer.mediaPlayer.stop();
                    isPaused = false;
                    if (EditingPagerAdapter.this.singleItemMode) {
                        question.audioState = 3;
                        EditingPagerAdapter.this.items.set(position, question);
                    } else {
                        EditingPagerAdapter.this.applyToAll = true;
                        for (int i = 0; i < EditingPagerAdapter.this.items.size(); i++) {
                            EditingQuestion item = EditingPagerAdapter.this.items.get(i);
                            item.audioState = 3;
                            EditingPagerAdapter.this.items.set(i, item);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        container.addView(view);
        // Tags the page root with its position, such as "pager_3"; the tag is set after the view
        // joins the container.
        view.setTag("pager_" + position);
        return view;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so equality between view
        // and key is the test.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view; pages are always built anew, never reused.
        container.removeView((View) object);
    }

    // Always recreate pages on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        // Any state kept only in views is lost on refresh; it must live in items.
        return POSITION_NONE;
    }

    /**
     * Returning null saves no pager state, and restoreState ignores whatever it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * This does nothing unless audio is playing or paused. Unlike the stop button, it resets
     * audioState to 0, so no icon is highlighted.
     */
    public final void resetItem(int position, EditingQuestion question) {
        if (audioPlayer.mediaPlayer.isPlaying() || isPaused) {
            audioPlayer.mediaPlayer.stop();
            isPaused = false;
            question.audioState = 0;
            this.items.set(position, question);
            notifyDataSetChanged();
        }
    }
}
