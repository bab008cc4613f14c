package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tallafen.englishlearninglounge.fragments.GamesFragment;
import com.tallafen.englishlearninglounge.fragments.HomeFragment;
import com.tallafen.englishlearninglounge.fragments.InfoFragment;
import com.tallafen.englishlearninglounge.fragments.LevelFragment;
import com.tallafen.englishlearninglounge.fragments.SocialShareFragment;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
	@Test
	public void drawerReplacesTheFragmentWhenItClosesAndSetsTheTitle() {
		MainActivity main = (MainActivity) new AppHost().launch();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		Toolbar toolbar = main.findViewById(R.id.toolbar);

		assertTrue(select(main, R.id.nav_my_app) instanceof HomeFragment);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals("My App", toolbar.getTitle().toString());
		assertTrue(select(main, R.id.nav_games) instanceof GamesFragment);
		assertEquals("Games", toolbar.getTitle().toString());
		assertTrue(select(main, R.id.nav_social) instanceof SocialShareFragment);
		assertEquals("Social", toolbar.getTitle().toString());
		assertTrue(select(main, R.id.nav_info) instanceof InfoFragment);
		assertEquals("Info", toolbar.getTitle().toString());
		assertTrue(select(main, R.id.nav_level) instanceof LevelFragment);
		assertEquals("Levels", toolbar.getTitle().toString());
	}

	@Test
	public void backClosesAnOpenDrawerBeforeLeaving() {
		MainActivity main = (MainActivity) new AppHost().launch();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		frames(main);

		main.onBackPressed();
		frames(main);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void gamesTabHoldsOnlyItsMessage() {
		MainActivity main = (MainActivity) new AppHost().launch();

		View games = select(main, R.id.nav_games).getView();

		assertEquals(Collections.singletonList(main.getString(R.string.games_message)), AppHost.texts(games));
	}

	/** Launches the app, opens the drawer, taps the item and lets the drawer close; returns the fragment shown. */
	static Fragment open(int itemId) {
		return select((MainActivity) new AppHost().launch(), itemId);
	}

	/** Opens the drawer, taps the item and lets the drawer close; returns the fragment shown. */
	static Fragment select(MainActivity main, int itemId) {
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START);
		frames(main);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		NavigationView nav = main.findViewById(R.id.nav_view);
		nav.getMenu().performIdentifierAction(itemId, 0);
		frames(main);
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Draws the screen frame by frame for a second, as the display does while the drawer slides. */
	static void frames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
		AppHost.idle();
	}
}
