/*
 * Runs one quiz screen, chosen by the intent's test_type extra. The paged types (multiple choice,
 * gap fill, editing, reordering and the level test) load their questions from the content database
 * into a matching pager adapter, while the matching type builds two shuffled tap columns in code.
 * The activity receives the adapters' image, text-reader and audio callbacks and shows full-screen
 * overlays for an image preview and a read-along passage. Page changes swap the navigation buttons
 * and stop or refresh audio for listening questions. Matching answers and their colours are kept
 * in shared preferences under per-question keys, and marking the quiz hands the active question
 * list to ResultActivity, sometimes after an interstitial ad.
 */
package com.tallafen.englishlearninglounge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.tallafen.englishlearninglounge.adapter.EditingPagerAdapter;
import com.tallafen.englishlearninglounge.adapter.GapFillAdapter;
import com.tallafen.englishlearninglounge.adapter.MultipleChoicePagerAdapter;
import com.tallafen.englishlearninglounge.adapter.ReorderingAdapter;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.AudioPlayer;
import com.tallafen.englishlearninglounge.utils.AutoResizeTextView;
import com.tallafen.englishlearninglounge.utils.Choice;
import com.tallafen.englishlearninglounge.utils.ColumnQuestion;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.EditingQuestion;
import com.tallafen.englishlearninglounge.utils.GapFillQuestion;
import com.tallafen.englishlearninglounge.utils.ImageClickListener;
import com.tallafen.englishlearninglounge.utils.ImagePreviewListener;
import com.tallafen.englishlearninglounge.utils.MultipleChoiceQuestion;
import com.tallafen.englishlearninglounge.utils.ReadTextListener;
import com.tallafen.englishlearninglounge.utils.ReorderingQuestion;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Serves as the image, read-text and audio callback for the adapters: the load methods assign this
 * instance to each adapter's listener fields, and AudioPlayer reports back through onAudioResult.
 */
public class TestActivity extends AppCompatActivity implements ImagePreviewListener, ImageClickListener, ReadTextListener{

    /**
     * Hosts the question adapter for every test type except Matching; its current item drives the
     * navigation buttons and the audio reset on page changes.
     */
    private ViewPager viewPager;

    /**
     * The pager area and the matching area are alternatives, and loadMatching shows one and hides
     * the other; the image preview and text reader are overlays toggled by their own buttons.
     */
    private View pagerContainer;
    private View matchingContent;
    private View imagePreviewContent;
    private View textReaderContent;

    /**
     * Columns of matching cells. Child i in each column shows entry i of leftItems or rightItems,
     * and the click handlers rely on that to map a view back to its choice.
     */
    LinearLayout leftColumn;
    LinearLayout rightColumn;

    private TextView titleText;

    private WebView textReaderWebView;
    private WebView tagTextWebView;

    private Button unitPageButton;
    private Button markQuizButton;
    private Button startButton;

    /**
     * The learning_app preferences file: holds the ad-removal flag, the interstitial counter and
     * the matching answers keyed by question number.
     */
    SharedPreferences prefs;

    private ImageView forwardImage;
    private ImageView backButton;
    private ImageView closePreviewButton;
    private ImageView previewImage;

    /**
     * Intent extras. test_type and question_type are read throughout without null checks, so both
     * must be supplied by the caller.
     */
    private Bundle extras;
    /**
     * Colour string from the latest pickColor draw; the right-column handler saves it as the
     * pair's colour, and the left-column undo returns it to the unused pool when no pair was made.
     */
    private String selectedColor;

    /**
     * Background for the next left and right picks. It stays the same until a pair is completed or
     * an undo frees a colour, and then pickColor replaces it.
     */
    private int currentColor;

    /**
     * Page selected last, compared with the new page in onPageSelected to tell which neighbour was
     * left; it starts at 0, matching the first page.
     */
    private int previousPosition;
    /**
     * Number of the matching question whose left text was picked last; the right-column handler
     * saves the answer under this number.
     */
    private int questionNumber;
    /**
     * Count of quiz markings persisted under interstitial; a value divisible by three triggers an
     * ad when one is loaded.
     */
    private int interstitialCount;

    private DatabaseManager contentDatabase;

    /**
     * Only the list for the current test_type is filled, and level_test reuses gapFillList. That
     * list is what onAudioResult updates and what is sent to the results screen.
     */
    private ArrayList<MultipleChoiceQuestion> multipleChoiceList;
    private ArrayList<GapFillQuestion> gapFillList;
    private ArrayList<EditingQuestion> editingList;
    private ArrayList<ReorderingQuestion> reorderingList;

    /**
     * Matching rows in the order the database returns them; used to map a cell's text back to its
     * question number.
     */
    ArrayList<ColumnQuestion> matchingList;

    /**
     * Choice state for the matching columns after shuffling. The index equals the cell's tag and
     * child index, and selected marks a cell that is picked or paired.
     */
    ArrayList<Choice> leftItems = new ArrayList<>();
    ArrayList<Choice> rightItems = new ArrayList<>();

    /**
     * Full palette from resources. unusedColors and usedColors split the drawn colours between
     * them: a string moves to usedColors on each draw and back on undo.
     */
    private List<String> colorNames = new ArrayList<>();

    ArrayList<String> unusedColors;
    ArrayList<String> usedColors = new ArrayList<>();

    /**
     * Only the adapter for the current test_type is created and the others stay null, which is why
     * every handler branches on test_type before touching one.
     */
    private MultipleChoicePagerAdapter multipleChoiceAdapter;
    private GapFillAdapter gapFillAdapter;
    private EditingPagerAdapter editingAdapter;
    private ReorderingAdapter reorderingAdapter;

    /**
     * Created only for listening question types and null otherwise; the page listener uses that
     * null to skip audio handling.
     */
    private AudioPlayer audioPlayer;

    /**
     * Created only when the ad-removal flag is absent from prefs, otherwise null.
     */
    private InterstitialAd interstitialAd;

