/*
 * Lets the user page through a finished test's questions one by one, with an ad banner shown only
 * when online and ads are not turned off. onCreate picks a pager adapter from the "test_type"
 * extra and records the last page index. The page listener then swaps the forward arrow for the
 * unit page button on the last page. That button finishes the test-details, test and result
 * screens through their static handles before leaving. onResume loads the ad and registers this
 * activity for connectivity callbacks.
 */
package com.tallafen.englishlearninglounge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallafen.englishlearninglounge.adapter.AnswerReviewPagerAdapter;
import com.tallafen.englishlearninglounge.adapter.ReviewPagerAdapter;
import com.tallafen.englishlearninglounge.adapter.ReviewPagerAdapter2;
import com.tallafen.englishlearninglounge.adapter.ReviewPagerAdapter3;
import com.tallafen.englishlearninglounge.adapter.ReviewPagerAdapter4;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.ColumnQuestion;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.EditingQuestion;
import com.tallafen.englishlearninglounge.utils.GapFillQuestion;
import com.tallafen.englishlearninglounge.utils.MultipleChoiceQuestion;
import com.tallafen.englishlearninglounge.utils.ReorderingQuestion;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Receives network changes through ConnectivityReceiver.ConnectivityListener so the ad banner can
 * be hidden when offline.
 */
public class ReviewActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    private ViewPager viewPager;
    private ReviewPagerAdapter3 multipleChoiceAdapter;
    private ReviewPagerAdapter2 gapFillAdapter;
    private ReviewPagerAdapter editingAdapter;
    private ReviewPagerAdapter4 reorderingAdapter;
    private AnswerReviewPagerAdapter matchingAdapter;
    private ArrayList<MultipleChoiceQuestion> multipleChoiceQuestions;
    private ArrayList<GapFillQuestion> gapFillQuestions;
    private ArrayList<EditingQuestion> editingQuestions;
    private ArrayList<ReorderingQuestion> reorderingQuestions;
    private ArrayList<ColumnQuestion> matchingQuestions;
    private Bundle extras;
    private TextView titleText;
    private SharedPreferences preferences;
    private Button unitPageButton;
    private ImageView backButton, forwardButton;
    /**
     * currentPage follows the page selected in the pager, and lastIndex is list size minus one,
     * used to spot the final page.
     */
    private int currentPage, lastIndex;
    private AdView adView;


    /**
     * Shared by the "Gap fill" and "level_test" types, since both carry GapFillQuestion lists.
     */
    private void setupGapFill() {
        gapFillQuestions = new ArrayList<>();
        gapFillQuestions = extras.getParcelableArrayList("arraylist");
        lastIndex = gapFillQuestions.size() - 1;
        // Only a gap fill unit shows the first question's title; a level test shows the generic
        // review title.
        if (extras.getString("test_type").equals("Gap fill")) {
            titleText.setText(gapFillQuestions.get(0).title);
        } else {
            titleText.setText(getResources().getString(R.string.title_activity_review));
        }
        gapFillAdapter = new ReviewPagerAdapter2(getApplicationContext(), gapFillQuestions);
        viewPager.setAdapter(gapFillAdapter);

    }

    /**
     * GONE rather than INVISIBLE, so the hidden banner takes no space.
     */
    private void setAdVisible(boolean isConnected) {
        if (isConnected) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Called through the listener registered in onResume whenever connectivity changes.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        setAdVisible(isConnected);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        titleText = (TextView) findViewById(R.id.tv_title);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        backButton = (ImageView) findViewById(R.id.iv_back);
        forwardButton = (ImageView) findViewById(R.id.iv_forward);
        unitPageButton = (Button) findViewById(R.id.button_unit_page);

        adView = (AdView) findViewById(R.id.ad_view);
        preferences = getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        // get input data from last intent
        extras = getIntent().getExtras();
        if (AppConfig.debug) {
            Log.e("ReviewActivity", extras.getString("test_type"));
        }
        // Each type keeps its own list and adapter; the title comes from the first question, so
        // the list must not be empty.
        if (extras.getString("test_type").equals("Multiple choice")) {

            multipleChoiceQuestions = new ArrayList<>();
            multipleChoiceQuestions = extras.getParcelableArrayList("arraylist");
            lastIndex = multipleChoiceQuestions.size() - 1;
            titleText.setText(multipleChoiceQuestions.get(0).title);

            multipleChoiceAdapter = new ReviewPagerAdapter3(getApplicationContext(), multipleChoiceQuestions);
            viewPager.setAdapter(multipleChoiceAdapter);
        } else if (extras.getString("test_type").equals("Gap fill")) {
            setupGapFill();

        } else if (extras.getString("test_type").equals("Editing")) {


            editingQuestions = new ArrayList<>();
            editingQuestions = extras.getParcelableArrayList("arraylist");
            lastIndex = editingQuestions.size() - 1;
            titleText.setText(editingQuestions.get(0).title);

            editingAdapter = new ReviewPagerAdapter(getApplicationContext(), editingQuestions);
            viewPager.setAdapter(editingAdapter);
        } else if (extras.getString("test_type").equals("Reordering")) {


            reorderingQuestions = new ArrayList<>();
            reorderingQuestions = extras.getParcelableArrayList("arraylist");
            lastIndex = reorderingQuestions.size() - 1;
            titleText.setText(reorderingQuestions.get(0).title);

            reorderingAdapter = new ReviewPagerAdapter4(getApplicationContext(), reorderingQuestions);
            viewPager.setAdapter(reorderingAdapter);
        } else if (extras.getString("test_type").equals("Matching")) {


            matchingQuestions = new ArrayList<>();
            matchingQuestions = extras.getParcelableArrayList("arraylist");
            lastIndex = matchingQuestions.size() - 1;
            titleText.setText(matchingQuestions.get(0).title);

            matchingAdapter = new AnswerReviewPagerAdapter(getApplicationContext(), matchingQuestions);
            viewPager.setAdapter(matchingAdapter);
        } else if (extras.getString("test_type").equals("level_test")) {
            unitPageButton.setText(getResources().getString(R.string.my_app));
            setupGapFill();

        }


        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

                // Stored for the back arrow, which exits only on page 0.
                currentPage = position;

                // the unit page button replaces the forward arrow on the last page
                if (position == lastIndex) {
                    unitPageButton.setVisibility(View.VISIBLE);
                    forwardButton.setVisibility(View.INVISIBLE);
                } else {
                    unitPageButton.setVisibility(View.INVISIBLE);
                    forwardButton.setVisibility(View.VISIBLE);

                }

            }
        });
        // Steps one page forward; on the last page the arrow is hidden, so it cannot run past the
        // end.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the first page the back arrow leaves the review and returns to the result
                // screen.
                if (currentPage == 0) {
                    onBackPressed();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }

            }
        });
        unitPageButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Closes each earlier screen of the test through its static handle before this one
                // backs out, so the user lands on the screen shown before the test.
                TestDetailsActivity.currentActivity.finish();

                TestActivity.currentActivity.finish();
                ResultActivity.currentActivity.finish();
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A "com.englishlearninglounge.removeads" entry in preferences turns the banner off
        // entirely.
        if (!preferences.contains("com.englishlearninglounge.removeads")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // Registered on each resume so later network changes reach onConnectivityChanged; the
            // banner is first set from the current state.
            Application.getInstance().setConnectivityListener(this);
            setAdVisible(ConnectivityReceiver.isConnected());

        } else {
            adView.setVisibility(View.GONE);
        }

    }
}
