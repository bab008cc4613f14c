/*
 * Builds one ViewPager page per multiple-choice question: a title, the question's HTML passage in
 * a WebView, the question text, an optional image from the main expansion file, an optional
 * read-text button, audio play/pause/stop icons and a RecyclerView of answer choices. Tapping a
 * choice saves its text in the "learning_app" preferences under "Question_no_" plus the question
 * number, then recolours the rows. The audio icons drive one shared AudioPlayer and one shared
 * paused flag. They record an audioState on the question, or on every question when singleItemMode
 * is false. Because getItemPosition returns POSITION_NONE, any notifyDataSetChanged, as in
 * stopAndReset, rebuilds every page from those stored states.
 */
package com.tallafen.englishlearninglounge.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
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
import com.tallafen.englishlearninglounge.utils.MultipleChoiceQuestion;
import com.tallafen.englishlearninglounge.utils.ReadTextListener;
import com.tallafen.englishlearninglounge.utils.SpacingItemDecoration;

import java.io.InputStream;
import java.util.ArrayList;

public class MultipleChoicePagerAdapter extends PagerAdapter {

    /**
     * Called with the question's imageFile value when a page's image is tapped; while it is null,
     * image taps do nothing.
     */
    public ImageClickListener imageListener;
    /**
     * Receives fullTextCode from the read button, and once automatically from the first page built
     * with a full text while readTextSent is still false.
     */
    public ReadTextListener readTextListener;
    /**
     * Public, yet reassigned to the pause icon of each page as it is inflated, so it holds the
     * icon of the most recently built page.
     */
    public ImageView pauseButton;
    /**
     * Shared by all pages. Only the four-argument constructor sets it, and the audio handlers and
     * stopAndReset dereference it, so it must be non-null before any of them run.
     */
    public AudioPlayer audioPlayer;
    /**
     * One flag for the whole adapter. It is true from a pause until play resumes or stop runs, and
     * it decides whether play resumes the player or loads a file afresh.
     */
    public Boolean paused = false;
    /**
     * Set to true after the automatic read-text call and never cleared in this class, so that call
     * happens at most once per adapter.
     */
    public Boolean readTextSent = false;
    /**
     * Set to true whenever an audio control in multi-item mode rewrites every question's
     * audioState; nothing in this class resets it.
     */
    public Boolean allItemsChanged = false;
    private Context context;
    /**
     * Reassigned to the answer adapter of each newly built page.
     */
    private AnswerChoiceAdapter choiceAdapter;
    /**
     * Stored by reference, so the audioState changes made here mutate the caller's list items.
     */
    private ArrayList<MultipleChoiceQuestion> questions;
    /**
     * These view fields, down to audioRoot, are reassigned by every instantiateItem call and so
     * refer only to the most recently inflated page. The click handlers therefore work through
     * captured locals and the clicked view's parent.
     */
    private TextView titleText;
    private WebView webView;
    private TextView questionText;
    private ImageView imageView;
    private ImageView playButton;
    private ImageView stopButton;
    private RecyclerView choiceList;
    private Button readButton;
    private RelativeLayout audioRoot;
    /**
     * The same "learning_app" file that ReviewPagerAdapter3 reads the stored answers from.
     */
    private SharedPreferences preferences;
    private LayoutInflater inflater;
    /**
     * When true, an audio control changes only the touched question's audioState. When false, it
     * sets the same state on every question, so all rebuilt pages show the same icons.
     */
    private Boolean singleItemMode = false;

