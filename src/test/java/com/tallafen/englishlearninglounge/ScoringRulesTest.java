/*
 * Starts ResultActivity under Robolectric with hand-built question lists and checks what it shows
 * and saves: the right count per question type, the percentage and grade, the best-score rows, the
 * level-test verdict and the review of unanswered questions. Each builder (mc, gap, editing,
 * reordering, matching) returns a question and appends its answer given to the shared given list.
 * The answers therefore line up with their questions only when the questions reach start in the
 * order they were built. start moves that list into the preferences, clears it and opens the
 * screen, and scores() reads the saved rows back.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.tallafen.englishlearninglounge.utils.ColumnQuestion;
import com.tallafen.englishlearninglounge.utils.EditingQuestion;
import com.tallafen.englishlearninglounge.utils.GapFillQuestion;
import com.tallafen.englishlearninglounge.utils.MultipleChoiceQuestion;
import com.tallafen.englishlearninglounge.utils.ReorderingQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scoring rules of ResultActivity. Each result screen is started with the extras TestActivity's
 * "mark quiz" gives it (test_type, arraylist, level_name, question_type, unit_name, unit_no), the
 * same path, with the answers stored as the question pages store them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {

	@Before
	public void startTheApp() {
		// The splash test shows that this launch leaves the database file copied, so the score
		// table that scores() reads exists before the first result screen saves to it.
		new AppHost().launch();
	}

	/**
	 * Traced counts: multiple choice keeps only "is" against "is", because "Is" and "is " differ.
	 * Gap fill counts " ARE " and "Were" but not the empty answer or "was", which gives 2 of 4.
	 */
	@Test
	public void eachTypeComparesTheAnswerGivenWithItsRightAnswer() {
		// Multiple choice: the correct choice, exactly.
		assertEquals("1", correct(result("Multiple choice", "1 Grammar", mc("is", "is"), mc("is", "Is"), mc("is", "is "))));
		// Gap fill: the right word or its alternative, trimmed, ignoring case; an empty alternative matches nothing.
		assertEquals("2", correct(result("Gap fill", "4 Gap Fill", gap("are", "were", " ARE "), gap("are", "were", "Were"),
				gap("is", "", ""), gap("is", "", "was"))));
		// Editing: the wrong word, ignoring case but not trimmed.
		assertEquals("1", correct(result("Editing", "6 Editing", editing("are", "ARE"), editing("are", " are"))));
		// Reordering: the sentence, exactly.
		assertEquals("1", correct(result("Reordering", "5 Word Order", reordering("I am a student.", "I am a student."),
				reordering("I am a student.", "i am a student."))));
		// Matching: the right-column text, exactly.
		assertEquals("1", correct(result("Matching", "3 Vocabulary", matching("cold", "cold"), matching("small", "Small"))));
	}

	@Test
	public void gradeBandsFollowThePercentageBeforeRounding() {
		// Each row holds the number right, the total, the percentage shown and the grade. 14 of 19
		// is 73.68 %, shown as 74 % with grade B, and 3 of 4 is exactly 75 %, the lowest A here.
		String[][] cases = {{"1", "3", "33 %", "E"}, {"2", "5", "40 %", "D"}, {"1", "2", "50 %", "C"}, {"3", "5", "60 %", "B"},
				{"14", "19", "74 %", "B"}, {"3", "4", "75 %", "A"}, {"2", "2", "100 %", "A"}};
		for (String[] c : cases) {
			// rightOf builds the right answers first, so rightOf(3, 5) gives is, is, is, am, am.
			Activity result = result("Multiple choice", "1 Grammar", rightOf(Integer.parseInt(c[0]), Integer.parseInt(c[1])));
			assertEquals(Arrays.asList(c[2], c[3]), Arrays.asList(AppHost.text(result, R.id.tv_percentage), AppHost.text(result, R.id.tv_grade)));
		}
	}

	@Test
	public void bestScoreIsInsertedThenReplacedOnlyByABetterOne() {
		// 1 of 2 inserts the first row: unit name, unit number, lesson type, score 50.0, one right
		// and one wrong.
		result("Multiple choice", "1 Grammar", rightOf(1, 2));
		assertEquals(Arrays.asList("Unit 1|1|1 Grammar|50.0|1|1"), scores());
		// A worse run (0 of 2) on the same unit and lesson type leaves the row as it was.
		result("Multiple choice", "1 Grammar", rightOf(0, 2));
		assertEquals(Arrays.asList("Unit 1|1|1 Grammar|50.0|1|1"), scores());
		// 2 of 2 overwrites that same row instead of adding a second one.
		Activity best = result("Multiple choice", "1 Grammar", rightOf(2, 2));
		assertEquals(Arrays.asList("Unit 1|1|1 Grammar|100.0|2|0"), scores());
		assertEquals("100 %", AppHost.text(best, R.id.tv_average_unit_percentage));

		// A different lesson type in the same unit gets its own row; an empty alternative and
		// "was" against "is" score 0 right and 1 wrong.
		result("Gap fill", "4 Gap Fill", gap("is", "", "was"));
		Activity otherUnit = start("Multiple choice", "Beginner", "1 Grammar", "Unit 2", 2, rightOf(1, 1));
		// Rows come back in saved order, with each unit and lesson type appearing once.
		assertEquals(Arrays.asList("Unit 1|1|1 Grammar|100.0|2|0", "Unit 1|1|4 Gap Fill|0.0|0|1", "Unit 2|2|1 Grammar|100.0|1|0"), scores());
		assertEquals("100 %", AppHost.text(otherUnit, R.id.tv_average_unit_percentage));
		// The level average spans all three Beginner rows across both units: (100 + 0 + 100) / 3 =
		// 66.7, shown as 67 %. The unit average covers only Unit 2's single row.
		assertEquals("67 %", AppHost.text(otherUnit, R.id.tv_average_level_percentage));
	}

	@Test
	public void levelTestVerdictFollowsTheNumberRightAndIsNotSaved() {
		// Each pair is a number right out of 35 and the message expected. The pairs sit on both
		// sides of every band edge: 11 and 12, 17 and 18, 21 and 22, 25 and 26, 30 and 31.
		Object[][] bands = {{11, R.string.beginner_message}, {12, R.string.elementary_message}, {17, R.string.elementary_message},
				{18, R.string.pre_intermediate_message}, {21, R.string.pre_intermediate_message}, {22, R.string.intermediate_message},
				{25, R.string.intermediate_message}, {26, R.string.upper_intermediate_message}, {30, R.string.upper_intermediate_message},
				{31, R.string.advanced_message}};
		for (Object[] band : bands) {
			Parcelable[] questions = new Parcelable[35];
			// The first band[0] questions get "went" and the rest get "go", which never matches.
			for (int i = 0; i < questions.length; i++) questions[i] = gap("went", "", i < (Integer) band[0] ? "went" : "go");
			// The extras the My App level test card gives, passed on by TestDetails and TestActivity.
			Activity result = start("level_test", "Level Test", "Level Test", "Level Test", 0, questions);
			// The number right leads the failure message, so a broken band is named.
			assertEquals(band[0] + " right", result.getString((Integer) band[1]), AppHost.text(result, R.id.tv_user_level));
		}
		// Ten level tests ran, yet the score table stays empty.
		assertEquals(new ArrayList<String>(), scores());
	}

	@Test
	public void questionsLeftUnansweredCountWrongAndShowNoAnswerGiven() {
		// A null answer makes start write no Question_no_ key at all for questions 2 and 3.
		Activity result = result("Multiple choice", "1 Grammar", mc("is", "is"), mc("is", null), mc("is", null));
		// One of three right is 33.3 %, which rounds to 33 % and falls in E; both unanswered
		// questions count as wrong.
		assertEquals(Arrays.asList("3", "1", "2", "33 %", "E"), Arrays.asList(AppHost.text(result, R.id.tv_total_question),
				AppHost.text(result, R.id.tv_correct_answer), AppHost.text(result, R.id.tv_wrong_answer), AppHost.text(result, R.id.tv_percentage), AppHost.text(result, R.id.tv_grade)));

		result.findViewById(R.id.button_review).performClick();
		Activity review = AppHost.next();
		// Forward moves the review from question 1 to question 2.
		review.findViewById(R.id.iv_forward).performClick();
		AppHost.idle();
		ViewGroup pager = review.findViewById(R.id.view_pager);
		View page = null;
		// The pager keeps neighbouring pages as children too, so the page is found by its
		// "Question 2" text rather than by child index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (AppHost.texts(pager.getChildAt(i)).contains("Question 2")) page = pager.getChildAt(i);
		}
		// The wrong block holds only the label, the question, the right-answer caption and the
		// right answer, with no line for an answer given.
		assertEquals(Arrays.asList("Wrong", "Tom ___ a student.", "Right answer:", "is"), AppHost.texts(page.findViewById(R.id.layout_wrong)));
	}

	// --- the result screen as mark quiz opens it, with the answers stored as the question pages store them

	private static final List<String> given = new ArrayList<>();

	private static Activity result(String testType, String questionType, Parcelable... questions) {
		// Every result(...) quiz is Beginner, Unit 1, unit number 1; tests call start directly for
		// other levels or units.
		return start(testType, "Beginner", questionType, "Unit 1", 1, questions);
	}

	/** Numbers the questions 1, 2, ... as ZQUESTIONNO does, stores each answer given (null: none) and opens the result. */
	private static Activity start(String testType, String level, String questionType, String unitName, int unitNo, Parcelable... questions) {
		// clear() wipes the previous quiz's answers, so an unanswered question has no key instead
		// of a stale one.
		SharedPreferences.Editor answers = AppHost.prefs().edit().clear();
		for (int i = 0; i < questions.length; i++) {
			// The reflected number and the key suffix both use i + 1, which pairs each stored
			// answer with its question.
			ReflectionHelpers.setField(questions[i], "number", i + 1);
			// given.get(i) assumes one entry per question, in build order; null entries are
			// skipped.
			if (given.get(i) != null) answers.putString("Question_no_" + (i + 1), given.get(i));
		}
		answers.commit();
		// Clearing here lets the next call's builders start again from index 0.
		given.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
		intent.putExtra("test_type", testType);
		intent.putParcelableArrayListExtra("arraylist", new ArrayList<>(Arrays.asList(questions)));
		intent.putExtra("level_name", level);
		intent.putExtra("question_type", questionType);
		intent.putExtra("unit_name", unitName);
		intent.putExtra("unit_no", unitNo);
		Activity result = AppHost.start(intent);
		// Callers read the views only after AppHost.idle has run.
		AppHost.idle();
		return result;
	}

	private static MultipleChoiceQuestion mc(String answer, String answerGiven) {
		MultipleChoiceQuestion q = new MultipleChoiceQuestion();
		q.answer = answer;
		q.title = "Choose the right answer";
		q.question = "Tom ___ a student.";
		// The question text set here is the text the review test finds on the wrong page.
		q.imageFile = "NULL";
		q.review = "";
		given.add(answerGiven);
		return q;
	}

	/** Multiple-choice questions of which the first ones are answered right and the rest wrong. */
	private static Parcelable[] rightOf(int right, int total) {
		Parcelable[] questions = new Parcelable[total];
		// i < right picks "is" for the first right indexes and "am" after them.
		for (int i = 0; i < total; i++) questions[i] = mc("is", i < right ? "is" : "am");
		return questions;
	}

	private static GapFillQuestion gap(String answer, String alternative, String answerGiven) {
		GapFillQuestion q = new GapFillQuestion();
		q.answer = answer;
		// An empty alternative is kept as given; the scoring test shows that it never matches an
		// empty answer.
		q.alternativeAnswer = alternative;
		given.add(answerGiven);
		return q;
	}

	private static EditingQuestion editing(String wrongWord, String answerGiven) {
		EditingQuestion q = new EditingQuestion();
		// For editing questions, answer holds the wrong word, and the answer given is compared
		// with it.
		q.answer = wrongWord;
		given.add(answerGiven);
		return q;
	}

	private static ReorderingQuestion reordering(String sentence, String answerGiven) {
		ReorderingQuestion q = new ReorderingQuestion();
		// The sentence itself is the expected answer, so question doubles as the right ordering.
		q.question = sentence;
		given.add(answerGiven);
		return q;
	}

	private static ColumnQuestion matching(String rightText, String answerGiven) {
		ColumnQuestion q = new ColumnQuestion();
		// Only rightText matters for matching; the answer given must equal it exactly.
		q.rightText = rightText;
		given.add(answerGiven);
		return q;
	}

	private static String correct(Activity result) {
		return AppHost.text(result, R.id.tv_correct_answer);
	}

	/** The rows of ZSCORELIST in the app's database, in the order saved. */
	private static List<String> scores() {
		// Each row comes back as these six columns joined by "|", as in "Unit 1|1|1
		// Grammar|50.0|1|1".
		return AppHost.scores("ZUNITNAME, ZUNITNO, ZLESSONTYPE, ZSCOREVALUE, ZCORRECTANSNUM, ZWRONGANSNUM");
	}
}
