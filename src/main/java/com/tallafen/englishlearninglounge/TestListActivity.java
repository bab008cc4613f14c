package com.tallafen.englishlearninglounge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.tallafen.englishlearninglounge.adapter.ContentAdapter;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.GrammarExplanation;
import com.tallafen.englishlearninglounge.utils.SpacingItemDecoration;
import com.tallafen.englishlearninglounge.utils.TestItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists one unit's grammar explanations followed by its tests, sorted by question type. It expects
 * the extras unit_no, level_name and unit_name.
 */
public class TestListActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener {
    private ArrayList<TestItem> testItems;
    private ArrayList<GrammarExplanation> grammarItems;
    private ArrayList<Object> displayItems;
    private ContentAdapter adapter;
    private DatabaseManager dataManager;
    /**
     * Created with the activity on the main thread, so posted runnables run there.
     */
    private Handler handler = new Handler();
    private Bundle extras;
    private RecyclerView recyclerView;
    private SharedPreferences prefs;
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
        setContentView(R.layout.activity_test_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        extras = getIntent().getExtras();
        // The intent must carry extras, or this line throws.
        toolbar.setTitle(extras.getString("unit_name"));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Find the google adview corresponding to the unique id
        adView = (AdView) findViewById(R.id.ad_view);
        // Access shared preferences where we stored users ad removal choices
        prefs = getSharedPreferences("learning_app", Context.MODE_PRIVATE);
        // Instantiate database manager class
        dataManager = DatabaseManager.getInstance(getApplicationContext());
        // Instantiate an array list
        testItems = new ArrayList<>();
        // These empty lists are replaced by the query results below. Only displayItems keeps the
        // instance created here.
        grammarItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        // Open the database manager
        dataManager.open();
        // Get the test list by unit number and level name received from previous activity
        testItems = dataManager.getQuestionSummaries(extras.getInt("unit_no"), extras.getString("level_name"));
        // Sort question list based on question type alphabetically
        Collections.sort(testItems, new Comparator<TestItem>() {
            @Override
            public int compare(TestItem a, TestItem b) {
                // String.compareTo is case-sensitive and compares character by character, so "10
                // Nouns" sorts before "2 Verbs" and uppercase comes before lowercase. A null
                // type throws here.
                return a.type.compareTo(b.type);
            }
        });
        // Get the grammar explanations by unit number and level name
        grammarItems = dataManager.getGrammarExplanations(extras.getInt("unit_no"), extras.getString("level_name"));
        // Add grammar and exercise list to display into one arraylist
        displayItems.addAll(grammarItems);
        // Grammar explanations always come first, then tests. onItemClick reads displayItems at
        // the adapter position, so this order must match what the adapter shows.
        displayItems.addAll(testItems);

        // The string is built even when debug logging is off.
        final String listSizes = "arrayListSize " + displayItems.size() + " grammarExplanationArrayListSize " + grammarItems.size() + " testListArrayListSize " + testItems.size();
        if (AppConfig.debug) {
            Log.e("TestListActivity", listSizes);
        }

        adapter = new ContentAdapter(getApplicationContext(), displayItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Add a spacing item decoration to display some spaces between the items
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        // Add an item animator to animate item changes
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Both queries finish before closing, so the adapter receives only lists that are already
        // loaded.
        dataManager.close();

        // Add click listener to go to next activity depending on user selected item
        recyclerView.addOnItemTouchListener(new ContentAdapter.ContentClickListener(getApplicationContext(), recyclerView, new ContentAdapter.OnContentClickListener() {
            @Override
            public void onItemClick(int position) {
                // Items of any other type are ignored.
                if (displayItems.get(position) instanceof GrammarExplanation) {
                    final Bundle questionBundle = new Bundle();
                    final GrammarExplanation grammarItem = (GrammarExplanation) displayItems.get(position);
                    questionBundle.putString("grammar_explanation_title", grammarItem.title);
                    questionBundle.putString("grammar_explanation_content", grammarItem.content);
                    // Tapping on item click starts grammar explanation activity
                    final Intent intent = new Intent(getApplicationContext(), GrammarExplanationActivity.class);
                    intent.putExtras(questionBundle);

                    final Runnable pendingStart = new Runnable() {
                        @Override
                        public void run() {
                            startActivity(intent);
                        }
                    };
                    // The start is posted 200 ms later on the main thread. Each tap inside that
                    // window posts another start.
                    handler.postDelayed(pendingStart, 200);
                } else if (displayItems.get(position) instanceof TestItem) {
                    final Bundle questionBundle = new Bundle();
                    final TestItem testItem = (TestItem)displayItems.get(position);
                    questionBundle.putString("level_name", extras.getString("level_name"));
                    questionBundle.putString("unit_name", extras.getString("unit_name"));
                    questionBundle.putInt("unit_no", extras.getInt("unit_no"));
                    // question_type and test_type come from the tapped item, while level and unit
                    // are forwarded from this screen's extras. TestDetailsActivity matches
                    // test_type against fixed strings, so the value must be one of them.
                    questionBundle.putString("question_type", testItem.type);
                    questionBundle.putString("test_type", testItem.exerciseType);
                    // Tapping on item click starts test details activity
                    final Intent intent = new Intent(getApplicationContext(), TestDetailsActivity.class);
                    intent.putExtras(questionBundle);

                    final Runnable pendingStart = new Runnable() {
                        @Override
                        public void run() {
                            startActivity(intent);
                        }
                    };
                    handler.postDelayed(pendingStart, 200);
                }
            }
        }));
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back. Returning true marks the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Ads load only while the removeads key is absent. This runs on every resume, so a removal
     * made elsewhere hides the banner on return.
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
