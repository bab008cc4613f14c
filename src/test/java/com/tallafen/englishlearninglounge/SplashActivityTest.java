/*
 * Covers the start-up path from SplashActivity. A plain launch ends on MainActivity with the
 * database file copied and two level rows. A denied storage permission with a rationale shows a
 * dialog whose negative button still leads to MainActivity.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void startCopiesTheDatabaseAndShowsTheLevels() {
		Activity main = new AppHost().launch();

		assertTrue(main instanceof MainActivity);
		assertTrue(main.getDatabasePath("TheLearningLounge.sqlite").exists());
		assertEquals(Arrays.asList("Beginner", "Elementary"), AppHost.texts(main.findViewById(R.id.recycler_view)));
	}

	@Test
	public void cancelOnTheStorageRationaleStillLeadsToTheLevels() {
		// The host is built but not launched, so the permission state can be set before
		// SplashActivity is created.
		new AppHost();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Denying the permission and asking for a rationale makes the splash show the dialog
		// instead of going straight on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppHost.idle();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		assertTrue(AppHost.next() instanceof MainActivity);
	}
}
