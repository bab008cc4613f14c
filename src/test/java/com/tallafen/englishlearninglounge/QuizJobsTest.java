/*
 * Plays the quizzes of a unit from the launch screen the way a user taps through them, then checks
 * what each screen shows and what is stored. Path helpers click a button, idle the main looper and
 * take the activity the click started. Reader helpers pull the texts, coloured spans or score
 * rows. Answers are read back from preferences keyed Question_no_ plus the 1-based question
 * number. Marked scores are read from the ZSCORELIST table. Each quiz type is answered through its
 * own gesture helper.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The grammar pages, the five quiz types with their results and reviews, the level test and the interstitial, from the start. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

	@Test
	public void unitListShowsGrammarPageThenQuizzesAndOpensTheGrammarPage() {
		Activity list = unitList();
		RecyclerView rows = list.findViewById(R.id.recycler_view);
		// Seven rows: the grammar page at row 0 and six quizzes after it, each quiz row showing
		// its instruction, its type and its numbered title.
		assertEquals(7, rows.getAdapter().getItemCount());
		assertEquals(Arrays.asList("The verb to be"), AppHost.texts(AppHost.row(rows, 0)));
		assertEquals(Arrays.asList("Choose the right answer", "Multiple choice", "1 Grammar"), AppHost.texts(AppHost.row(rows, 1)));
		assertEquals(Arrays.asList("Find the wrong word", "Editing", "6 Editing"), AppHost.texts(AppHost.row(rows, 6)));

		AppHost.tap(rows, 0);
		Activity page = AppHost.next();

		// The grammar row opens an explanation screen titled with the unit name, whose web view
		// holds the text with the verb set in bold.
		assertTrue(page instanceof GrammarExplanationActivity);
		assertEquals("The verb to be", page.getTitle().toString());
		WebView web = page.findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Tom <b>is</b> a student."));
	}

	@Test
	public void multipleChoiceQuizIsMarkedSavedReviewedAndLeadsBackToTheUnit() {
		Activity list = unitList();
		AppHost.tap((RecyclerView) list.findViewById(R.id.recycler_view), 1);
		Activity details = AppHost.next();
		List<String> shown = AppHost.texts(details.getWindow().getDecorView());
		// The details screen shows the unit, the welcome line, the quiz name, its type and the
		// question count, 2.
		assertTrue(shown.containsAll(Arrays.asList("Beginner - Unit 1", "Welcome to this\nGrammar quiz.", "1 Grammar", "Multiple choice", "2")));
		// The instruction is the second-to-last text on the screen.
		assertTrue(shown.get(shown.size() - 2).contains("press Mark Quiz to see your score"));
		TestActivity test = start(details);
		// The first question's reading text opens by itself; its Start button closes it.
		click(test, R.id.button_start);
		ViewPager pager = test.findViewById(R.id.view_pager);

		// Question 1 is answered right with is and question 2 wrong with blue, giving one of each
		// in the result.
		choose(pager, 0, "is");
		click(test, R.id.iv_forward);
		choose(pager, 1, "blue");
		// On the last page, Mark Quiz and the back arrow show; on the first page, Unit Page shows
		// and Mark Quiz is hidden.
		assertEquals(View.VISIBLE, test.findViewById(R.id.button_mark_quiz).getVisibility());
		assertEquals(View.VISIBLE, test.findViewById(R.id.iv_back).getVisibility());
		click(test, R.id.iv_back);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, test.findViewById(R.id.button_unit_page).getVisibility());
		assertNotEquals(View.VISIBLE, test.findViewById(R.id.button_mark_quiz).getVisibility());
		// Answers are saved as soon as they are chosen, keyed by the 1-based question number.
		assertEquals("is", AppHost.prefs().getString("Question_no_1", null));
		assertEquals("blue", AppHost.prefs().getString("Question_no_2", null));
		// Going forward again is needed, since Mark Quiz shows only on the last page.
		click(test, R.id.iv_forward);
		Activity result = markQuiz(test);

		// One right out of two is 50 % and grade C; being the only saved score, it is also the
		// unit average and the level average.
		assertEquals(Arrays.asList("Total questions:", "2", "Correct answers:", "1", "Wrong answers:", "1", "Score:", "50 %",
				"Grade:", "C", "Unit average:", "50 %", "Level average:", "50 %", "Unit Page", "Review"),
				AppHost.texts(result.getWindow().getDecorView()));
		// Exactly one row is saved, with its fields in the order scores selects them: level, unit,
		// unit number, quiz name, score as a float, right count and wrong count.
		assertEquals(Arrays.asList("Beginner|Unit 1|1|1 Grammar|50.0|1|1"), scores());

		// A right page shows only the question with its answer; a wrong page shows the answer
		// given, the right answer and the sentence to review.
		Activity review = review(result);
		assertEquals("Choose the right answer", ((TextView) review.findViewById(R.id.tv_title)).getText().toString());
		assertReview(review, 0, true, "Correct", "Tom ___ a student.", "is");
		assertReview(review, 1, false, "Wrong", "blue", "Right answer:", "red", "Review", "The square is red.");
		// Unit Page finishes the review, result and test screens together and lands back on the
		// unit list, which stays open.
		click(review, R.id.button_unit_page);
		assertTrue(review.isFinishing() && result.isFinishing() && test.isFinishing());
		assertFalse(list.isFinishing());
	}

	@Test
	public void gapFillQuizTakesTheTypedWordTrimmedIgnoringCase() {
		TestActivity test = startQuiz(4);
		ViewPager pager = test.findViewById(R.id.view_pager);

		// The padded capital IS still counts as is, because the typed word is trimmed and compared
		// ignoring case; the review keeps the typed form.
		type(pager, 0, " IS ");
		click(test, R.id.iv_forward);
		type(pager, 1, "was");
		Activity result = markQuiz(test);

		assertCounts(result, "2", "1", "1", "50 %", "C");
		Activity review = review(result);
		assertReview(review, 0, true, "Correct", "She IS a teacher.");
		assertReview(review, 1, false, "Wrong", "They was at home.", "Right answer:", "are", "Review", "They are at home (or: They were at home).");
	}

	@Test
	public void editingQuizTakesTheTappedWord() {
		TestActivity test = startQuiz(6);
		ViewPager pager = test.findViewById(R.id.view_pager);

		// Question 1 is answered right by tapping are; question 2 is answered wrong by tapping We,
		// which is then saved as its answer.
		tapWord(pager, 0, "are");
		click(test, R.id.iv_forward);
		tapWord(pager, 1, "We");
		assertEquals("We", AppHost.prefs().getString("Question_no_2", null));
		Activity result = markQuiz(test);

		assertCounts(result, "2", "1", "1", "50 %", "C");
		Activity review = review(result);
		// coloured reads the first coloured span: on a right page it is the chosen word in the
		// question, and on a wrong page it is the tapped word and, in the right answer, the word
		// to change.
		assertEquals("are", coloured(assertReview(review, 0, true, "Correct", "She are my sister."), R.id.tv_question_text_right));
		View wrong = assertReview(review, 1, false, "Wrong", "We is at school.", "Right answer:", "We is at school.", "Review", "We are at school.");
		assertEquals("We", coloured(wrong, R.id.tv_question_text_wrong));
		assertEquals("is", coloured(wrong, R.id.tv_right_answer));
	}

	@Test
	public void editingReviewMarksNothingForATappedFullStopThatIsNoWordOfTheSentence() {
		TestActivity test = startQuiz(6);
		click(test, R.id.iv_forward);
		// The full stop is tapped as if it were a word, so the saved answer is a chip that is not
		// a word of the sentence.
		tapWord((ViewPager) test.findViewById(R.id.view_pager), 1, ".");

		View wrong = assertReview(review(markQuiz(test)), 1, false, "Wrong", "We is at school.", "Right answer:", "We is at school.", "Review", "We are at school.");
		// The sentence holds no whole word "." to mark, so no letter of it is marked either.
		assertEquals("", coloured(wrong, R.id.tv_question_text_wrong));
	}

	@Test
	public void gapFillReviewMarksTheAnswerWhereItStandsInASentenceOfTwoBlanks() {
		// Row 1 of the level list is Elementary, and row 2 of its unit 1 is a gap-fill quiz whose
		// question 2 sentence has two blanks.
		AppHost.tap((RecyclerView) unitList(1).findViewById(R.id.recycler_view), 2);
		TestActivity test = start(AppHost.next());
		click(test, R.id.iv_forward);
		type((ViewPager) test.findViewById(R.id.view_pager), 1, "does");

		View wrong = assertReview(review(markQuiz(test)), 1, false, "Wrong", "does you like tea? Yes, I does.", "Right answer:", "do", "Review", "Do you like tea? Yes, I do.");
		// The coloured span must cover exactly does, even though the answer fills both blanks of
		// the sentence.
		assertEquals("does", coloured(wrong, R.id.tv_question_text_wrong));
	}

	@Test
	public void reorderingQuizTakesTheWordsAsDroppedInOrder() {
		TestActivity test = startQuiz(5);
		ViewPager pager = test.findViewById(R.id.view_pager);

		// Robolectric runs no drag session: each drag is started by a press on the word, as the app
		// does, and the system's drop is handed to the target's own drag listener.
		List<String> right = Arrays.asList("I", "am", "a", "student.");
		for (int i = 0; i < right.size(); i++) {
			// Each word's index is looked up again before its drag, because a drag shifts the
			// words after it; a word already in its place is left alone.
			int from = words(pager, 0).indexOf(right.get(i));
			if (from != i) drag(pager, 0, from, i);
		}
		click(test, R.id.iv_forward);
		// The index one past the last word is the end target, so Is is dragged to the end and the
		// saved answer ends with it.
		int last = words(pager, 1).size();
		drag(pager, 1, words(pager, 1).indexOf("Is"), last);
		// The saved answer is the shown words joined by single spaces.
		assertEquals(String.join(" ", words(pager, 1)), AppHost.prefs().getString("Question_no_2", null));
		assertTrue(AppHost.prefs().getString("Question_no_2", null).endsWith(" Is"));
		Activity result = markQuiz(test);

		assertCounts(result, "2", "1", "1", "50 %", "C");
		Activity review = review(result);
		assertReview(review, 0, true, "Correct", "I am a student.");
		assertReview(review, 1, false, "Wrong", AppHost.prefs().getString("Question_no_2", null), "Right answer:", "Is he your brother?", "Review", "Is he your brother?");
	}

	@Test
	public void matchingQuizPairsCellsInOneColourAndUndoesAPair() {
		TestActivity test = startQuiz(3);
		List<String> colours = Arrays.asList(test.getResources().getStringArray(R.array.colors));
		assertTrue(shadowOf((WebView) test.findViewById(R.id.web_view_tag_text)).getLastLoadDataWithBaseURL().data.endsWith("<p>Match each word with its opposite.</p>"));

		// A left cell followed by a right cell makes a pair, and both cells take the same colour.
		cell(test, R.id.layout_left_column, "hot").performClick();
		cell(test, R.id.layout_right_column, "cold").performClick();
		int hot = colour(cell(test, R.id.layout_left_column, "hot"));
		assertEquals(hot, colour(cell(test, R.id.layout_right_column, "cold")));
		// hot & 0xFFFFFF drops the alpha byte, so the colour reads as #RRGGBB to match an entry of
		// the colors array.
		assertTrue(colours.contains(String.format("#%06X", hot & 0xFFFFFF)));
		cell(test, R.id.layout_left_column, "big").performClick();
		cell(test, R.id.layout_right_column, "young").performClick();
		// The second pair takes a different colour.
		assertNotEquals(hot, colour(cell(test, R.id.layout_right_column, "young")));
		// A pair is saved as its right-column word, under the left word's question number.
		assertEquals("young", AppHost.prefs().getString("Question_no_2", null));

		// Clicking a paired cell does not undo the pair at once; each column first shows its own
		// warning in a dialog.
		cell(test, R.id.layout_right_column, "young").performClick();
		assertEquals(test.getString(R.string.right_column_warning), dialogMessage());
		cell(test, R.id.layout_left_column, "big").performClick();
		assertEquals(test.getString(R.string.left_column_warning), dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog undoes big with young and removes question 2's saved answer.
		AppHost.idle();
		assertFalse(AppHost.prefs().contains("Question_no_2"));
		// old is paired with small, so big stays unanswered and question 3 is wrong.
		cell(test, R.id.layout_left_column, "old").performClick();
		cell(test, R.id.layout_right_column, "small").performClick();
		Activity result = markQuiz(test);

		// One right out of three rounds to 33 % and grade E.
		assertCounts(result, "3", "1", "2", "33 %", "E");
		Activity review = review(result);
		assertReview(review, 0, true, "Correct", "hot", "cold");
		// Question 2 was left unpaired, so its wrong page shows only the left word before the
		// right answer; question 3 shows old with the small it was given.
		assertReview(review, 1, false, "Wrong", "big", "Right answer:", "small", "Review", "big - small");
		assertReview(review, 2, false, "Wrong", "old", "small", "Right answer:", "young", "Review", "old - young");
	}

	@Test
	public void matchingQuizDropsTheRowsAndColoursAnEarlierRunStored() {
		// A right-column position and a colour from an earlier run are stored before launch, and
		// starting the quiz must clear both.
		AppHost.prefs().edit().putInt("right_column_position_1", 2).putString("color_1", "#EF9A9A").apply();

		startQuiz(3);

		assertFalse(AppHost.prefs().contains("right_column_position_1"));
		assertFalse(AppHost.prefs().contains("color_1"));
	}

	@Test
	public void matchingQuizGivesBackTheColourOfAnUndoneUnpairedPick() {
		TestActivity test = startQuiz(3);
		List<String> colours = Arrays.asList(test.getResources().getStringArray(R.array.colors));

		// Runs one more pick-and-undo round than there are colours, so a colour not given back on
		// undo would leave none for the final pair.
		for (int round = 0; round <= colours.size(); round++) {
			cell(test, R.id.layout_left_column, "big").performClick();
			// A second click on the same unpaired cell raises the undo dialog.
			cell(test, R.id.layout_left_column, "big").performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle();
		}
		cell(test, R.id.layout_left_column, "big").performClick();
		cell(test, R.id.layout_right_column, "small").performClick();

		assertEquals("small", AppHost.prefs().getString("Question_no_2", null));
	}

	@Test
	public void levelTestGivesTheVerdictAndSavesNothing() {
		MainActivity main = (MainActivity) new AppHost().launch();
		Toolbar toolbar = main.findViewById(R.id.toolbar);
		// Every image button in the toolbar is clicked before the My App page is picked.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
		}
		// The level test is reached from the My App page's card, not from a unit.
		Activity details = AppHost.tapCard(AppHost.pick(main, R.id.nav_my_app).getView(), R.id.layout_level_test);
		assertTrue(AppHost.texts(details.getWindow().getDecorView()).containsAll(Arrays.asList("Level Test", "Welcome to this\nLevel Test", "Gap fill", "4")));
		TestActivity test = start(details);
		ViewPager pager = test.findViewById(R.id.view_pager);
		// The back-out button names My App instead of a unit page.
		assertEquals("My App", ((TextView) test.findViewById(R.id.button_unit_page)).getText().toString());

		type(pager, 0, "am");
		click(test, R.id.iv_forward);
		type(pager, 1, "have");
		// Question 3 is left blank and question 4 is reached; back then forward must leave the
		// pager on the page it went to.
		click(test, R.id.iv_forward);
		click(test, R.id.iv_forward);
		click(test, R.id.iv_back);
		assertEquals(2, pager.getCurrentItem());
		click(test, R.id.iv_forward);
		Activity result = markQuiz(test);

		View board = result.findViewById(R.id.layout_score_board_level_test);
		// A level test hides the score board, shows its own verdict board and saves no score row.
		assertEquals(View.GONE, result.findViewById(R.id.layout_score_board).getVisibility());
		assertEquals(Arrays.asList("Total questions:", "4", "Correct answers:", "1", "Wrong answers:", "3", "Your level is Beginner."),
				AppHost.texts(board));
		assertEquals(new ArrayList<String>(), scores());
		Activity review = review(result);
		assertReview(review, 0, true, "Correct", "I am from Spain.");
		assertReview(review, 1, false, "Wrong", "She have two brothers.", "Right answer:", "has", "Review", "She has two brothers.");
		// Question 3, left blank, is wrong, and its review shows the sentence with the blank still
		// in it.
		assertReview(review, 2, false, "Wrong", "They ____ football every Sunday.", "Right answer:", "play", "Review", "They play football every Sunday.");
	}

	@Test
	public void everyThirdMarkQuizShowsTheInterstitialBeforeTheResult() {
		Activity list = unitList();
		// Three rounds of the editing quiz with the same answer; only the third Mark Quiz may show
		// the loaded interstitial.
		for (int round = 1; round <= 3; round++) {
			AppHost.tap((RecyclerView) list.findViewById(R.id.recycler_view), 6);
			TestActivity test = start(AppHost.next());
			// Start cleared the answer the round before gave.
			assertFalse(AppHost.prefs().contains("Question_no_1"));
			tapWord((ViewPager) test.findViewById(R.id.view_pager), 0, "are");
			InterstitialAd ad = ReflectionHelpers.getField(test, "interstitialAd");
			assertTrue(ad.isLoaded());
			click(test, R.id.iv_forward);
			Activity result = markQuiz(test);
			assertEquals("1", AppHost.text(result, R.id.tv_correct_answer));
			// Nothing beyond the result screen was started.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// The stand-in closes a shown ad at once, so a shown ad is one no longer loaded.
			assertEquals(round == 3, !ad.isLoaded());
			// Unit Page returns to the list, so the next round starts from it.
			click(result, R.id.button_unit_page);
		}
	}

	// --- the paths through the app

	private static Activity unitList() {
		return unitList(0);
	}

	/** Levels → the level at the row (0 Beginner, 1 Elementary) → unit 1, as a user taps them from the start. */
	private static Activity unitList(int level) {
		Activity main = new AppHost().launch();
		// Each tap starts the next screen, which AppHost.next hands back.
		AppHost.tap((RecyclerView) main.findViewById(R.id.recycler_view), level);
		Activity units = AppHost.next();
		AppHost.tap((RecyclerView) units.findViewById(R.id.recycler_view), 0);
		return AppHost.next();
	}

	/** Opens the quiz at the given row of unit 1's list and starts it. */
	private static TestActivity startQuiz(int row) {
		// Rows 1 to 6 are quizzes; row 0 is the grammar page.
		AppHost.tap((RecyclerView) unitList().findViewById(R.id.recycler_view), row);
		return start(AppHost.next());
	}

	private static TestActivity start(Activity details) {
		click(details, R.id.button_start);
		return (TestActivity) AppHost.next();
	}

	private static Activity markQuiz(Activity test) {
		click(test, R.id.button_mark_quiz);
		return AppHost.next();
	}

	private static Activity review(Activity result) {
		click(result, R.id.button_review);
		return AppHost.next();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Every click is followed by idle, so posted work such as a started activity or a saved
		// answer is done before anything is read.
		AppHost.idle();
	}

	private static View page(ViewPager pager, int page) {
		return pager.findViewWithTag("pager_" + page);
	}

	/** Taps the choice with the given text on a multiple-choice page. */
	private static void choose(ViewPager pager, int page, String choice) {
		RecyclerView choices = page(pager, page).findViewById(R.id.recycler_view);
		for (int i = 0; i < choices.getAdapter().getItemCount(); i++) {
			if (AppHost.texts(AppHost.row(choices, i)).contains(choice)) {
				AppHost.tap(choices, i);
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}

	/** Types into a gap-fill page's gap. */
	private static void type(ViewPager pager, int page, String word) {
		((EditText) page(pager, page).findViewWithTag("edit_text_" + page)).setText(word);
		// idle lets the text change be handled and saved before the next step.
		AppHost.idle();
	}

	/** Taps a word of an editing page. */
	private static void tapWord(ViewPager pager, int page, String word) {
		// Chips are tagged textView_ plus their index and are searched from 0 until one of them
		// shows the word.
		for (int i = 0; ; i++) {
			TextView chip = page(pager, page).findViewWithTag("textView_" + i);
			if (chip.getText().toString().equals(word)) {
				chip.performClick();
				AppHost.idle();
				return;
			}
		}
	}

	/** The words of a reordering page, in the order shown. */
	private static List<String> words(ViewPager pager, int page) {
		List<String> words = new ArrayList<>();
		// Words are tagged with their Integer index, and the first index with no text view ends
		// the list; the end target at that index is not counted as a word.
		for (int i = 0; page(pager, page).findViewWithTag(i) instanceof TextView; i++) {
			words.add(((TextView) page(pager, page).findViewWithTag(i)).getText().toString());
		}
		return words;
	}

	/** Drags the word at one place of a reordering page onto the word (or the end target) at another. */
	private static void drag(ViewPager pager, int page, int from, int to) {
		View word = page(pager, page).findViewWithTag(from);
		long now = SystemClock.uptimeMillis();
		// A press at (1, 1) starts the drag the way the app does on touch, and the word hides
		// itself while it is dragged.
		word.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, word.getVisibility());
		// The drop event is built by reflection with a drop action and the dragged word as its
		// local state, which the target's listener reads.
		DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
		ReflectionHelpers.setField(drop, "mLocalState", word);
		// The drop is dispatched straight to the target view, in place of the system's delivery.
		page(pager, page).findViewWithTag(to).dispatchDragEvent(drop);
		AppHost.idle();
	}

	/** The cell of a matching column that shows the text. */
	private static View cell(Activity test, int column, String text) {
		ViewGroup cells = test.findViewById(column);
		for (int i = 0; i < cells.getChildCount(); i++) {
			// The first child whose texts contain the string is taken as the cell.
			if (AppHost.texts(cells.getChildAt(i)).contains(text)) return cells.getChildAt(i);
		}
		throw new AssertionError("no cell " + text);
	}

	private static int colour(View cell) {
		// A cell's pair colour is the default colour of its GradientDrawable background.
		return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
	}

	private static String dialogMessage() {
		// idle first, so the dialog the click posted is showing.
		AppHost.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	// --- what the screens show

	private static void assertCounts(Activity result, String total, String correct, String wrong, String percent, String grade) {
		assertEquals(Arrays.asList(total, correct, wrong, percent, grade), Arrays.asList(
				AppHost.text(result, R.id.tv_total_question), AppHost.text(result, R.id.tv_correct_answer), AppHost.text(result, R.id.tv_wrong_answer),
				AppHost.text(result, R.id.tv_percentage), AppHost.text(result, R.id.tv_grade)));
	}

	/** Goes to a review page and returns it after checking it shows right or wrong with these texts. */
	private static View assertReview(Activity review, int page, boolean right, String... texts) {
		ViewPager pager = review.findViewById(R.id.view_pager);
		while (pager.getCurrentItem() < page) click(review, R.id.iv_forward);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View shown = pager.getChildAt(i);
			if (AppHost.texts(shown).contains("Question " + (page + 1))) {
				// A right page hides the wrong layout and a wrong page hides the right one; the
				// given texts must be all the texts of the shown layout, in order.
				assertEquals(View.GONE, shown.findViewById(right ? R.id.layout_wrong : R.id.layout_right).getVisibility());
				assertEquals(Arrays.asList(texts), AppHost.texts(shown.findViewById(right ? R.id.layout_right : R.id.layout_wrong)));
				return shown;
			}
		}
		throw new AssertionError("no review page " + page);
	}

	/** The part of a text view's text that is coloured. */
	private static String coloured(View page, int id) {
		Spanned text = (Spanned) ((TextView) page.findViewById(id)).getText();
		// Only the first ForegroundColorSpan is read; a span over no letters gives an empty
		// string, which the full-stop test expects.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	/** The rows of ZSCORELIST in the app's database. */
	private static List<String> scores() {
		// Columns come in this order, and each row is expected joined with |.
		return AppHost.scores("ZLEVELNAME, ZUNITNAME, ZUNITNO, ZLESSONTYPE, ZSCOREVALUE, ZCORRECTANSNUM, ZWRONGANSNUM");
	}
}
