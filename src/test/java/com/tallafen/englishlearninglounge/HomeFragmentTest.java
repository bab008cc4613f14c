/*
 * Drives the My App screen's cards one after another on the same fragment view, checking which
 * screen each one opens and, for the level test card, the extras it passes on.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Test
	public void cardsOpenStatisticsPurchaseProgressAndTheLevelTest() {
		// One view serves all four taps; each tapCard waits out the card's delay and collects the
		// screen it started.
		View myApp = AppHost.open(R.id.nav_my_app).getView();

		assertTrue(AppHost.tapCard(myApp, R.id.layout_statistics) instanceof LevelActivity);
		assertTrue(AppHost.tapCard(myApp, R.id.layout_purchase) instanceof PurchaseActivity);
		assertTrue(AppHost.tapCard(myApp, R.id.layout_progress) instanceof ProgressActivity);
		Activity levelTest = AppHost.tapCard(myApp, R.id.layout_level_test);
		assertTrue(levelTest instanceof TestDetailsActivity);
		assertEquals("level_test", levelTest.getIntent().getStringExtra("test_type"));
		assertEquals("Level Test", levelTest.getIntent().getStringExtra("level_name"));
	}
}
