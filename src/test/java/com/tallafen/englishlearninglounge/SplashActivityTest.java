package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void startCopiesTheDatabaseAndShowsTheLevels() {
		Activity main = new AppHost().launch();

		assertTrue(main instanceof MainActivity);
		assertTrue(main.getDatabasePath("TheLearningLounge.sqlite").exists());
		assertEquals(Arrays.asList("Beginner", "Elementary"), AppHost.texts(main.findViewById(R.id.recycler_view)));
	}
}
