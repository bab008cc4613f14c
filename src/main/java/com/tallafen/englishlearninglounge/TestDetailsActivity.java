package com.tallafen.englishlearninglounge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.utils.AutoResizeTextView;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows the summary of one test before it starts. It expects the extras level_name, unit_name,
 * unit_no, question_type and test_type.
 */
public class TestDetailsActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    /**
     * Set to the latest instance in onCreate and never cleared in this class.
     */
    public static Activity currentActivity = null;
    private TextView totalQuestionView, questionTypeMessage, startMessage, questionTypeView, testTypeView;
    private ImageView backButton;
    private Button startButton;
    private String questionType;
    private SharedPreferences prefs;
    private AutoResizeTextView titleView;
    private DatabaseManager dataManager;
    private Bundle extras;
    // Admob ad view
    private AdView adView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        // If there is internet connection, display Banner ads
        updateAdVisibility(isConnected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = TestDetailsActivity.this;
        setContentView(R.layout.activity_test_details);
        titleView = (AutoResizeTextView) findViewById(R.id.tv_title);
        startButton = (Button) findViewById(R.id.button_start);
        questionTypeView = (TextView) findViewById(R.id.tv_question_type);
        questionTypeMessage = (TextView) findViewById(R.id.tv_question_type_message);
        startMessage = (TextView) findViewById(R.id.tv_start_message);
        totalQuestionView = (TextView) findViewById(R.id.tv_total_question);
        testTypeView = (TextView) findViewById(R.id.tv_test_type);
        backButton = (ImageView) findViewById(R.id.iv_back);
        // Find the google adview corresponding to the unique id
        adView = (AdView) findViewById(R.id.ad_view);
        // Access shared preferences where we stored users ad removal choices
        prefs = getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        // Set intent extras variable
        extras = getIntent().getExtras();
        // Remove the numbers from title
        questionType = extras.getString("question_type").replaceAll("\\d", "");
        // Remove extra spaces from start and end of string
        questionType = questionType.trim();
        // Stop title text view from scrolling lines
        titleView.setSingleLine(true);
        // Autoresize title text to fit width of text view
        titleView.resizeText();
        // The test_type extra must be present, or this line throws. questionType is question_type
        // with its digits removed and then trimmed, so "3 Articles" becomes "Articles".
        // questionTypeView below still shows the raw value.
        if (!extras.getString("test_type").equals("level_test")) {
            titleView.setText(extras.getString("level_name") + " - " + extras.getString("unit_name"));
            questionTypeMessage.setText(("Welcome to this\n" + questionType) + " quiz.");
            testTypeView.setText(extras.getString("test_type"));
        } else {
            titleView.setText(extras.getString("level_name"));
            questionTypeMessage.setText("Welcome to this\n" + questionType);
            // Level tests are always labelled as gap fill, whatever test_type holds, and their
            // welcome message has no " quiz." ending.
            testTypeView.setText(getResources().getString(R.string.gap_fill));
        }
        // Instantiate database manager
        dataManager = DatabaseManager.getInstance(getApplicationContext());
        // Set question type to text view
        questionTypeView.setText(extras.getString("question_type"));
        // Set task message instructions to user by checking sdk version to use HTML tags
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the legacy flag keeps the same parsing as the older one-argument
            // call below.
            startMessage.setText(Html.fromHtml(getResources().getString(R.string.start_message), Html.FROM_HTML_MODE_LEGACY));
        } else {
            startMessage.setText(Html.fromHtml(getResources().getString(R.string.start_message)));
        }
        // Pull out the total number of questions and set it to text view
        dataManager.open();
        // Each test_type string selects the table to count, and matching is exact and
        // case-sensitive. A level test uses getLevelTestCount instead. Any other value leaves the
        // total view at its layout text.
        if (extras.getString("test_type").equals("Matching")) {
            totalQuestionView.setText(String.valueOf(dataManager.countQuestions(extras.getInt("unit_no"), extras.getString("level_name"), extras.getString("question_type"), "ZMATCHING")));
        } else if (extras.getString("test_type").equals("Multiple choice")) {
            totalQuestionView.setText(String.valueOf(dataManager.countQuestions(extras.getInt("unit_no"), extras.getString("level_name"), extras.getString("question_type"), "ZMULTIPLECHOICELIST")));
        } else if (extras.getString("test_type").equals("Gap fill")) {
            totalQuestionView.setText(String.valueOf(dataManager.countQuestions(extras.getInt("unit_no"), extras.getString("level_name"), extras.getString("question_type"), "ZGAPFILLLIST")));
        } else if (extras.getString("test_type").equals("Reordering")) {
            totalQuestionView.setText(String.valueOf(dataManager.countQuestions(extras.getInt("unit_no"), extras.getString("level_name"), extras.getString("question_type"), "ZREORDERINGLIST")));
        } else if (extras.getString("test_type").equals("Editing")) {
            totalQuestionView.setText(String.valueOf(dataManager.countQuestions(extras.getInt("unit_no"), extras.getString("level_name"), extras.getString("question_type"), "ZEDITINGLIST")));
        } else if (extras.getString("test_type").equals("level_test")) {
            totalQuestionView.setText(String.valueOf(dataManager.getLevelTestCount()));
        }
        // The database is open only for the count above.
        dataManager.close();


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Access shared preferences where we stored user's answer choices
                SharedPreferences prefs = getSharedPreferences("learning_app", MODE_PRIVATE);
                // Reset user answer choices if they exist
                for (int i = 1; i <= 35; i++) {
                    // Clears the stored answers for question numbers 1 to 35 so the next test
                    // starts with none selected. contains() skips keys that were never written.
                    if (prefs.contains("Question_no_" + i)) {
                        prefs.edit().remove("Question_no_" + i).apply();
                    }
                }
                // All five extras are forwarded as received, including question_type with its
                // digits.
                Bundle questionListBundle = new Bundle();
                questionListBundle.putString("level_name", extras.getString("level_name"));
                questionListBundle.putString("unit_name", extras.getString("unit_name"));
                questionListBundle.putInt("unit_no", extras.getInt("unit_no"));
                questionListBundle.putString("question_type", extras.getString("question_type"));
                questionListBundle.putString("test_type", extras.getString("test_type"));
                Intent intent = new Intent(getApplicationContext(), TestActivity.class);
                intent.putExtras(questionListBundle);
                startActivity(intent);
                // Finishing here means that leaving the test returns to the list, not to this
                // screen.
                finish();
            }
        });

        backButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Ads load only while the removeads key is absent, and its stored value is never read. This
     * runs on every resume, so a removal made on another screen hides the banner on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Check if user already removed ads
        if (!prefs.contains("com.englishlearninglounge.removeads")) {
            // Create ad request for google ad view
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);
            // Register connectivity listener
            // Registering here lets connectivity changes toggle the banner while this screen is in
            // front.
            Application.getInstance().setConnectivityListener(this);
            // If there is internet connection, display Banner ads
            updateAdVisibility(ConnectivityReceiver.isConnected());
        } else {
            // User already removed the ads. Hide the google adview
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the banner takes no space while offline.
     */
    private void updateAdVisibility(boolean isConnected) {
        // If there is internet connection, display Banner ads
        if (isConnected) {
            // Set ad view visibility
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