    /**
     * Index of the unpaired left pick and of the last right pick, -1 when there is none. Each pick
     * clears the other column's index so a later tap does not repaint a paired cell.
     */
    private int leftSelected = -1;
    private int rightSelected = -1;
    /**
     * Last pager index, list size minus one. With an empty list it is -1, which no page position
     * can equal.
     */
    private int lastIndex;

    /**
     * Matching state: leftChosen means a left cell is picked, rightChosen that it has been paired
     * with a right cell, and colorReset that an undo freed a colour so the next left pick must
     * draw a new one. The shown handlers set and clear rightPending together with rightChosen.
     */
    boolean leftChosen = false;
    private boolean rightChosen = false;
    private boolean rightPending = false;
    /**
     * Stays true unless two neighbouring questions share one audio file. It decides whether a page
     * change stops the page just left or refreshes the whole adapter.
     */
    private boolean sequentialAudio = true;
    boolean colorReset = false;

    /**
     * Static handle to the most recently created instance, assigned at the start of onCreate.
     */
    public static Activity currentActivity;

    private AutoResizeTextView titleView;



    /**
     * Finds the height a matching cell needs for the text in textView. It takes the display width,
     * subtracts two size_10dp margins, halves the result for one column and measures with that
     * width as an upper bound and no height limit. The view's padding and text size are
     * overwritten so the measurement uses cell-like metrics. Example: a 1080 px display with
     * size_10dp at 30 px leaves 1020 px, so the text wraps within 510 px.
     */
    private int measureHeight(TextView textView){
        Display display =((WindowManager) textView.getContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        // getSize needs API 13; older devices fall back to the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        // applyDimension with COMPLEX_UNIT_PX returns its value unchanged, so this subtracts the
        // pixel size of two size_10dp margins.
        width -= (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_10dp)*2,
                getResources().getDisplayMetrics()
        );

        textView.setPadding(30, 20, 30, 20);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16sp));
        textView.measure(View.MeasureSpec.makeMeasureSpec(width/2, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    /**
     * Draws a random colour string from unusedColors, moves it to usedColors, records it in
     * selectedColor and returns it as a parsed colour int. unusedColors must not be empty, since
     * nextInt throws IllegalArgumentException for a bound of zero. Example: with four unused
     * colours and a draw of 2, the third string is taken and three remain.
     */
    public int pickColor() {

        Random rand = new Random();
        logDebug("UnusedColors Size " + unusedColors.size() + ", UsedColors Size " + usedColors.size());
        int randomNum = rand.nextInt(unusedColors.size());

        logDebug("Random " + randomNum);

        selectedColor = unusedColors.get(randomNum);

        int colorInt = Color.parseColor(selectedColor);
        usedColors.add(selectedColor);

        // Removing by int index drops exactly the drawn entry, even if the palette holds the same
        // string twice.
        unusedColors.remove(randomNum);
        return colorInt;
    }

    /**
     * Replaces the view's background with a rectangle filled with bgColor and edged by a 1dp
     * stroke of borderColor. It is used both to highlight picks and to restore the plain white
     * cell.
     */
    final void setBorder(View view, int bgColor, int borderColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(bgColor);
        int strokeWidth = (int) getResources().getDimension(R.dimen.size_1dp);
        gradientDrawable.setStroke(strokeWidth, borderColor);
        // setBackground exists from API 16; older devices get the same drawable through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(gradientDrawable);
        } else {
            view.setBackgroundDrawable(gradientDrawable);
        }
    }

    // Reads an image from the expansion file; returns null when it cannot be read.
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            // Opens the main expansion zip at the version given in AppConfig, with patch version
            // 0, and reads the entry at path.
            stream = APKExpansionSupport.getAPKExpansionZipFile(getApplicationContext(), AppConfig.mainExpansionVersion, 0).getInputStream(path);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            // Any failure while opening or decoding returns the bitmap as it stands, which is null
            // if decoding was not reached. The finally block still runs and closes the stream.
            return bitmap;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // closing failure is ignored
                }
            }
        }
        return bitmap;
    }

    /**
     * Shows the preview overlay and loads the named image from the Images folder of the expansion
     * file. When loadBitmap returns null, the ImageView is cleared instead of keeping an older
     * image.
     */
    @Override
    public void onImageClick(String image) {
        imagePreviewContent.setVisibility(View.VISIBLE);
        previewImage.setImageBitmap(loadBitmap("Images/" + image));
    }

    @Override
    public void onAudioResult(boolean isSuccess, int position) {
        // The index from the player is used to clear audioState on that question in the active
        // list. Only the paged test types are handled.
        if (extras.getString("test_type").equals("Multiple choice")) {
            MultipleChoiceQuestion question = multipleChoiceList.get(position);
            question.audioState = 0;
            multipleChoiceList.set(position, question);
        } else if (extras.getString("test_type").equals("Gap fill")) {
            GapFillQuestion question = gapFillList.get(position);
            question.audioState = 0;
            gapFillList.set(position, question);
        } else if (extras.getString("test_type").equals("Editing")){
            EditingQuestion question = editingList.get(position);
            question.audioState = 0;
            editingList.set(position, question);
        } else if (extras.getString("test_type").equals("Reordering")) {
            ReorderingQuestion question = reorderingList.get(position);
            question.audioState = 0;
            reorderingList.set(position, question);
        }
        // Icons are looked up on the page currently shown, using its pager_ tag. This relies on
        // each page view being tagged pager_ plus its position, so the reset reaches the visible
        // page only.
        View pagerView = viewPager.findViewWithTag("pager_" + viewPager.getCurrentItem());
        ImageView playIcon = (ImageView) pagerView.findViewById(R.id.iv_play);
        ImageView pauseImageView = (ImageView) pagerView.findViewById(R.id.iv_pause);
        ImageView stopImageView = (ImageView) pagerView.findViewById(R.id.iv_stop);
        pauseImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_unselected));
        playIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_unselected));
        stopImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_stop_unselected));
        // A failed playback shows the expansion-file warning and offers to open the app's store
        // listing.
        if (!isSuccess) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestActivity.this);
            alertDialogBuilder.setTitle("Alert!");
            alertDialogBuilder.setMessage(getResources().getString(R.string.expansion_file_not_found_warning))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The market scheme opens an installed store app. If no activity
                            // handles it, the ActivityNotFoundException is caught and the web
                            // listing URL is opened instead.
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // These flags keep the store activity out of history and in a task
                            // apart from this one.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                          }

                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Opens the text-reader overlay with the passage stored under code. Control, format,
     * private-use and unassigned characters become dashes, and one pass then turns each pair of
     * dashes into one, so three replaced characters in a row end as two dashes. The database is
     * open only around the lookup. The navigation buttons stay disabled until the start button
     * closes the overlay, so the pager cannot move underneath it.
     */
    @Override
    public void onReadText(String code) {
        textReaderContent.setVisibility(View.VISIBLE);
        textReaderWebView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_4));
        contentDatabase.open();
        String text = contentDatabase.getFullText(code);
        String editedText = text.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "-");
        String fullText = editedText.replaceAll("--", "-");
        textReaderWebView.loadDataWithBaseURL(null, fullText, "text/html; charset=UTF-8;", "UTF-8", null);
        contentDatabase.close();
        markQuizButton.setEnabled(false);
        backButton.setEnabled(false);
        forwardImage.setEnabled(false);
        unitPageButton.setEnabled(false);
    }

    /**
     * Defers to the default handling, which finishes the activity; the unit button also leaves
     * through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds views, reads extras, prepares the interstitial ad, loads the questions for test_type,
     * then wires the pager listener and the buttons. Loading happens before the listener is
     * attached, so lastIndex and the adapter are set by the time pages change.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.activity_test);
        pagerContainer = findViewById(R.id.content_view_pager);
        matchingContent = findViewById(R.id.content_matching);
        imagePreviewContent = findViewById(R.id.content_image_preview);
        textReaderContent = findViewById(R.id.content_text_reader);
        leftColumn = (LinearLayout) findViewById(R.id.layout_left_column);
        rightColumn = (LinearLayout) findViewById(R.id.layout_right_column);
        titleView = (AutoResizeTextView) findViewById(R.id.tv_title);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        tagTextWebView = (WebView) findViewById(R.id.web_view_tag_text);
        unitPageButton = (Button) findViewById(R.id.button_unit_page);
        markQuizButton = (Button) findViewById(R.id.button_mark_quiz);
        backButton = (ImageView) findViewById(R.id.iv_back);
        forwardImage = (ImageView) findViewById(R.id.iv_forward);
        closePreviewButton = (ImageView) findViewById(R.id.iv_close_preview);
        previewImage = (ImageView) findViewById(R.id.image_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        textReaderWebView = (WebView) findViewById(R.id.web_view);
        textReaderWebView = (WebView) findViewById(R.id.web_view);
        startButton = (Button) findViewById(R.id.button_start);
        // The caller must pass test_type, question_type, level_name, unit_name and unit_no.
        extras = getIntent().getExtras();
        contentDatabase = DatabaseManager.getInstance(getApplication());
        prefs = getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        // Defaults to 1, so a fresh install shows no ad at the first marking because 1 % 3 is 1.
        interstitialCount = prefs.getInt("interstitial", 1);
        titleView.setSingleLine(false);
        titleView.resetTextSize();
        titleView.setText(extras.getString("question_type"));

        // Only the presence of the ad-removal key is tested; its stored value plays no part.
        if (!prefs.contains("com.englishlearninglounge.removeads")) {

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // When the ad is closed, the results screen opens with the same bundle keys the mark
            // button builds, so the ad only delays navigation.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Bundle bundle = new Bundle();
                    bundle.putString("test_type", extras.getString("test_type"));
                    if (extras.getString("test_type").equals("Multiple choice")) {
                        bundle.putParcelableArrayList("arraylist", multipleChoiceList);
                    } else if (extras.getString("test_type").equals("Gap fill")) {
                        bundle.putParcelableArrayList("arraylist", gapFillList);
                    } else if (extras.getString("test_type").equals("Editing")) {
                        bundle.putParcelableArrayList("arraylist", editingList);
                    } else if (extras.getString("test_type").equals("Reordering")) {
                        bundle.putParcelableArrayList("arraylist", reorderingList);
                    } else if (extras.getString("test_type").equals("Matching")) {
                        bundle.putParcelableArrayList("arraylist", matchingList);
                    } else if (extras.getString("test_type").equals("level_test")) {
                        bundle.putParcelableArrayList("arraylist", gapFillList);
                    }
                    bundle.putString("level_name", extras.getString("level_name"));
                    bundle.putString("question_type", extras.getString("question_type"));
                    bundle.putString("unit_name", extras.getString("unit_name"));
                    bundle.putInt("unit_no", extras.getInt("unit_no"));
                    Intent intent = new Intent(TestActivity.this, ResultActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        // Multiple choice is loaded inline, following the same steps as the load methods below.
        if (extras.getString("test_type").equals("Multiple choice")) {
            multipleChoiceList = new ArrayList<>();
            contentDatabase.open();
            multipleChoiceList = contentDatabase.getChoiceQuestions(extras.getInt("unit_no"), extras.getString("level_name"), extras.getString("question_type"), "ZMULTIPLECHOICELIST");
            lastIndex = multipleChoiceList.size() - 1;
            // For listening tests, sequentialAudio turns false as soon as two consecutive
            // questions share an audio file other than NULL. Example: files a, b, b give false at
            // index 2, while a, NULL, NULL stays true because NULL entries are skipped. The loop
            // starts at 1 so each item is compared with the one before it.
            if (extras.getString("question_type").contains("Listening")) {
                for (int i = 1; i < multipleChoiceList.size(); i++) {
                    if (!multipleChoiceList.get(i).audioFile.equals("NULL") && multipleChoiceList.get(i).audioFile.equals
                            (multipleChoiceList.get(i - 1).audioFile)) {
                        sequentialAudio = false;
                        break;
                    }
                }
                // One AudioPlayer per activity, with this activity as its listener so that
                // onAudioResult receives its results.
                audioPlayer = new AudioPlayer(getApplicationContext());
                audioPlayer.listener = this;
                multipleChoiceAdapter = new MultipleChoicePagerAdapter(getApplicationContext(),
                        multipleChoiceList, audioPlayer, sequentialAudio);
            } else {
                multipleChoiceAdapter = new MultipleChoicePagerAdapter(getApplicationContext(), multipleChoiceList);
            }
            multipleChoiceAdapter.imageListener = this;
            multipleChoiceAdapter.readTextListener = this;
            viewPager.setAdapter(multipleChoiceAdapter);
            contentDatabase.close();
        } else if (extras.getString("test_type").equals("Gap fill")) {
            loadGapFill();
        } else if (extras.getString("test_type").equals("Editing")) {
            loadEditing();
        } else if (extras.getString("test_type").equals("Reordering")) {
            loadReordering();
        } else if (extras.getString("test_type").equals("Matching")) {
            loadMatching();
        } else if (extras.getString("test_type").equals("level_test")) {
            unitPageButton.setText(getResources().getString(R.string.my_app));
            loadLevelTest();
        }

        // On each page change the navigation buttons are switched for the new page, then playback
        // state is kept in step with the page just left.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Position 0 is tested first, so a one-question test shows the unit button and
                // forward arrow rather than the mark button.
                if (position == 0) {
                    unitPageButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    markQuizButton.setVisibility(View.INVISIBLE);
                    forwardImage.setVisibility(View.VISIBLE);
                } else if (position == lastIndex) {
                    markQuizButton.setVisibility(View.VISIBLE);
                    forwardImage.setVisibility(View.GONE);
                    unitPageButton.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    unitPageButton.setVisibility(View.INVISIBLE);
                    markQuizButton.setVisibility(View.INVISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    forwardImage.setVisibility(View.VISIBLE);
                }
                // When questions share audio, the adapters flag that every item changed. The
                // refresh is applied here on the next page change, and the flag is cleared so it
                // runs only once.
                if (audioPlayer != null && !sequentialAudio) {
                    if (extras.getString("test_type").equals("Multiple choice")) {
                        if (multipleChoiceAdapter.allItemsChanged) {
                            multipleChoiceAdapter.notifyDataSetChanged();
                            multipleChoiceAdapter.allItemsChanged = false;
                        }
                    } else if (extras.getString("test_type").equals("Gap fill")) {
                        if (gapFillAdapter.allItemsChanged) {
                            gapFillAdapter.notifyDataSetChanged();
                            gapFillAdapter.allItemsChanged = false;
                        }
                    } else if (extras.getString("test_type").equals("Editing")) {
                        if (editingAdapter.applyToAll) {
                            editingAdapter.notifyDataSetChanged();
                            editingAdapter.applyToAll = false;
                        }
                    } else if (extras.getString("test_type").equals("Reordering")) {
                        if (reorderingAdapter.allItemsUpdated) {
                            reorderingAdapter.notifyDataSetChanged();
                            reorderingAdapter.allItemsUpdated = false;
                        }
                    }
                }
                // With sequential audio only the page just left is stopped. Moving from page 3 to
                // page 2 resets question 3, and moving from 2 to 3 resets question 2. This relies
                // on the new page being adjacent to the old one, as it is with the arrows and
                // swipes.
                if (previousPosition > position) {
                    logDebug("Left");
                    logDebug("Position " + position);
                    if (audioPlayer != null && sequentialAudio) {
                        if (extras.getString("test_type").equals("Multiple choice")) {
                            MultipleChoiceQuestion question = multipleChoiceList.get(position + 1);
                            multipleChoiceAdapter.stopAndReset(position + 1, question);
                        } else if (extras.getString("test_type").equals("Gap fill")) {
                            GapFillQuestion question = gapFillList.get(position + 1);
                            gapFillAdapter.stopItem(position + 1, question);
                        } else if (extras.getString("test_type").equals("Editing")) {
                            EditingQuestion question = editingList.get(position + 1);
                            editingAdapter.resetItem(position + 1, question);
                        } else if (extras.getString("test_type").equals("Reordering")) {
                            ReorderingQuestion question = reorderingList.get(position + 1);
                            reorderingAdapter.resetItem(position + 1, question);
                        }
                    }
                } else {
                    logDebug("Right");
                    logDebug("Position " + position);
                    if (audioPlayer != null && sequentialAudio) {
                        if (extras.getString("test_type").equals("Multiple choice")) {
                            MultipleChoiceQuestion question = multipleChoiceList.get(position - 1);
                            multipleChoiceAdapter.stopAndReset(position - 1, question);
                        } else if (extras.getString("test_type").equals("Gap fill")) {
                            GapFillQuestion question = gapFillList.get(position - 1);
                            gapFillAdapter.stopItem(position - 1, question);
                        } else if (extras.getString("test_type").equals("Editing")) {
                            EditingQuestion question = editingList.get(position - 1);
                            editingAdapter.resetItem(position - 1, question);
                        } else if (extras.getString("test_type").equals("Reordering")) {
                            ReorderingQuestion question = reorderingList.get(position - 1);
                            reorderingAdapter.resetItem(position - 1, question);
                        }
                    }
                }
                previousPosition = position;
            }
        });

        // The arrows move one page at a time. ViewPager clamps the index, and the page listener
        // hides each arrow where it has nowhere to go.
        forwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        // Leaves the test through onBackPressed, the same way as the system back key.
        unitPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestActivity.this.onBackPressed();
            }
        });

        markQuizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is checked before interstitialAd, so when the ad-removal key exists the
                // condition stops before touching the null ad. Example: a stored count of 3 with a
                // loaded ad shows the ad and saves 4; counts 4 and 5 go straight to results, and 6
                // shows an ad again if one is loaded.
                if (!prefs.contains("com.englishlearninglounge.removeads") && interstitialAd.isLoaded()
                        && interstitialCount % 3 == 0) {
                    // After the ad, navigation to results happens in onAdClosed.
                    interstitialAd.show();
                    interstitialCount++;
                    prefs.edit().putInt("interstitial", interstitialCount).apply();
                } else {
                    // The counter goes up on every marking, with or without an ad, and is saved so
                    // it carries over to later runs.
                    interstitialCount++;
                    prefs.edit().putInt("interstitial", interstitialCount).apply();
                    // The results bundle carries the test type, the active question list under
                    // arraylist, and the level, question type and unit values that were passed in.
                    Bundle bundle = new Bundle();
                    bundle.putString("test_type", extras.getString("test_type"));
                    if (extras.getString("test_type").equals("Multiple choice")) {
                        bundle.putParcelableArrayList("arraylist", multipleChoiceList);
                    } else if (extras.getString("test_type").equals("Gap fill")) {
                        bundle.putParcelableArrayList("arraylist", gapFillList);
                    } else if (extras.getString("test_type").equals("Editing")) {
                        bundle.putParcelableArrayList("arraylist", editingList);
                    } else if (extras.getString("test_type").equals("Reordering")) {
                        bundle.putParcelableArrayList("arraylist", reorderingList);
                    } else if (extras.getString("test_type").equals("Matching")) {
                        bundle.putParcelableArrayList("arraylist", matchingList);
                    } else if (extras.getString("test_type").equals("level_test")) {
                        bundle.putParcelableArrayList("arraylist", gapFillList);
                    }
                    bundle.putString("level_name", extras.getString("level_name"));
                    bundle.putString("question_type", extras.getString("question_type"));
                    bundle.putString("unit_name", extras.getString("unit_name"));
                    bundle.putInt("unit_no", extras.getInt("unit_no"));
                    Intent intent = new Intent(TestActivity.this, ResultActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Hides the image overlay; the bitmap stays in the ImageView until the next preview
        // replaces it.
        closePreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePreviewContent.setVisibility(View.GONE);
            }
        });

        // Closes the text reader and enables the navigation that onReadText disabled.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textReaderContent.setVisibility(View.GONE);
                markQuizButton.setEnabled(true);
                backButton.setEnabled(true);
                forwardImage.setEnabled(true);
                unitPageButton.setEnabled(true);
            }
        });
    }

    /**
     * Loads editing questions for the unit, level and question type and builds an
     * EditingPagerAdapter, with audio for listening types. It applies the same sequentialAudio
     * rule as multiple choice, and the database is open only across the query.
     */
    private void loadEditing() {
        editingList = new ArrayList<>();
        contentDatabase.open();
        // The empty list created above is replaced by the query result, and lastIndex is taken
        // from that result.
        editingList = contentDatabase.getSentenceQuestions(extras.getInt("unit_no"),
                extras.getString("level_name"), extras.getString("question_type"), "ZEDITINGLIST");
        lastIndex = editingList.size() - 1;

        if (extras.getString("question_type").contains("Listening")) {
            for (int i = 1; i < editingList.size(); i++) {
                if (!editingList.get(i).audioFile.equals("NULL") &&
                        editingList.get(i).audioFile.equals(editingList.get(i - 1).audioFile)) {
                    sequentialAudio = false;
                    break;
                }
            }
            audioPlayer = new AudioPlayer(getApplicationContext());
            audioPlayer.listener = this;
            editingAdapter = new EditingPagerAdapter(getApplicationContext(), editingList, audioPlayer, sequentialAudio);
        } else {
            editingAdapter = new EditingPagerAdapter(getApplicationContext(), editingList);
        }
        editingAdapter.imageClickListener = this;
        // speechListener receives this activity as the text-reader callback.
        editingAdapter.speechListener = this;
        viewPager.setAdapter(editingAdapter);
        contentDatabase.close();
    }

    /**
     * Gap-fill counterpart of loadEditing. Questions come from getWordQuestions and feed a
     * GapFillAdapter that calls this activity for images and text reading.
     */
    private void loadGapFill() {
        gapFillList = new ArrayList<>();
        contentDatabase.open();
        gapFillList = contentDatabase.getWordQuestions(extras.getInt("unit_no"),
                extras.getString("level_name"), extras.getString("question_type"), "ZGAPFILLLIST");
        lastIndex = gapFillList.size() - 1;

        if (extras.getString("question_type").contains("Listening")) {
            for (int i = 1; i < gapFillList.size(); i++) {
                if (!gapFillList.get(i).audioFile.equals("NULL") && gapFillList.get(i).audioFile.equals
                        (gapFillList.get(i - 1).audioFile)) {
                    sequentialAudio = false;
                    break;
                }
            }
            audioPlayer = new AudioPlayer(getApplicationContext());
            audioPlayer.listener = this;
            gapFillAdapter = new GapFillAdapter(getApplicationContext(), gapFillList, audioPlayer, sequentialAudio);
        } else {
            gapFillAdapter = new GapFillAdapter(getApplicationContext(), gapFillList);
        }
        gapFillAdapter.imageClickListener = this;
        gapFillAdapter.readTextListener = this;
        viewPager.setAdapter(gapFillAdapter);
        contentDatabase.close();
    }

    /**
     * Reordering counterpart of loadEditing. Questions come from getShuffledQuestions and feed a
     * ReorderingAdapter that calls this activity for images and text reading.
     */
    private void loadReordering() {
        reorderingList = new ArrayList<>();
        contentDatabase.open();
        reorderingList = contentDatabase.getShuffledQuestions(extras.getInt("unit_no"),
                extras.getString("level_name"), extras.getString("question_type"), "ZREORDERINGLIST");
        lastIndex = reorderingList.size() - 1;

        if (extras.getString("question_type").contains("Listening")) {
            for (int i = 1; i < reorderingList.size(); i++) {
                if (!reorderingList.get(i).audioFile.equals("NULL") &&
                        reorderingList.get(i).audioFile.equals(reorderingList.get(i - 1).audioFile)) {
                    sequentialAudio = false;
                    break;
                }
            }
            audioPlayer = new AudioPlayer(getApplicationContext());
            audioPlayer.listener = this;
            reorderingAdapter = new ReorderingAdapter(getApplicationContext(), reorderingList, audioPlayer, sequentialAudio);
        } else {
            reorderingAdapter = new ReorderingAdapter(getApplicationContext(), reorderingList);
        }
        reorderingAdapter.imageClickListener = this;
        reorderingAdapter.textReadListener = this;
        viewPager.setAdapter(reorderingAdapter);
        contentDatabase.close();
    }

    /**
     * Loads the level test from getLevelTestQuestions, with no unit or level filter, and shows it
     * through a GapFillAdapter with only the image callback attached. Because it fills gapFillList
     * and gapFillAdapter, onPause and onDestroy handle it like gap fill.
     */
    private void loadLevelTest() {
        gapFillList = new ArrayList<>();
        contentDatabase.open();
        gapFillList = contentDatabase.getLevelTestQuestions();
        lastIndex = gapFillList.size() - 1;

        if (extras.getString("question_type").contains("Listening")) {
            for (int i = 1; i < gapFillList.size(); i++) {
                if (!gapFillList.get(i).audioFile.equals("NULL") && gapFillList.get(i).audioFile.equals
                        (gapFillList.get(i - 1).audioFile)) {
                    sequentialAudio = false;
                    break;
                }
            }
            audioPlayer = new AudioPlayer(getApplicationContext());
            audioPlayer.listener = this;
            gapFillAdapter = new GapFillAdapter(getApplicationContext(), gapFillList, audioPlayer, sequentialAudio);
        } else {
            gapFillAdapter = new GapFillAdapter(getApplicationContext(), gapFillList);
        }
        gapFillAdapter.imageClickListener = this;
        viewPager.setAdapter(gapFillAdapter);
        contentDatabase.close();
    }

    /**
     * Builds the matching exercise. It draws the first colour, swaps the pager for the two-column
     * view, loads the rows, shows the title and tag text, and sizes every cell to the tallest
     * text. It then shuffles both columns, removes saved answers for these questions and creates
     * one tappable cell pair per row. A pairing is a left tap followed by a right tap, both
     * painted with currentColor, and the answer is saved to prefs under the left row's question
     * number.
     */
    private void loadMatching() {

        logDebug("Density " + getResources().getDisplayMetrics().density);

        // Arrays.asList gives a fixed-size view, so the pool that shrinks and grows is a copy. The
        // first colour is drawn before any tap so the first left pick already has one.
        colorNames = Arrays.asList(getResources().getStringArray(R.array.colors));
        unusedColors = new ArrayList<>(colorNames);
        currentColor = pickColor();

        // Matching has no pages, so the arrows are hidden and the mark button is shown from the
        // start.
        matchingContent.setVisibility(View.VISIBLE);
        markQuizButton.setVisibility(View.VISIBLE);
        pagerContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        forwardImage.setVisibility(View.GONE);

        contentDatabase.open();
        matchingList = contentDatabase.getColumnQuestions(extras.getInt("unit_no"), extras.getString("level_name"),
                extras.getString("question_type"), "ZMATCHING");
        contentDatabase.close();

        // Title and tag text come from the row at index 1, so the query must return at least two
        // rows or get throws IndexOutOfBoundsException.
        titleText.setText(matchingList.get(1).title);
        String tagText = matchingList.get(1).tagText;
        String editedTagText = tagText.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "-");
        tagTextWebView.setBackgroundColor(Color.TRANSPARENT);
        tagTextWebView.setVerticalScrollBarEnabled(false);
        tagTextWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The inline style stretches images to the view width and sets a 22px font on views at
        // least 600px wide and 15px below that.
        tagTextWebView.loadDataWithBaseURL(null, "<html><head><style>" +
                "img {width:100% !important;}" +
                "@media only screen and (min-width: 600px) {\n" +
                "*{font-size:22px;}\n" +
                "}\n" +
                "@media only screen and (max-width: 599px) {\n" +
                "*{font-size:15px;}\n" +
                "}" +
                "</style></head>" + editedTagText, "text/html", "utf-8", null);

        // tv_temp is a helper used only to measure texts, and it is hidden once the loop ends.
        TextView tvTemp = (TextView) findViewById(R.id.tv_temp);
        int lineCount = 1;
        int tableRowHeight = 0;

        // Measures every left and right text in turn and keeps the largest height, along with the
        // line count of the text that produced it. A later text replaces the record only if it is
        // strictly taller.
        for (int i = 0; i < matchingList.size(); i++) {

            tvTemp.measure(0, 0);
            tvTemp.setText(matchingList.get(i).leftText);
            int heightLeft = measureHeight(tvTemp);
            logDebug("Height " + heightLeft + " for " + matchingList.get(i).leftText + " line Count " + tvTemp.getLineCount());
            if (tableRowHeight < heightLeft) {
                lineCount = tvTemp.getLineCount();
                tableRowHeight = heightLeft;
            }
            tvTemp.setText(matchingList.get(i).rightText);
            int heightRight = measureHeight(tvTemp);
            logDebug("Height " + heightRight + " for " + matchingList.get(i).rightText + " line Count " + tvTemp.getLineCount());
            if (tableRowHeight < heightRight) {
                lineCount = tvTemp.getLineCount();
                tableRowHeight = heightRight;
            }
        }

        tvTemp.setVisibility(View.GONE);

        // When the tallest text fits on one line, the row height is doubled. Example: a
        // single-line tallest cell of 60 px gives rows of 120 px, while a two-line one of 100 px
        // stays at 100 px.
        if (lineCount == 1) tableRowHeight = 2 * tableRowHeight;

        // Adds one unselected Choice per row to each column.
        for (int i = 0; i < matchingList.size(); i++) {
            Choice leftChoice = new Choice();
            leftChoice.text = matchingList.get(i).leftText;
            leftChoice.selected = false;
            leftItems.add(leftChoice);
            Choice rightChoice = new Choice();
            rightChoice.text = matchingList.get(i).rightText;
            rightChoice.selected = false;
            rightItems.add(rightChoice);
        }

        // The columns are shuffled separately, so screen row i shows unrelated left and right
        // texts; the tags hold the shuffled index.
        Collections.shuffle(leftItems);
        Collections.shuffle(rightItems);

        // Answers saved in prefs from an earlier attempt at these questions are removed before the
        // cells are built.
        for (int i = 0; i < matchingList.size(); i++) {
            for (int j = 0; j < 10; j++) {
                prefs.edit().remove("Question_no_" + matchingList.get(i).number).apply();
                prefs.edit().remove("right_column_position_" + matchingList.get(i).number).apply();
                prefs.edit().remove("color_" + matchingList.get(i).number).apply();
            }

            LinearLayout leftCell = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams leftCellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tableRowHeight);
            // The tag is both the index into leftItems and the child index in leftColumn; the
            // handlers turn it back into an int with Integer.parseInt.
            leftCell.setTag(i);
            leftCell.setGravity(Gravity.CENTER);
            // The first row has no top margin and the last row no bottom margin. Inner rows get 5
            // on each side, which puts 10 between neighbours, and a single row takes the first
            // branch.
            if (i == 0) {
                leftCellParams.setMargins(0, 0, 5, 5);
            } else if (i == matchingList.size() - 1) {
                leftCellParams.setMargins(0, 5, 5, 0);
            } else {
                leftCellParams.setMargins(0, 5, 5, 5);
            }
            int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.white_2);
            int borderColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_grey_5);
            setBorder(leftCell, backgroundColor, borderColor);
            TextView leftTextView = new TextView(getApplicationContext());
            // This tag lets the click handler find the text view and read its text to look up the
            // question number.
            leftTextView.setTag("textViewLeft_" + i);
            leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16sp));
            leftTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dark_grey_5));
            leftTextView.setText(leftItems.get(i).text);
            leftTextView.setGravity(Gravity.CENTER);
            leftTextView.setPadding(20, 10, 20, 10);
            leftCell.addView(leftTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            leftColumn.addView(leftCell, leftCellParams);

            leftCell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // A tap on a picked or paired left cell asks before undoing it; any other tap
                    // makes the cell the new left pick.
                    if (leftItems.get(Integer.parseInt(view.getTag().toString())).selected) {
                        final String contentText = leftItems.get(Integer.parseInt(view.getTag().toString())).text;
                        final int position = Integer.parseInt(view.getTag().toString());

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestActivity.this);
                        alertDialogBuilder.setTitle("Alert!");
                        alertDialogBuilder.setMessage(getResources().getString(R.string.left_column_warning))
                                .setCancelable(false)
                                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,int id) {
                                        // Undo finds the first row whose leftText equals the
                                        // cell's text and removes its saved answer. It repaints
                                        // the left cell white and, if a right position was stored,
                                        // clears and repaints that right cell too.
                                        for (int i = 0; i < matchingList.size(); i++) {
                                            if (matchingList.get(i).leftText.equals(contentText)) {
                                                int questionId = matchingList.get(i).number;
                                                prefs.edit().remove("Question_no_" + questionId).apply();
                                                Choice leftItem = leftItems.get(position);
                                                leftItem.selected = false;
                                                leftItems.set(position, leftItem);
                                                LinearLayout squareLayout = (LinearLayout) leftColumn.getChildAt(position);
                                                int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.white_2);
                                                int borderColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_grey_5);
                                                setBorder(squareLayout, backgroundColor, borderColor);
                                                if (prefs.contains("right_column_position_" + questionId)) {
                                                    // The key was just checked, so the -1 default is not
                                                    // returned here.
                                                    int oldRightSelected = prefs.getInt("right_column_position_" + questionId, -1);
                                                    prefs.edit().remove("right_column_position_" + questionId).apply();
                                                    Choice rightItem = rightItems.get(oldRightSelected);
                                                    rightItem.selected = false;
                                                    rightItems.set(oldRightSelected, rightItem);
                                                    LinearLayout oldSquareLayout = (LinearLayout) rightColumn.getChildAt(oldRightSelected);
                                                    setBorder(oldSquareLayout, backgroundColor, borderColor);
                                                }
                                                // If the stored colour is found in usedColors, it
                                                // goes back to unusedColors and its key is removed;
                                                // with no stored colour nothing moves.
                                                String color = prefs.getString("color_" + questionId, "");
                                                for (int j = 0; j < usedColors.size(); j++) {
                                                    if (usedColors.get(j).equals(color)) {
                                                        usedColors.remove(j);
                                                        unusedColors.add(color);
                                                        prefs.edit().remove("color_" + questionId).apply();
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                        // A left pick not yet paired gives back the colour drawn
                                        // for it, as the next left pick draws a new one.
                                        if (leftChosen && !rightChosen && usedColors.remove(selectedColor)) {
                                            unusedColors.add(selectedColor);
                                        }
                                        // colorReset makes the next left pick draw a fresh colour.
                                        leftChosen = false;
                                        colorReset = true;
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // Any earlier unpaired left pick is cleared first, so at most one unpaired
                        // left cell is highlighted. After a right pick leftSelected is -1, so a
                        // completed pair is not cleared here.
                        if (leftSelected != -1) {
                            LinearLayout squareLayout = (LinearLayout) leftColumn.getChildAt(leftSelected);
                            int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.white_2);
                            int borderColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_grey_5);
                            setBorder(squareLayout, backgroundColor, borderColor);
                            Choice leftItem = leftItems.get(leftSelected);
                            leftItem.selected = false;
                            leftItems.set(leftSelected, leftItem);
                        }
                        // A new colour is drawn only after a pair is completed or an undo.
                        // Switching between left cells before choosing a right one therefore keeps
                        // the same colour.
                        if ((leftChosen && rightChosen) || colorReset) {
                            currentColor = pickColor();
                            colorReset = false;
                        }
                        logDebug("" + currentColor);
                        // When this runs, the tap paints the cell with currentColor, marks it
                        // selected, resets the right-side index and looks up the question number.
                        if (!(!rightChosen && rightPending)) {
                            TextView leftContentTv = (TextView) view.findViewWithTag("textViewLeft_" + view.getTag().toString());
                            int backgroundColor = currentColor;
                            int borderColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_grey_5);
                            setBorder(view, backgroundColor, borderColor);
                            leftChosen = true;
                            rightChosen = false;
                            rightPending = false;
                            leftSelected = Integer.parseInt(view.getTag().toString());
                            rightSelected = -1;
                            Choice leftItem = leftItems.get(leftSelected);
                            leftItem.selected = true;
                            leftItems.set(leftSelected, leftItem);
                            // The question number is found by comparing the shown text with
                            // leftText, and the first matching row wins.
                            for (int j = 0; j < matchingList.size(); j++) {
                                if (matchingList.get(j).leftText.equals
                                        (leftContentTv.getText().toString())) {
                                    questionNumber = matchingList.get(j).number;
                                    break;
                                }
                            }
                        }
                    }
                }
            });

            LinearLayout rightCell = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams rightCellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tableRowHeight);
            rightCell.setTag(i);
            rightCell.setGravity(Gravity.CENTER);
            if (i == 0) {
                rightCellParams.setMargins(5, 0, 0, 5);
            } else if (i == matchingList.size() - 1) {
                rightCellParams.setMargins(5, 5, 0, 0);
            } else {
                rightCellParams.setMargins(5, 5, 0, 5);
            }
            int rightTextBackgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.white_2);
            int rightTextBorderColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_grey_5);
            setBorder(rightCell, rightTextBackgroundColor, rightTextBorderColor);
            TextView rightTextView = new TextView(getApplicationContext());
            rightTextView.setTag("textViewRight_" + i);
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16sp));
            rightTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.dark_grey_5));
            rightTextView.setText(rightItems.get(i).text);
            rightTextView.setGravity(Gravity.CENTER);
            rightTextView.setPadding(20, 10, 20, 10);
            rightCell.addView(rightTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rightColumn.addView(rightCell, rightCellParams);

            rightCell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // A paired right cell cannot be undone from this column; the user is only
                    // warned and must undo from the left.
                    if (rightItems.get(Integer.parseInt(view.getTag().toString())).selected) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestActivity.this);
                        alertDialogBuilder.setTitle("Alert!");
                        alertDialogBuilder.setMessage(getResources().getString(R.string.right_column_warning))
                                .setCancelable(false)
                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        // Any previous right pick is cleared first. rightSelected is reset only by
                        // a new left pick, so tapping another right cell after pairing moves the
                        // pair: the earlier cell turns white and the saved keys for questionNumber
                        // are overwritten.
                        if (rightSelected != -1) {
                            LinearLayout squareLayout = (LinearLayout) rightColumn.getChildAt(rightSelected);
                            int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.white_2);
                            int borderColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_grey_5);
                            setBorder(squareLayout, backgroundColor, borderColor);
                            Choice rightItem = rightItems.get(rightSelected);
                            rightItem.selected = false;
                            rightItems.set(rightSelected, rightItem);
                        }
                        // Without a left pick, a right tap does nothing beyond the clearing above.
                        if (leftChosen) {
                            TextView rightContentTv = (TextView) view.findViewWithTag("textViewRight_" + view.getTag().toString());
                            int backgroundColor = currentColor;
                            int borderColor = ContextCompat.getColor(getApplicationContext(), R.color.dark_grey_5);
                            setBorder(view, backgroundColor, borderColor);
                            rightChosen = true;
                            rightPending = true;
                            rightSelected = Integer.parseInt(view.getTag().toString());
                            leftSelected = -1;
                            Choice rightItem = rightItems.get(rightSelected);
                            rightItem.selected = true;
                            rightItems.set(rightSelected, rightItem);
                            // Saves the right text, its column index and the colour under the left
                            // row's question number; the undo path reads and removes the same
                            // three keys.
                            prefs.edit().putString("Question_no_" + questionNumber, rightContentTv.getText().toString()).apply();
                            prefs.edit().putInt("right_column_position_" + questionNumber, rightSelected).apply();
                            prefs.edit().putString("color_" + questionNumber, selectedColor).apply();
                        }
                    }
                }
            });
        }
    }

    /**
     * Logs at error level under the TestActivity tag, only when AppConfig.debug is set.
     */
    private static void logDebug(String message)
    {
        if(AppConfig.debug)
            Log.e("TestActivity", message);
    }

    /**
     * For listening tests, playback is paused by clicking the pause view that the active adapter
     * exposes, and the adapter is then refreshed. level_test is handled through the gap-fill
     * adapter.
     */
    @Override
    protected void onPause() {
        if (extras.getString("question_type").contains("Listening")) {
            if (extras.getString("test_type").equals("Multiple choice")) {
                multipleChoiceAdapter.pauseButton.performClick();
                multipleChoiceAdapter.notifyDataSetChanged();
            } else if (extras.getString("test_type").equals("Gap fill") || extras.getString("test_type").equals("level_test")) {
                gapFillAdapter.pauseIcon.performClick();
                gapFillAdapter.notifyDataSetChanged();
            } else if (extras.getString("test_type").equals("Editing")) {
                editingAdapter.pauseIcon.performClick();
                editingAdapter.notifyDataSetChanged();
            } else if (extras.getString("test_type").equals("Reordering")) {
                reorderingAdapter.pauseIcon.performClick();
                reorderingAdapter.notifyDataSetChanged();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * For listening tests, releases the audio player held by the active adapter if there is one;
     * no other test type creates a player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (extras.getString("question_type").contains("Listening")) {
            if (extras.getString("test_type").equals("Multiple choice")) {
                if (multipleChoiceAdapter.audioPlayer != null) {
                    multipleChoiceAdapter.audioPlayer.release();
                }
            } else if (extras.getString("test_type").equals("Gap fill") || extras.getString("test_type").equals("level_test")) {
                if (gapFillAdapter.audioPlayer != null) {
                    gapFillAdapter.audioPlayer.release();
                }
            } else if (extras.getString("test_type").equals("Editing")) {
                if (editingAdapter.audioPlayer != null) {
                    editingAdapter.audioPlayer.release();
                }
            } else if (extras.getString("test_type").equals("Reordering")) {
                if (reorderingAdapter.audioPlayer != null) {
                    reorderingAdapter.audioPlayer.release();
                }
            }
        }
    }

}
