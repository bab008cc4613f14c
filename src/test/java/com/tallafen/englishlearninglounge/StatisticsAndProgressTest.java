/*
 * Checks the statistics and progress screens against scores saved by real result screens, and
 * checks the section adapter on its own. takeQuiz writes answers into preferences, loads unit 1's
 * questions for a level from the app's database and opens ResultActivity with the mark-quiz
 * extras, so each call leaves a score row. The screen tests then open a card from MainActivity and
 * read the list rows. The adapter tests put ScoreSummaryAdapter sections into a
 * SectionedRecyclerViewAdapter and lay them out through show.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tallafen.englishlearninglounge.adapter.ScoreSummaryAdapter;
import com.tallafen.englishlearninglounge.utils.DatabaseManager;
import com.tallafen.englishlearninglounge.utils.LessonItem;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAndProgressTest {

	@Test
	public void statisticsOfALevelShowOneSectionPerUnitWithItsScores() {
		MainActivity main = (MainActivity) new AppHost().launch();
		// Beginner ends with gap fill at 50 % and grammar at 100 %; the Elementary quiz must not
		// appear on Beginner's page.
		takeQuiz("Beginner", "4 Gap Fill", "Gap fill", "is", "was");
		takeQuiz("Beginner", "1 Grammar", "Multiple choice", "is", "red");
		takeQuiz("Elementary", "1 Grammar", "Multiple choice", "lives", "eat");

		Activity levels = AppHost.openCard(main, R.id.layout_statistics);
		assertTrue(levels instanceof LevelActivity);
		// Position 0 of the level list is Beginner.
		AppHost.tap((RecyclerView) levels.findViewById(R.id.recycler_view), 0);
		Activity statistics = AppHost.next();

		assertTrue(statistics instanceof StatisticsOfLevelActivity);
		List<String> rows = AppHost.texts(statistics.findViewById(R.id.recycler_view));
		// The time stamp is a three-letter month, a two-digit day and a four-digit year, then
		// hours, minutes, seconds and AM or PM.
		String stamp = "[A-Z][a-z]{2} \\d{2}, \\d{4} - \\d{2}:\\d{2}:\\d{2} [AP]M";
		// One unit header plus four texts per lesson row (type, percentage, grade, time) makes 9.
		// 1 Grammar is listed before 4 Gap Fill even though it was saved second.
		assertEquals(9, rows.size());
		assertEquals(Arrays.asList("Unit 1", "1 Grammar", "100 %", "A"), rows.subList(0, 4));
		assertEquals(Arrays.asList("4 Gap Fill", "50 %", "C"), rows.subList(5, 8));
		assertTrue(rows.get(4), rows.get(4).matches(stamp));
		assertTrue(rows.get(8), rows.get(8).matches(stamp));
	}

	@Test
	public void progressShowsEveryLevelWithScoresAgainstItsQuizTotal() {
		MainActivity main = (MainActivity) new AppHost().launch();
		takeQuiz("Beginner", "4 Gap Fill", "Gap fill", "is", "are");
		takeQuiz("Beginner", "1 Grammar", "Multiple choice", "is", "blue");
		takeQuiz("Elementary", "1 Grammar", "Multiple choice", "lives", "eat");

		Activity progress = AppHost.openCard(main, R.id.layout_progress);

		assertTrue(progress instanceof ProgressActivity);
		RecyclerView list = progress.findViewById(R.id.recycler_view);
		// Beginner: 2 of its 142 quizzes, average 75 (A from 75 up); Elementary: 1 of 162, average 50.
		assertEquals(Arrays.asList("Beginner", "1 %", "A", "Elementary", "1 %", "C"), AppHost.texts(list));
		// Beginner's bar gets 2 / 142 = 1.4, read as 1. Elementary's 1 / 162 = 0.6 still shows 1
		// %, so the text is rounded, not cut.
		assertEquals(1, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progress_bar)).getProgress());
	}

	@Test
	public void sectionsMapPositionsToTheirHeadersAndItems() {
		SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
		adapter.addSection(new ScoreSummaryAdapter("Unit 1", scores(100, 0)));
		adapter.addSection(new ScoreSummaryAdapter("Unit 2", scores(50)));

		// Flat positions run header, its items, then the next header: 0 is Unit 1, 1 and 2 are its
		// scores, 3 is Unit 2 and 4 is its score.
		assertEquals(Arrays.asList("Unit 1", "100 %", "A", "0 %", "E", "Unit 2", "50 %", "C"), AppHost.texts(show(adapter)));
	}

	@Test
	public void gradesFollowTheRoundedPercentage() {
		SectionedRecyclerViewAdapter adapter = new SectionedRecyclerViewAdapter();
		adapter.addSection(new ScoreSummaryAdapter("Unit 1", scores(39.4, 39.5, 49.6, 59.5, 74.4, 74.5)));

		// Grades follow the rounded value: 39.5 becomes 40 and D, 74.4 stays 74 and B, and 74.5
		// becomes 75 and A.
		assertEquals(Arrays.asList("Unit 1", "39 %", "E", "40 %", "D", "50 %", "C", "60 %", "B", "74 %", "B", "75 %", "A"),
				AppHost.texts(show(adapter)));
	}

	/** Marks a Beginner/Elementary unit 1 quiz as TestActivity hands it to ResultActivity, answers as typed or tapped. */
	private static void takeQuiz(String level, String questionType, String testType, String... answers) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor prefs = app.getSharedPreferences("learning_app", 0).edit();
		for (int i = 0; i < answers.length; i++) {
			// Keys start at Question_no_1, one per answer, in order.
			prefs.putString("Question_no_" + (i + 1), answers[i]);
		}
		prefs.commit();
		// The database is open only around the question load and is closed before ResultActivity
		// starts.
		DatabaseManager db = DatabaseManager.getInstance(app);
		db.open();
		Bundle bundle = new Bundle();
		if (testType.equals("Gap fill")) {
			// Gap fill reads word questions from ZGAPFILLLIST; any other type reads choice
			// questions from ZMULTIPLECHOICELIST, always for unit 1.
			bundle.putParcelableArrayList("arraylist", db.getWordQuestions(1, level, questionType, "ZGAPFILLLIST"));
		} else {
			bundle.putParcelableArrayList("arraylist", db.getChoiceQuestions(1, level, questionType, "ZMULTIPLECHOICELIST"));
		}
		db.close();
		bundle.putString("test_type", testType);
		bundle.putString("level_name", level);
		bundle.putString("question_type", questionType);
		bundle.putString("unit_name", "Unit 1");
		bundle.putInt("unit_no", 1);
		AppHost.start(new Intent(app, ResultActivity.class).putExtras(bundle));
	}

	private static ArrayList<LessonItem> scores(double... values) {
		ArrayList<LessonItem> items = new ArrayList<>();
		for (double value : values) {
			LessonItem item = new LessonItem();
			item.lessonType = "";
			item.timestamp = "";
			// Only score matters to these rows; the other fields are set to empty strings rather
			// than left null.
			item.score = value;
			items.add(item);
		}
		return items;
	}

	/** Lays the adapter out in a list tall enough for all its rows. */
	private static RecyclerView show(RecyclerView.Adapter adapter) {
		Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		// RecyclerView only binds rows that fit, so the fixed 1080 by 20000 size lets every row be
		// created and read by texts.
		activity.setContentView(list, new FrameLayout.LayoutParams(1080, 20000));
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list;
	}
}
