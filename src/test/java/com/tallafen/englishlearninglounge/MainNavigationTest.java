/*
 * Drives MainActivity under Robolectric through its navigation drawer, the back key and a screen
 * recreation. Each test checks two things: which fragment sits in the frame container, by its
 * type, and what title the toolbar shows. The fragment comes back from AppHost.select and the
 * title is read straight from the view, so both the swap and what the user sees are covered. One
 * test also checks which database file exists on storage after launch.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tallafen.englishlearninglounge.fragments.GamesFragment;
import com.tallafen.englishlearninglounge.fragments.HomeFragment;
import com.tallafen.englishlearninglounge.fragments.InfoFragment;
import com.tallafen.englishlearninglounge.fragments.LevelFragment;
import com.tallafen.englishlearninglounge.fragments.SocialShareFragment;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
	@Test
	public void drawerReplacesTheFragmentWhenItClosesAndSetsTheTitle() {
		MainActivity main = (MainActivity) new AppHost().launch();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		Toolbar toolbar = main.findViewById(R.id.toolbar);

		// Select must leave the drawer shut, because the fragment swap is tied to the drawer
		// closing; the isDrawerOpen check right after the select guards that order.
		assertTrue(AppHost.select(main, R.id.nav_my_app) instanceof HomeFragment);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals("My App", toolbar.getTitle().toString());
		assertTrue(AppHost.select(main, R.id.nav_games) instanceof GamesFragment);
		assertEquals("Games", toolbar.getTitle().toString());
		assertTrue(AppHost.select(main, R.id.nav_social) instanceof SocialShareFragment);
		assertEquals("Social", toolbar.getTitle().toString());
		assertTrue(AppHost.select(main, R.id.nav_info) instanceof InfoFragment);
		assertEquals("Info", toolbar.getTitle().toString());
		assertTrue(AppHost.select(main, R.id.nav_level) instanceof LevelFragment);
		assertEquals("Levels", toolbar.getTitle().toString());
	}

	@Test
	public void backClosesAnOpenDrawerBeforeLeaving() {
		MainActivity main = (MainActivity) new AppHost().launch();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// The drawer opens with its animation, so the frames are run to let it finish before back
		// is pressed.
		drawer.openDrawer(GravityCompat.START);
		AppHost.frames(main);

		// The first back must only close the drawer and keep the activity alive; the second, with
		// the drawer already shut, finishes it.
		main.onBackPressed();
		AppHost.frames(main);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void gamesTabHoldsOnlyItsMessage() {
		MainActivity main = (MainActivity) new AppHost().launch();

		View games = AppHost.select(main, R.id.nav_games).getView();

		// The games page must hold exactly one text, games_message; any second text in the
		// fragment's view breaks the singleton list.
		assertEquals(Collections.singletonList(main.getString(R.string.games_message)), AppHost.texts(games));
		// The database copy stays in the app's own folder, out of other apps' reach
		assertFalse(new File(Environment.getExternalStorageDirectory(), "TheLearningLounge.sqlite").exists());
		// Launch alone has to have made this file under getExternalFilesDir(null).
		assertTrue(new File(main.getExternalFilesDir(null), "TheLearningLounge.sqlite").exists());
	}

	@Test
	public void aTurnedScreenKeepsItsTabAndTheDrawerStillLeadsBackToTheLevels() {
		// The activity under test is built separately through its own controller, so that the
		// controller can recreate it below.
		new AppHost().launch();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.select(screen.get(), R.id.nav_social);

		// recreate runs the destroy and create cycle of a turned screen; the fragment manager must
		// bring back the Social fragment, and the toolbar title must be set again to match it.
		screen.recreate();
		MainActivity main = screen.get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof SocialShareFragment);
		assertEquals("Social", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());

		// After recreation the drawer must be wired to the new activity, so picking Levels still
		// swaps in a LevelFragment.
		assertTrue(AppHost.select(main, R.id.nav_level) instanceof LevelFragment);
	}
}
