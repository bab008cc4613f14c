/*
 * Opens Social, taps the score button and finds the leaderboard dialog by its fragment tag. It
 * then taps each leaderboard button and checks that, with Play Games not connected, each tap shows
 * the not-connected toast and starts nothing.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.tallafen.englishlearninglounge.fragments.LeaderboardDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardDialogTest {
	@Test
	public void scoreOpensTheLeaderboardsWhichSayPlayGamesIsNotConnected() {
		Fragment social = AppHost.open(R.id.nav_social);
		social.getView().findViewById(R.id.button_score).performClick();
		AppHost.idle();

		// Looked up by the tag the dialog is shown under.
		LeaderboardDialog leaderboard = (LeaderboardDialog) social.getFragmentManager().findFragmentByTag("Sample Fragment");
		Dialog dialog = leaderboard.getDialog();
		assertTrue(dialog.isShowing());
		for (int button : new int[] {R.id.button_streak_leader_board, R.id.button_points_leader_board}) {
			// Reset for each button so the toast checked is the one this tap raised, not the
			// previous one.
			ShadowToast.reset();
			dialog.findViewById(button).performClick();
			AppHost.idle();
			assertEquals("Play Games is not Connected", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}
}
