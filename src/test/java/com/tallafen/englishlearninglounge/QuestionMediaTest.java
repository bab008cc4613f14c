/*
 * Checks how a quiz's media behave on the screen that runs it. This covers the expansion zip that
 * images and clips are read from, and question images with their full-size preview. It also covers
 * the play, pause and stop icons, the store prompt when the zip is gone, reading texts in a web
 * view, and clips on later pages. Every test reaches the quiz through openQuiz, which taps from
 * the level list through the unit and quiz lists to the details screen's Start button. page finds
 * a pager page by its tag.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.tallafen.englishlearninglounge.adapter.MultipleChoicePagerAdapter;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.tallafen.englishlearninglounge.utils.AudioPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Question images, audio clips and reading texts, reached from the start as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class QuestionMediaTest {

	@Test
	public void theBuiltExpansionFileIsWhereTheStorePutsItAndHoldsTheShippedMedia() throws Exception {
		Activity main = new AppHost().launch();

		// Opens the main expansion zip for the configured version with patch version 0, then
		// compares each entry byte for byte with the file it was built from under
		// src/main/expansion.
		ZipResourceFile zip = APKExpansionSupport.getAPKExpansionZipFile(main, AppConfig.mainExpansionVersion, 0);
		for (String path : new String[] {"Images/sample.png", "Audio/sample.wav"}) {
			assertArrayEquals(path, Files.readAllBytes(new File("src/main/expansion", path).toPath()), zip.getInputStream(path).readAllBytes());
		}
	}

	@Test
	public void questionImageShowsOpensInThePreviewClosesAndShowsInTheReview() {
		Activity test = openQuiz(new AppHost(), "1 Grammar");
		test.findViewById(R.id.button_start).performClick(); // closes the reading text that opens first
		// The image question is on page 1, so the pager is moved forward once.
		test.findViewById(R.id.iv_forward).performClick();
		ImageView image = page(test, 1).findViewById(R.id.image_view);
		// The bitmap is 64 wide; the same width is checked again in the preview and the review, to
		// show the same picture is used in all three.
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// Clicking the image opens the preview overlay inside the test screen itself rather than
		// starting a new activity.
		image.performClick();
		View preview = test.findViewById(R.id.content_image_preview);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(64, ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image_view)).getDrawable()).getBitmap().getWidth());
		test.findViewById(R.id.iv_close_preview).performClick();
		assertEquals(View.GONE, preview.getVisibility());

		// The quiz is marked with question 2 left unanswered, so its review page shows the image
		// in the wrong-answer layout.
		test.findViewById(R.id.button_mark_quiz).performClick();
		AppHost.next().findViewById(R.id.button_review).performClick();
		ViewPager review = AppHost.next().findViewById(R.id.view_pager);
		// Review pages are searched among the pager's children by their Question 2 text, because a
		// ViewPager keeps only nearby pages as children, in no fixed order.
		for (int i = 0; i < review.getChildCount(); i++) {
			if (!AppHost.texts(review.getChildAt(i)).contains("Question 2")) continue;
			ImageView reviewed = review.getChildAt(i).findViewById(R.id.iv_question_image_wrong); // Q2 left unanswered
			assertEquals(64, ((BitmapDrawable) reviewed.getDrawable()).getBitmap().getWidth());
			return;
		}
		throw new AssertionError("the review has no page for question 2");
	}

	@Test
	public void listeningClipPlaysPausesStopsAndItsEndResetsTheQuestion() {
		Activity test = openQuiz(new AppHost(), "2 Listening");
		// The pager adapter's own audio player is taken, so its playing state can be read
		// directly.
		MediaPlayer player = ((MultipleChoicePagerAdapter) ((ViewPager) test.findViewById(R.id.view_pager)).getAdapter()).audioPlayer.mediaPlayer;

		page(test, 0).findViewById(R.id.iv_play).performClick();
		assertTrue(player.isPlaying());
		// Playing selects only the play icon; pause and stop each select their own icon and leave
		// play unselected.
		assertIcons(test, R.drawable.ic_play_selected, R.drawable.ic_pause_unselected, R.drawable.ic_stop_unselected);
		page(test, 0).findViewById(R.id.iv_pause).performClick();
		assertFalse(player.isPlaying());
		assertIcons(test, R.drawable.ic_play_unselected, R.drawable.ic_pause_selected, R.drawable.ic_stop_unselected);
		page(test, 0).findViewById(R.id.iv_play).performClick();
		page(test, 0).findViewById(R.id.iv_stop).performClick();
		assertFalse(player.isPlaying());
		assertIcons(test, R.drawable.ic_play_unselected, R.drawable.ic_pause_unselected, R.drawable.ic_stop_selected);

		page(test, 0).findViewById(R.id.iv_play).performClick();
		assertEquals(1000, player.getDuration()); // the sample clip: 8000 frames at 8000 Hz
		// Advancing the main looper by the clip's whole length lets the player reach its end;
		// after that all three icons go back to unselected and no dialog is raised.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.getDuration()));
		assertFalse(player.isPlaying());
		assertIcons(test, R.drawable.ic_play_unselected, R.drawable.ic_pause_unselected, R.drawable.ic_stop_unselected);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void missingExpansionFileWarnsOffersTheStoreAndResetsTheQuestion() {
		AppHost host = new AppHost();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Deleting main.<version>.<package>.obb from the obb folder leaves the app without the
		// file this quiz's clip is read from.
		new File(app.getObbDir(), "main." + AppConfig.mainExpansionVersion + "." + app.getPackageName() + ".obb").delete();
		Activity test = openQuiz(host, "2 Listening");

		// With no file, play must put the icons back to unselected and show the warning dialog
		// instead of playing.
		page(test, 0).findViewById(R.id.iv_play).performClick();
		AppHost.idle();
		assertIcons(test, R.drawable.ic_play_unselected, R.drawable.ic_pause_unselected, R.drawable.ic_stop_unselected);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(test.getString(R.string.expansion_file_not_found_warning)));

		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle lets the button's work run before the started intent is read.
		AppHost.idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		// The store link is built from the app's own package name.
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
	}

	@Test
	public void readTextButtonOpensTheQuestionsFullTextAndItsButtonClosesIt() {
		Activity test = openQuiz(new AppHost(), "1 Grammar");
		View reader = test.findViewById(R.id.content_text_reader);
		WebView text = reader.findViewById(R.id.web_view);
		String fullText = "<p>Tom is a student. He is ten years old. His sister Anna is a teacher.</p>"; // B1_READ

		// The reading text opens first on this quiz; Start closes it and enables the forward
		// arrow.
		test.findViewById(R.id.button_start).performClick();
		assertEquals(View.GONE, reader.getVisibility());
		assertTrue(test.findViewById(R.id.iv_forward).isEnabled());

		// Read Text reopens the same reader with the question's full text, and while the reader is
		// open the forward arrow is disabled.
		page(test, 0).findViewById(R.id.button_read_text).performClick();
		assertEquals(View.VISIBLE, reader.getVisibility());
		assertEquals(fullText, shadowOf(text).getLastLoadDataWithBaseURL().data);
		assertFalse(test.findViewById(R.id.iv_forward).isEnabled());
		test.findViewById(R.id.button_start).performClick();
		assertEquals(View.GONE, reader.getVisibility());
	}

	@Test
	public void gapFillPageHandsItsTextWithAHashSignToTheWebViewWhole() {
		// The text must reach the web view in full, including the part after the hash sign.
		Activity test = openQuiz(new AppHost(), "Elementary", "Present simple", "2 Listening Gap Fill");
		WebView web = page(test, 0).findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.endsWith("<p>Listen to track #1, then write the missing word.</p>"));
	}

	@Test
	public void aMultipleChoicePagerMadeWithoutAudioSettingsPlaysThePlayerItIsGiven() {
		Activity test = openQuiz(new AppHost(), "2 Listening");
		ViewPager pager = test.findViewById(R.id.view_pager);
		// A second adapter is built with the two-argument constructor from the activity's private
		// multipleChoiceList and given the first adapter's player. Play on it must use whatever
		// player is set on that field.
		MultipleChoicePagerAdapter adapter = new MultipleChoicePagerAdapter(test, ReflectionHelpers.getField(test, "multipleChoiceList"));
		adapter.audioPlayer = ((MultipleChoicePagerAdapter) pager.getAdapter()).audioPlayer;
		pager.setAdapter(adapter);

		page(test, 0).findViewById(R.id.iv_play).performClick();
		assertTrue(adapter.audioPlayer.mediaPlayer.isPlaying());
	}

	@Test
	public void gapFillPagePlaysItsOwnClipAfterThePageBeforeWasPaused() {
		assertSecondPagePlaysItsOwnClip("2 Listening Gap Fill");
	}

	@Test
	public void wordOrderPagePlaysItsOwnClipAfterThePageBeforeWasPaused() {
		assertSecondPagePlaysItsOwnClip("3 Listening Word Order");
	}

	@Test
	public void editingPagePlaysItsOwnClipAfterThePageBeforeWasPaused() {
		assertSecondPagePlaysItsOwnClip("4 Listening Editing");
	}

	/** Plays and pauses the first page's clip (1 s), goes to the second page and plays its clip (0.5 s). */
	private static void assertSecondPagePlaysItsOwnClip(String quiz) {
		Activity test = openQuiz(new AppHost(), "Elementary", "Present simple", quiz);
		// Here the player is a field of the activity rather than of the adapter, so it is read by
		// reflection.
		MediaPlayer player = ReflectionHelpers.<AudioPlayer>getField(test, "audioPlayer").mediaPlayer;
		page(test, 0).findViewById(R.id.iv_play).performClick();
		page(test, 0).findViewById(R.id.iv_pause).performClick();
		// After a pause and a move forward, the next play must load page 1's own clip instead of
		// resuming the paused one.
		test.findViewById(R.id.iv_forward).performClick();
		AppHost.idle();

		page(test, 1).findViewById(R.id.iv_play).performClick();
		assertTrue(player.isPlaying());
		// A duration of 500 ms rather than 1000 shows that page 1's clip was loaded.
		assertEquals(500, player.getDuration());
	}

	private static Activity openQuiz(AppHost host, String quiz) {
		// Two-argument quizzes are all in the Beginner level's unit The verb to be.
		return openQuiz(host, "Beginner", "The verb to be", quiz);
	}

	/** Levels → the level → its unit 1 → the quiz → TestDetails → Start: the TestActivity. */
	private static Activity openQuiz(AppHost host, String level, String unit, String quiz) {
		Activity main = host.launch();
		// Each tap starts a new screen, so the next list is read from the activity that tap
		// started.
		tap(main.findViewById(R.id.recycler_view), level);
		tap(AppHost.next().findViewById(R.id.recycler_view), unit);
		tap(AppHost.next().findViewById(R.id.recycler_view), quiz);
		AppHost.next().findViewById(R.id.button_start).performClick();
		return AppHost.next();
	}

	/** Taps the row of the list that shows text, as a finger does, and lets the 200 ms start delay pass. */
	private static void tap(View list, String text) {
		RecyclerView recyclerView = (RecyclerView) list;
		// Rows are found by text, not by position, and the first row whose texts contain the
		// string wins; a miss fails and shows every text of the list.
		for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
			if (AppHost.texts(AppHost.row(recyclerView, i)).contains(text)) {
				AppHost.tap(recyclerView, i);
				return;
			}
		}
		throw new AssertionError("no row shows " + text + ": " + AppHost.texts(list));
	}

	private static View page(Activity test, int position) {
		// Pages are tagged pager_ plus their position; findViewWithTag gives null for a page the
		// pager has not created.
		return ((ViewPager) test.findViewById(R.id.view_pager)).findViewWithTag("pager_" + position);
	}

	/**
	 * The first page's audio icons, as shown and as rebuilt from its question's audio state (the
	 * pager rebuilds every page on a data change).
	 */
	private static void assertIcons(Activity test, int play, int pause, int stop) {
		// The first pass checks the views as they are; the second checks them again after the
		// notifyDataSetChanged at the end of the first pass.
		for (int pass = 0; pass < 2; pass++) {
			View page = page(test, 0);
			assertEquals(play, shadowOf(((ImageView) page.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
			assertEquals(pause, shadowOf(((ImageView) page.findViewById(R.id.iv_pause)).getDrawable()).getCreatedFromResId());
			assertEquals(stop, shadowOf(((ImageView) page.findViewById(R.id.iv_stop)).getDrawable()).getCreatedFromResId());
			((ViewPager) test.findViewById(R.id.view_pager)).getAdapter().notifyDataSetChanged();
		}
	}
}
