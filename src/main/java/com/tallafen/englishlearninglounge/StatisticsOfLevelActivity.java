/*
 * Shows score statistics for the level named in the "level_name" intent extra. The list has one
 * section per unit that has scores, each built by ScoreSummaryAdapter inside a
 * SectionedRecyclerViewAdapter. A banner ad is loaded on each resume unless the remove-ads
 * preference exists. While the ad is shown, this activity registers as the Application's
 * connectivity listener and hides or shows the banner as the connection changes.
 */
package com.tallafen.englishlearninglounge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tallafen.englishlearninglounge.adapter.ScoreSummaryAdapter;
import com.tallafen.englishlearninglounge.utils.ConnectivityReceiver;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.LessonItem;
import com.tallafen.englishlearninglounge.utils.SpacingItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * This activity shows the statistics of every unit of a level
 */

public class StatisticsOfLevelActivity extends AppCompatActivity
		implements ConnectivityReceiver.ConnectivityListener {
	private AdView adView;
	// SharedPreferences of the application
	private SharedPreferences preferences;

	// DatabaseManager is used to handle database response
	private DatabaseManager lessonDatabase;
	private SectionedRecyclerViewAdapter lessonAdapter;
	private RecyclerView recyclerView;

	/**
	 * GONE rather than INVISIBLE, so the banner takes no layout space when hidden.
	 */
	private void setAdVisible(boolean show) {
		if (show) {
			adView.setVisibility(View.VISIBLE);
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onConnectivityChanged(boolean isConnected) {
		setAdVisible(isConnected);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistics_of_level);

		Toolbar toolbar = findViewById(R.id.toolbar);
		Bundle bundle = getIntent().getExtras();
		// The extras must carry "level_name"; the same value drives the title and both database
		// queries.
		toolbar.setTitle(bundle.getString("level_name"));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		recyclerView = findViewById(R.id.recycler_view);
		adView = findViewById(R.id.ad_view);

		// Get The Shared Preferences
		preferences = getSharedPreferences("learning_app", 0);
		// Connect The Database
		lessonDatabase = DatabaseManager.getInstance(getApplicationContext());

		lessonAdapter = new SectionedRecyclerViewAdapter();

		// The database stays open for all unit queries and is closed afterwards; units with no
		// scores get no section, so no empty headers appear.
		lessonDatabase.open();
		ArrayList<String> units = lessonDatabase.getUnitNames(bundle.getString("level_name"));
		for (int i = 0; i < units.size(); i++) {
			ArrayList<LessonItem> unitScores = lessonDatabase.getScores(bundle.getString("level_name"), units.get(i));
			if (unitScores.size() > 0) {
				ScoreSummaryAdapter section = new ScoreSummaryAdapter(units.get(i), unitScores);
				lessonAdapter.addSection(section);
			}
		}
		lessonDatabase.close();

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(layoutManager);
		// Adds spacing of 5 between the list items.
		recyclerView.addItemDecoration(new SpacingItemDecoration(5));
		recyclerView.setAdapter(lessonAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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

		// Checks only that the key exists, whatever its value; SplashActivity sets it when
		// remove-ads or the whole app is owned.
		if (!preferences.contains("com.englishlearninglounge.removeads")) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			Application.getInstance().setConnectivityListener(this);
			setAdVisible(ConnectivityReceiver.isConnected());
		} else {
			adView.setVisibility(View.GONE);
		}
	}
}
