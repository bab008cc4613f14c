/*
 * Lists the learner's progress for each level that has at least one recorded score, showing a
 * completion percentage and a letter grade. onCreate does all the work once: it opens the
 * database, reads the categories, turns each scored one into a LevelProgress item, closes the
 * database and hands the list to a RecyclerView adapter. onResume separately decides whether to
 * show the banner ad, based on the shared "learning_app" preferences and on connectivity events
 * delivered through onConnectivityChanged.
 */
package com.tallafen.englishlearninglounge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.tallafen.englishlearninglounge.adapter.ProgressAdapter;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.Category;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.LevelProgress;
import com.tallafen.englishlearninglounge.utils.SpacingItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ProgressActivity extends AppCompatActivity
        implements ConnectivityReceiver.ConnectivityListener {

    /**
     * Same "learning_app" preferences file the purchase screen writes to; only the presence of the
     * remove-ads key is read here.
     */
    private SharedPreferences prefs;
    private RecyclerView recyclerView;
    private ProgressAdapter adapter;

    private AdView adView;
    private ArrayList<Category> levels;
    private ArrayList<LevelProgress> progressItems;
    private DatabaseManager dbHelper;


    /**
     * GONE rather than INVISIBLE, so a hidden ad takes no layout space and the list can use the
     * freed area.
     */
    private void setAdVisible(boolean isVisible) {
        if (isVisible){
            adView.setVisibility(View.VISIBLE);
        }else{
            adView.setVisibility(View.GONE);
        }
    }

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
        setContentView(R.layout.activity_progress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // enabling action bar app icon as up button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adView = (AdView) findViewById(R.id.ad_view);
        prefs = getSharedPreferences("learning_app", 0);
        dbHelper = DatabaseManager.getInstance(getApplicationContext());

        levels = new ArrayList<>();
        progressItems = new ArrayList<>();
        // Every database read below sits between this open and the close after the loop, so new
        // queries must stay inside that span.
        dbHelper.open();
        levels = dbHelper.getCategories();

        for (int i = 0; i < levels.size(); i++) {
            Category level = levels.get(i);
            int scoreCount = dbHelper.getScoreCount(level.name);
            // Levels with no recorded scores are skipped entirely, so the list shows only levels
            // the learner has started.
            if (scoreCount > 0) {
                LevelProgress item = new LevelProgress();
                item.name = level.name;

                // The score count is divided by a fixed constant chosen by level name, for example
                // 29 scores in "First Words" give 29 * 100 / 145 = 20.0 percent.
                double percent = 0;
                // Names are compared exactly and case-sensitively; a category whose name matches
                // none of these branches leaves item.percent unset, and percent stays 0 for the
                // log line.
                if (item.name.equals("First Words")) {
                    percent = scoreCount * 100.0 / 145.0;
                    item.percent = percent;
                } else if (item.name.equals("Beginner")) {
                    percent = scoreCount * 100.0 / 142.0;
                    item.percent = percent;
                } else if (item.name.equals("Elementary")) {
                    percent = scoreCount * 100.0 / 162.0;
                    item.percent = percent;
                } else if (item.name.equals("Pre-Intermediate")) {
                    percent = scoreCount * 100.0 / 201.0;
                    item.percent = percent;
                } else if (item.name.equals("Intermediate")) {
                    percent = scoreCount * 100.0 / 155.0;
                    item.percent = percent;
                } else if (item.name.equals("Upper-Intermediate")) {
                    percent = scoreCount * 100.0 / 98.0;
                    item.percent = percent;
                } else if (item.name.equals("Advanced")) {
                    percent = scoreCount * 100.0 / 204.0;
                    item.percent = percent;
                } else if (item.name.equals("FCE First Certificate")) {
                    percent = scoreCount * 100.0 / 80.0;
                    item.percent = percent;
                } else if (item.name.equals("CAE Advanced")) {
                    percent = scoreCount * 100.0 / 72.0;
                    item.percent = percent;
                } else if (item.name.equals("CPE Proficiency")) {
                    percent = scoreCount * 100.0 / 56.0;
                    item.percent = percent;
                } else if (item.name.equals("IELTS")) {
                    percent = scoreCount * 100.0 / 40.0;
                    item.percent = percent;
                } else if (item.name.equals("TOELF")) {
                    percent = scoreCount * 100.0 / 115.0;
                    item.percent = percent;
                }

                if (AppConfig.debug) {
                    Log.e("ProgressActivity", String.valueOf(percent));
                }
                // The average score is bucketed into letter grades: below 40 is E, 40 to under 50
                // is D, 50 to under 60 is C, 60 to under 75 is B, and 75 to 100 is A, so 55 gives
                // C. An average above 100 matches no branch and leaves grade unset.
                double average = dbHelper.getAverageScore(level.name);
                if (average < 40) {
                    item.grade = "E";
                } else if (average >= 40 && average < 50) {
                    item.grade = "D";
                } else if (average >= 50 && average < 60) {
                    item.grade = "C";
                } else if (average >= 60 && average < 75) {
                    item.grade = "B";
                } else if (average >= 75 && average <= 100) {
                    item.grade = "A";
                }
                progressItems.add(item);
            }

        }

        dbHelper.close();

        // The list is built once in onCreate, so scores added while this activity stays in the
        // back stack are not shown until it is recreated.
        adapter = new ProgressAdapter(getApplicationContext(), progressItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new SpacingItemDecoration(25));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only the key's presence is checked, not its stored value, so any entry under the
        // remove-ads SKU hides the ad.
        if (!prefs.contains("com.englishlearninglounge.removeads")) {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad.
            adView.loadAd(adRequest);
            // Registers for later connectivity changes, then sets the initial visibility from the
            // current state so the ad is correct before any event arrives.
            Application.getInstance().setConnectivityListener(this);
            setAdVisible(ConnectivityReceiver.isConnected());
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
