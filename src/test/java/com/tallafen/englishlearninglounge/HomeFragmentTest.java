package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Test
	public void cardsOpenStatisticsPurchaseProgressAndTheLevelTest() {
		View myApp = MainNavigationTest.open(R.id.nav_my_app).getView();

		assertTrue(tap(myApp, R.id.layout_statistics) instanceof LevelActivity);
		assertTrue(tap(myApp, R.id.layout_purchase) instanceof PurchaseActivity);
		assertTrue(tap(myApp, R.id.layout_progress) instanceof ProgressActivity);
		Activity levelTest = tap(myApp, R.id.layout_level_test);
		assertTrue(levelTest instanceof TestDetailsActivity);
		assertEquals("level_test", levelTest.getIntent().getStringExtra("test_type"));
		assertEquals("Level Test", levelTest.getIntent().getStringExtra("level_name"));
	}

	private static Activity tap(View root, int cardId) {
		root.findViewById(cardId).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		return AppHost.next();
	}
}