    /**
     * Leaves audioPlayer null and singleItemMode false, so the audio controls work only after
     * audioPlayer is assigned through its public field.
     */
    public MultipleChoicePagerAdapter(Context context, ArrayList<MultipleChoiceQuestion> questions) {
        this.context = context;
        this.questions = questions;
        this.preferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Supplies the shared player and chooses between single-question and all-question audio state
     * updates.
     */
    public MultipleChoicePagerAdapter(Context context, ArrayList<MultipleChoiceQuestion> questions,
                                      AudioPlayer audioPlayer, Boolean singleItemMode) {
        this.context = context;
        this.questions = questions;
        this.audioPlayer = audioPlayer;
        this.singleItemMode = singleItemMode;
        this.preferences = context.getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stops playback, sets the given question back to state 0 and rebuilds all pages. It does
     * nothing when the player is neither playing nor paused. currentIndex must be a valid index
     * into questions.
     */
    public final void stopAndReset(int currentIndex, MultipleChoiceQuestion question) {

        if (audioPlayer.mediaPlayer.isPlaying() || paused) {

            audioPlayer.mediaPlayer.stop();
            paused = false;

            question.audioState = 0; // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active

            questions.set(currentIndex, question);

            // This rebuilds every page because getItemPosition returns POSITION_NONE; each page is
            // destroyed and re-instantiated with its icons taken from audioState.
            notifyDataSetChanged();

        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the root view that instantiateItem returns.
        return view.equals(object);
    }

    /**
     * Opens imageName in the main expansion file, version AppConfig.mainExpansionVersion, and decodes it. Any
     * exception gives null. The stream is closed whenever it was opened.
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
        // No pager state is saved, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the root view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as changed, so notifyDataSetChanged makes the ViewPager
        // destroy and rebuild them all instead of keeping views with old icons.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Not attached here; the view is added to container at the end, once all bindings and
        // listeners are set.
        View itemView = inflater.inflate(R.layout.single_item_multiple_choiche, container, false);

        assert itemView != null;

        audioRoot = (RelativeLayout) itemView.findViewById(R.id.layout_audio_root);
        titleText = (TextView) itemView.findViewById(R.id.tv_title_text);
        webView = (WebView) itemView.findViewById(R.id.web_view);
        questionText = (TextView) itemView.findViewById(R.id.tv_question_text);
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        pauseButton = (ImageView) itemView.findViewById(R.id.iv_pause);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play);
        stopButton = (ImageView) itemView.findViewById(R.id.iv_stop);
        choiceList = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        readButton = (Button) itemView.findViewById(R.id.button_read_text);

        // Captured as final so each page's listeners keep acting on their own question after the
        // view fields move on to another page.
        final MultipleChoiceQuestion question = questions.get(position);

        // For number 3 and title "Verbs" this shows "3.Verbs", with no space after the dot.
        titleText.setText(question.number + "." + question.title);

        // Replace control, format, private-use and unassigned Unicode characters with "-"
        final String htmlContent = question.tagText.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "-");

        // A transparent background lets the page layout show through behind the passage.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);

        // Hardware layer on API 19 and above, software layer below
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Prepends a style block. Images are scaled to the page width, and all text is 22px on
        // screens at least 600px wide and 15px below that, so a 480px-wide screen gets 15px text.
        // With a null base URL, the document gets about:blank as its base.
        webView.loadDataWithBaseURL(null, "<html><head><style>img {width:100% !important;}" +
                "" +
                "@media only screen and (min-width: 600px) {\n" +
                "*{" +
                "font-size:22px;" +
                "}\n" +
                "}\n" +
                "@media only screen and (max-width: 599px) {\n" +
                "*{" +
                "font-size:15px;" +
                "}\n" +
                "}</style></head>" + htmlContent, "text/html", "utf-8", null);

        questionText.setText(question.question);

        // imageFile, fullTextCode and audioFile must be non-null; the literal string "NULL" marks
        // that the item is absent.
        if (question.imageFile.equals("NULL")) {

            imageView.setVisibility(View.GONE);

        } else {

            // A failed read gives a null bitmap, so the ImageView shows no image.
            imageView.setImageBitmap(loadImage("Images/" + question.imageFile));

        }

        if (question.fullTextCode.equals("NULL")) {

            readButton.setVisibility(View.GONE);

        } else {

            readButton.setVisibility(View.VISIBLE);

            // Fires at most once per adapter, for the first page that has a full text and is built
            // while a listener is set; later pages rely on the button.
            if (readTextListener != null && !readTextSent) {

                readTextListener.onReadText(question.fullTextCode);
                readTextSent = true;

            }

        }

        if (question.audioFile.equals("NULL")) {

            audioRoot.setVisibility(View.GONE);

        } else {

            // An audioState outside 0 to 3 leaves the icons as the layout defines them.
            audioRoot.setVisibility(View.VISIBLE);

            // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active
            if (question.audioState == 0) {

                pauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                stopButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));

            } else if (question.audioState == 1) {

                pauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_selected));
                stopButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));

            } else if (question.audioState == 2) {

                pauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_selected));
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                stopButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));

            } else if (question.audioState == 3) {

                pauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                stopButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_selected));

            }

        }

        final ArrayList<String> answerChoices = question.choices;

        final int currentQuestionNumber = question.number;

        choiceList.setNestedScrollingEnabled(false);

        // Replaces the previous page's adapter in the choiceAdapter field.
        choiceAdapter = new AnswerChoiceAdapter(context, answerChoices, currentQuestionNumber);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

        choiceList.setLayoutManager(linearLayoutManager);

        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(10);

        // choiceList is freshly inflated, so it gets exactly one spacing decoration.
        choiceList.addItemDecoration(spacingItemDecoration);

        DefaultItemAnimator animator = new DefaultItemAnimator();

        choiceList.setItemAnimator(animator);

        choiceList.setAdapter(choiceAdapter);

        // Setting image click listener
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the raw imageFile value; when it is "NULL" the image view is hidden, so
                // no tap arrives.
                if (imageListener != null) imageListener.onImageClick(question.imageFile);

            }
        });

        // Setting read text listener
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (readTextListener != null) {

                    readTextListener.onReadText(question.fullTextCode);

                }

            }
        });

        // Setting up audio control
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a playing player can be paused; a tap while stopped or already paused
                // changes nothing.
                if (audioPlayer.mediaPlayer.isPlaying()) {

                    audioPlayer.mediaPlayer.pause();
                    paused = true;

                    // In multi-item mode every question gets state 2, so any page rebuilt later
                    // shows pause selected too.
                    if (singleItemMode) {

                        question.audioState = 2; // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active

                        questions.set(position, question);

                    } else {

                        allItemsChanged = true;

                        for (int i = 0; i < questions.size(); i++){

                            MultipleChoiceQuestion item = questions.get(i);

                            item.audioState = 2; // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active

                            questions.set(i, item);

                        }

                    }

                    // Reaches this page's three icons through the clicked icon's parent, because
                    // the button fields may belong to another page by now. All three icons must
                    // share that one parent.
                    View parentView = (View) v.getParent();

                    ImageView play = (ImageView) parentView.findViewById(R.id.iv_play);
                    ImageView pause = (ImageView) parentView.findViewById(R.id.iv_pause);
                    ImageView stop = (ImageView) parentView.findViewById(R.id.iv_stop);

                    pause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_selected));
                    play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                    stop.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));

                }

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignored while already playing.
                if (!audioPlayer.mediaPlayer.isPlaying()) {

                    // If the player was paused, playback resumes where it stopped. Otherwise
                    // "Audio/" + audioFile is loaded, with position passed to the player.
                    if (!paused) {

                        audioPlayer.play("Audio/" + question.audioFile, position);

                    } else {

                        audioPlayer.mediaPlayer.start();
                        paused = false;

                    }

                    if (singleItemMode) {

                        question.audioState = 1; // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active

                        questions.set(position, question);

                    } else {

                        allItemsChanged = true;

                        for (int i = 0; i < questions.size(); i++) {

                            MultipleChoiceQuestion item = questions.get(i);

                            item.audioState = 1; // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active

                            questions.set(i, item);

                        }

                    }

                    // Same parent lookup as in the pause handler, for the same reason.
                    View parentView = (View) v.getParent();

                    ImageView play = (ImageView) parentView.findViewById(R.id.iv_play);
                    ImageView pause = (ImageView) parentView.findViewById(R.id.iv_pause);
                    ImageView stop = (ImageView) parentView.findViewById(R.id.iv_stop);

                    pause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                    play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_selected));
                    stop.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_unselected));

                }

            }
        });

        // Acts only while playing or paused. It clears paused, so the next play loads the file
        // afresh instead of resuming.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (audioPlayer.mediaPlayer.isPlaying() || paused) {

                    audioPlayer.mediaPlayer.stop();
                    paused = false;

                    if (singleItemMode) {

                        question.audioState = 3; // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active

                        questions.set(position, question);

                    } else {

                        allItemsChanged = true;

                        for (int i = 0; i < questions.size(); i++) {

                            MultipleChoiceQuestion item = questions.get(i);

                            item.audioState = 3; // 0: Initial, 1: Play active, 2: Pause active, 3: Stop active

                            questions.set(i, item);

                        }

                    }

                    // Same parent lookup as in the pause handler; stop is shown selected and the
                    // others unselected.
                    View parentView = (View) v.getParent();

                    ImageView play = (ImageView) parentView.findViewById(R.id.iv_play);
                    ImageView pause = (ImageView) parentView.findViewById(R.id.iv_pause);
                    ImageView stop = (ImageView) parentView.findViewById(R.id.iv_stop);

                    pause.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_unselected));
                    play.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_unselected));
                    stop.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop_selected));

                }

            }
        });

        // Setting choice answer listener
        choiceList.addOnItemTouchListener(new AnswerChoiceAdapter.RecyclerItemClickListener(context, choiceList,
                new AnswerChoiceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, final int currentIndex) {

                        // Saves the chosen answer's text, not its index. For question 5, tapping
                        // "went" stores "Question_no_5" = "went", which ReviewPagerAdapter3 later
                        // compares with the correct answer. A second tap overwrites the first, and
                        // apply writes in the background.
                        preferences.edit().putString("Question_no_" + question.number,
                                answerChoices.get(currentIndex)).apply();

                        // v is the tapped row, so its parent is the choice RecyclerView.
                        RecyclerView recyclerView = (RecyclerView) v.getParent();

                        // Greys the first four attached rows. getChildAt returns null past the
                        // last attached row, so when fewer rows are attached the extra indexes are
                        // skipped.
                        for (int i = 0; i < 4; i++) {

                            final int resetIndex = i;

                            final View child = recyclerView.getChildAt(i);

                            if (child != null){

                                if (AppConfig.debug) Log.e("MultipleChoiceAdapter", "Current:" + currentIndex + ", Reset:" + resetIndex);

                                LinearLayout layoutSerial = (LinearLayout) child.findViewById(R.id.layout_serial_number);
                                TextView title = (TextView) child.findViewById(R.id.tv_title);
                                TextView serialNumber = (TextView) child.findViewById(R.id.tv_serial_number);

                                final int grey2 = ContextCompat.getColor(context, R.color.grey_2);

                                GradientDrawable shape = new GradientDrawable();
                                shape.setShape(GradientDrawable.OVAL);
                                shape.setColor(grey2);
                                // Fill and stroke use the same grey, so the reset circle shows no
                                // separate border.
                                shape.setStroke((int) context.getResources().getDimension(R.dimen.size_2dp), grey2);

                                // setBackground exists from API 16; older versions need
                                // setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                    layoutSerial.setBackground(shape);

                                } else {

                                    layoutSerial.setBackgroundDrawable(shape);

                                }

                                title.setTextColor(ContextCompat.getColor(context, R.color.grey_6));
                                serialNumber.setTextColor(ContextCompat.getColor(context, R.color.grey_6));


                            }

                        }

                        // After the reset, only the tapped row is highlighted: a green_7 circle
                        // with a green_8 border and black text. Doing this before the loop would
                        // let the loop grey it again.
                        LinearLayout layoutSerial = (LinearLayout) v.findViewById(R.id.layout_serial_number);
                        TextView title = (TextView) v.findViewById(R.id.tv_title);
                        TextView serialNumber = (TextView) v.findViewById(R.id.tv_serial_number);

                        final int green7 = ContextCompat.getColor(context, R.color.green_7);
                        final int green8 = ContextCompat.getColor(context, R.color.green_8);

                        GradientDrawable shape = new GradientDrawable();
                        shape.setShape(GradientDrawable.OVAL);
                        shape.setColor(green7);
                        shape.setStroke((int) context.getResources().getDimension(R.dimen.size_2dp), green8);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            layoutSerial.setBackground(shape);

                        } else {

                            layoutSerial.setBackgroundDrawable(shape);

                        }

                        title.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                        serialNumber.setTextColor(ContextCompat.getColor(context, android.R.color.black));

                        // Redraws the answer rows from the stored answer once all rows have been
                        // recoloured.
                        choiceAdapter.notifyDataSetChanged();

                    }
                }));

        // Added only now, after every binding and listener is in place.
        container.addView(itemView);

        // Tags the page with its position, e.g. "pager_2" for position 2, which findViewWithTag on
        // the container can match.
        itemView.setTag("pager_" + position);

        // The returned view becomes the key that isViewFromObject and destroyItem receive.
        return itemView;

    }

}
