/*
 * A ViewPager adapter that shows one word-reordering question per page: the words are laid out as
 * wrapped chips that can be dragged onto another chip or onto a target after the last one to move
 * that word. Each drop rewrites the question's choices list in place, stores the joined words
 * under "Question_no_<number>" in the "learning_app" preferences and calls notifyDataSetChanged,
 * which rebuilds every page because getItemPosition returns POSITION_NONE. Pages can also show an
 * image from the APK expansion file, a read-text button and play, pause and stop icons that drive
 * a shared AudioPlayer. The icons' look comes from each question's audioState, set by the click
 * handlers either for one page or for all pages depending on perItemAudio. Callers set the public
 * listeners and flags directly.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.ClipData;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.tallafen.englishlearninglounge.utils.ImageClickListener;
import com.tallafen.englishlearninglounge.utils.ReadTextListener;
import com.tallafen.englishlearninglounge.utils.ReorderingQuestion;

import java.io.InputStream;
import java.util.ArrayList;

public class ReorderingAdapter extends PagerAdapter {

    private ArrayList<ReorderingQuestion> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * These view fields are overwritten by every instantiateItem call, so after the pager builds
     * several pages they point at the most recently built one.
     */
    private ImageView imageView, playIcon, stopIcon;
    public ImageView pauseIcon;
    private TextView titleText;
    private TextView tagText;
    private RelativeLayout audioRoot;
    private LinearLayout questionTextLayout;
    private RelativeLayout wordLayout;
    private SharedPreferences prefs;
    private int width,height;
    private Button readButton;
    /**
     * When true, audio clicks change only the tapped page's audioState; when false they set the
     * same state on every item.
     */
    private Boolean perItemAudio = false;
    /**
     * Shared by all pages: true after a pause, cleared by play, stop and resetItem, and it decides
     * whether play resumes the current track or loads a new one.
     */
    public Boolean paused = false;

    public AudioPlayer audioPlayer;
    public ImageClickListener imageClickListener;
    public ReadTextListener textReadListener;
    /**
     * Once true, building a page no longer fires the automatic text read; only the read button
     * does.
     */
    public Boolean textPlayed = false;
    /**
     * Set to true by each play, pause or stop click that updates every item at once; nothing in
     * this adapter clears it.
     */
    public Boolean allItemsUpdated = false;

    public ReorderingAdapter(Context context, ArrayList<ReorderingQuestion> items) {
        this.context = context;
        this.items = items;
        prefs = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Pages whose audio controls are tapped need audioPlayer, which only this constructor sets;
     * the other leaves perItemAudio false.
     */
    public ReorderingAdapter(Context context, ArrayList<ReorderingQuestion> items, AudioPlayer audioPlayer, Boolean perItemAudio) {
        this.context = context;
        this.items = items;
        this.audioPlayer = audioPlayer;
        this.perItemAudio = perItemAudio;
        prefs = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Gives a view a rectangle with 5dp corners and a 1dp border; API 16 and above use
     * setBackground, older versions the older setBackgroundDrawable.
     */
    private void setRoundedBackground(View v, int color, int borderColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);

        int pixels = (int) (context.getResources().getDimension(R.dimen.size_5dp));
        gradientDrawable.setCornerRadius(pixels);
        int strokeWidth = (int) (context.getResources().getDimension(R.dimen.size_1dp));
        gradientDrawable.setStroke(strokeWidth, borderColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gradientDrawable);
        } else {
            v.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * Reads an image from the main APK expansion zip, using AppConfig.mainExpansionVersion as the
     * main version and 0 as the patch version. It returns null when the file cannot be opened or
     * decoded, and the stream is closed in every case.
     */
    private Bitmap loadBitmap(String fileName) {
        Bitmap bitmap = null;
        InputStream istr = null;
        try {
            istr = APKExpansionSupport.getAPKExpansionZipFile(context, AppConfig.mainExpansionVersion, 0).getInputStream(fileName);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (Exception e) {
            // an unreadable image leaves the bitmap null
        } finally {
            try {
                if (istr != null) {
                    istr.close();
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * Logs at error level, and only when AppConfig.debug is set.
     */
    private static void logDebug(String msg) {
        if (AppConfig.debug) {
            Log.e("ReorderingAdapter", msg);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages. This is
        // how drops and audioState changes get redrawn.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each page gets a freshly inflated layout; the shared fields below are pointed at this
        // page's views.
        View v = inflater.inflate(R.layout.single_item_editing_and_reordering, container, false);
        assert v != null;
        questionTextLayout = (LinearLayout) v.findViewById(R.id.layout_question_text);
        audioRoot = (RelativeLayout) v.findViewById(R.id.layout_audio_root);
        titleText = (TextView) v.findViewById(R.id.tv_title_text);
        tagText = (TextView) v.findViewById(R.id.tv_tag_text);
        imageView = (ImageView) v.findViewById(R.id.image_view);
        pauseIcon = (ImageView) v.findViewById(R.id.iv_pause);
        playIcon = (ImageView) v.findViewById(R.id.iv_play);
        stopIcon = (ImageView) v.findViewById(R.id.iv_stop);
        readButton = (Button) v.findViewById(R.id.button_read_text);

        final ReorderingQuestion question = items.get(position);

        titleText.setText(question.number + "." + question.title);
        String tagString = question.tagText;
        // Control, format, private-use and unassigned characters become "-" and each "--" pair
        // then becomes one "-", before the text is parsed as HTML; API 24 and above pass the
        // legacy mode flag.
        tagString = tagString.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "-").replaceAll("--", "-");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tagText.setText(Html.fromHtml(tagString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tagText.setText(Html.fromHtml(tagString));
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // Usable width is the screen width minus two 10dp margins.
        width = (int) (metrics.widthPixels - 2 * context.getResources().getDimension(R.dimen.size_10dp));
        height = questionTextLayout.getHeight();

        final ArrayList<String> words = question.choices;

        // A RelativeLayout that places each word by margins instead of by layout rules, so the
        // loop below works out every position itself.
        wordLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams wordLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        int left = 0;
        int top = 0;
        int textHeight = 0;
        // The loop runs one step past the last word: indices 0 to size-1 build the word chips, and
        // the final step builds an empty drop target that stands for the end of the sentence.
        for (int i = 0; i <= words.size(); i++) {
            if (i != words.size()) {
                final TextView textView = new TextView(context);
                // The tag is the word's index in choices; the drop handlers read it to know which
                // slots to shift.
                textView.setTag(i);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16sp));
                textView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                setRoundedBackground(textView, ContextCompat.getColor(context, R.color.dark_grey_5), ContextCompat.getColor(context, R.color.dark_grey_5));
                textView.setText(words.get(i));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                textView.setPadding((int) context.getResources().getDimension(R.dimen.size_8dp),
                        (int) context.getResources().getDimension(R.dimen.size_5dp),
                        (int) context.getResources().getDimension(R.dimen.size_8dp),
                        (int) context.getResources().getDimension(R.dimen.size_5dp));

                // Measuring with 0 for both specs means unspecified, which gives the chip's
                // natural one-line size before it is placed.
                textView.measure(0, 0);
                final int viewWidth = textView.getMeasuredWidth();

                // The last measured chip height is kept for the end target, which stays 0 when
                // there are no words.
                textHeight = textView.getMeasuredHeight();
                logDebug("TextView Height " + textHeight);

                // The limit subtracts the two 10dp margins again from a width that already
                // excludes them. For example, if the screen is 1080px and size_10dp is 30px, width
                // is 1020 and a chip wraps to the next row once its right edge would pass 960.
                if (left + textView.getMeasuredWidth() > width - 2 * context.getResources().getDimension(R.dimen.size_10dp)) {
                    top += textView.getMeasuredHeight() + (int) context.getResources().getDimension(R.dimen.size_8dp);
                    left = 0;
                }
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                p.setMargins(left, top, 0, 0);
                textView.setLayoutParams(p);
                wordLayout.addView(textView);

                left += textView.getMeasuredWidth();
                left += (int) context.getResources().getDimension(R.dimen.size_8dp);
                // On touch down the chip starts a drag that carries the chip itself as local state
                // and then hides it, so only the drag shadow shows; the drop or drag-end handler
                // makes it visible again.
                textView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            ClipData.Item item = new ClipData.Item("");
                            ClipData dragData = new ClipData("", new String[]{"text/plain"}, item);
                            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                v.startDragAndDrop(dragData, myShadow, v, 0);
                            } else {
                                v.startDrag(dragData, myShadow, v, 0);
                            }
                            v.setVisibility(View.GONE);
                            return true;
                        }
                        return false;
                    }
                });
                textView.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent dragEvent) {
                        // The local state is the dragged chip set in onTouch, so its tag gives the
                        // source index.
                        final View draggedView = (View) dragEvent.getLocalState();
                        TextView destinationTextView = (TextView) v;
                        final TextView draggedTextView = (TextView) draggedView;
                        switch (dragEvent.getAction()) {
                            case DragEvent.ACTION_DRAG_STARTED:
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:
                                break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                break;
                            case DragEvent.ACTION_DROP:
                                String destinationText = destinationTextView.getText().toString();
                                int destinationTag = (int) destinationTextView.getTag();
                                String draggedText = draggedTextView.getText().toString();
                                int draggedTag = (int) draggedTextView.getTag();

                                // Dropping on another chip puts the dragged word at that chip's
                                // index and shifts the words in between by one. For [A,B,C,D],
                                // dragging D (3) onto B (1) gives [A,D,B,C], and dragging A (0)
                                // onto C (2) gives [B,C,A,D]; dropping a chip on itself leaves the
                                // list unchanged.
                                if (draggedTag > destinationTag) {
                                    for (int i = destinationTag; i <= draggedTag; i++) {
                                        String temp = words.get(i);
                                        words.set(i, draggedText);
                                        draggedText = temp;
                                    }
                                } else {
                                    for (int i = destinationTag; i >= draggedTag; i--) {
                                        String temp = words.get(i);
                                        words.set(i, draggedText);
                                        draggedText = temp;
                                    }
                                }
                                question.choices = words;
                                draggedTextView.setVisibility(View.VISIBLE);
                                // Saves the new order as space-joined words; notifyDataSetChanged
                                // then rebuilds all pages, so the chips are redrawn from the
                                // updated list.
                                prefs.edit().putString("Question_no_" + question.number, TextUtils.join(" ", words)).apply();
                                notifyDataSetChanged();
                                break;
                            case DragEvent.ACTION_DRAG_ENDED:
                                // A drag that ended without a successful drop brings the hidden
                                // chip back; posting it runs the change after the drag has
                                // finished.
                                if (!dragEvent.getResult()) {
                                    logDebug("setting visible");
                                    draggedTextView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            draggedTextView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                break;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                break;
                        }
                        return true;
                    }
                });
            } else {
                // Its tag is words.size(), one past the last index, so a drop here means "move to
                // the end".
                final View destinationView = new View(context);
                destinationView.setTag(i);
                setRoundedBackground(destinationView, ContextCompat.getColor(context, android.R.color.transparent), ContextCompat.getColor(context, android.R.color.transparent));
                // The target is never measured, so the wrap check uses the size its params are given.
                int destinationViewWidth = (int) context.getResources().getDimension(R.dimen.size_50dp);
                // It uses the height of the last chip, so it lines up with that row.
                int destinationViewHeight = textHeight;

                if (left + destinationViewWidth > width - 2 * context.getResources().getDimension(R.dimen.size_10dp)) {
                    top += destinationViewHeight + (int) context.getResources().getDimension(R.dimen.size_8dp);
                    left = 0;
                }

                RelativeLayout.LayoutParams destinationViewParams = new RelativeLayout.LayoutParams(destinationViewWidth,
                        destinationViewHeight);
                destinationViewParams.setMargins(left, top, 0, 0);
                destinationView.setLayoutParams(destinationViewParams);
                wordLayout.addView(destinationView);
                destinationView.setOnDragListener(new View.OnDragListener() {
                    @Override
                    public boolean onDrag(View v, DragEvent dragEvent) {
                        final View draggedView = (View) dragEvent.getLocalState();
                        final TextView draggedTextView = (TextView) draggedView;
                        switch (dragEvent.getAction()) {
                            case DragEvent.ACTION_DRAG_STARTED:
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:
                                break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                break;
                            case DragEvent.ACTION_DROP:
                                int destinationTag = (int) v.getTag();
                                String draggedText = draggedTextView.getText().toString();
                                int draggedTag = (int) draggedTextView.getTag();

                                // Each word after the dragged one moves back by one and the
                                // dragged word goes to the last slot. For [A,B,C,D], dragging B
                                // (1) here gives [A,C,D,B].
                                for (int i = destinationTag - 1; i >= draggedTag; i--) {
                                    String temp = words.get(i);
                                    words.set(i, draggedText);
                                    draggedText = temp;
                                }
                                question.choices = words;
                                draggedTextView.setVisibility(View.VISIBLE);
                                prefs.edit().putString("Question_no_" + question.number, TextUtils.join(" ", words)).apply();
                                notifyDataSetChanged();
                                break;
                            case DragEvent.ACTION_DRAG_ENDED:
                                if (!dragEvent.getResult()) {
                                    logDebug("setting visible");
                                    draggedTextView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            draggedTextView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                break;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                break;
                        }
                        return true;
                    }
                });
            }
        }
        questionTextLayout.addView(wordLayout, wordLayoutParams);
        // The literal string "NULL" in imageFile, fullTextCode or audioFile means that part is
        // absent, and its view is hidden.
        if (question.imageFile.equals("NULL")) {
            imageView.setVisibility(View.GONE);
        } else {
            // A failed load gives a null bitmap, which leaves the image view empty.
            imageView.setImageBitmap(loadBitmap("Images/" + question.imageFile));
        }
        if (question.fullTextCode.equals("NULL")) {
            readButton.setVisibility(View.GONE);
        } else {
            readButton.setVisibility(View.VISIBLE);
            if (textReadListener != null) {
                // Only the first page built with a fullTextCode after textPlayed is cleared
                // triggers an automatic read.
                if (!textPlayed) {
                    textReadListener.onReadText(question.fullTextCode);
                    textPlayed = true;
                }
            }
        }
        // The icon drawables follow audioState; with any other value the icons keep whatever the
        // layout shows.
        if (question.audioFile.equals("NULL")) {
            audioRoot.setVisibility(View.GONE);
        } else {
            audioRoot.setVisibility(View.VISIBLE);
            // audioState: 0 reset, 1 playing, 2 paused, 3 stopped
            if (question.audioState == 0) {
                pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
            } else if (question.audioState == 1) {
                pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_selected));
                stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
            } else if (question.audioState == 2) {
                pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_selected));
                playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));
            } else if (question.audioState == 3) {
                pauseIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                playIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                stopIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_selected));
            }
        }
        // These handlers capture question and position for their own page, unlike the view
        // fields above.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(question.imageFile);
                }
            }
        });
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textReadListener != null) {
                    textReadListener.onReadText(question.fullTextCode);
                }
            }
        });
        pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause works only while the player is playing. It records the pause so the next
                // play resumes, marks state 2 and rebuilds the pages to show it.
                if (audioPlayer.mediaPlayer.isPlaying()) {
                    audioPlayer.mediaPlayer.pause();
                    paused = true;
                    if (perItemAudio) {
                        question.audioState = 2;
                        items.set(position, question);
                    } else {
                        allItemsUpdated = true;
                        for (int i = 0; i < items.size(); i++) {
                            ReorderingQuestion item = items.get(i);
                            item.audioState = 2;
                            items.set(i, item);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while audio is playing does nothing. Otherwise play either starts this
                // page's file from the "Audio/" folder, passing the page position, or resumes
                // after a pause.
                if (audioPlayer.mediaPlayer.isPlaying()) {
                } else {
                    if (!paused) {
                        audioPlayer.play("Audio/" + question.audioFile, position);
                    } else {
                        audioPlayer.mediaPlayer.start();
                        paused = false;
                    }
                    if (perItemAudio) {
                        question.audioState = 1;
                        items.set(position, question);
                    } else {
                        allItemsUpdated = true;
                        for (int i = 0; i < items.size(); i++) {
                            ReorderingQuestion item = items.get(i);
                            item.audioState = 1;
                            items.set(i, item);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        stopIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop acts only while playing or paused and clears paused, so the next play
                // reloads the file.
                if (audioPlayer.mediaPlayer.isPlaying() || paused) {
                    audioPlayer.mediaPlayer.stop();
                    paused = false;
                    if (perItemAudio) {
                        question.audioState = 3;
                        items.set(position, question);
                    } else {
                        allItemsUpdated = true;
                        for (int i = 0; i < items.size(); i++) {
                            ReorderingQuestion item = items.get(i);
                            item.audioState = 3;
                            items.set(i, item);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        container.addView(v);
        // Tagged "pager_<position>" so the page's view can be found from outside the adapter.
        v.setTag("pager_" + position);
        return v;
    }

    /**
     * Acts only while playing or paused. It resets just the given item to state 0, whatever
     * perItemAudio is.
     */
    public void resetItem(int position, ReorderingQuestion item) {
        if (audioPlayer.mediaPlayer.isPlaying() || paused) {
            audioPlayer.mediaPlayer.stop();
            paused = false;
            item.audioState = 0;
            items.set(position, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // nothing to do here
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
