package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {
	@Test
	public void manualButtonsOpenTheEnglishAndTheSpanishManual() {
		View info = AppHost.open(R.id.nav_info).getView();

		Activity english = tap(info, R.id.button_english_manual);
		assertEquals("English Manual", english.getIntent().getStringExtra("title"));
		assertEquals("English Manual", ((Toolbar) english.findViewById(R.id.toolbar)).getTitle().toString());
		assertTrue(manual(english).startsWith("Welcome to The English Learning Lounge"));

		// The same Info view is reused; next picks up only the intent this second tap raised,
		// since the first one was already taken.
		Activity spanish = tap(info, R.id.button_spanish_manual);
		assertEquals("Manual en español", spanish.getIntent().getStringExtra("title"));
		assertTrue(manual(spanish).startsWith("Bienvenido a The English Learning Lounge"));
	}

	@Test
	public void removeAdsIsAskedOfTheStoreWhichRefusesIt() {
		View info = AppHost.open(R.id.nav_info).getView();

		info.findViewById(R.id.button_remove_ads).performClick();
		AppHost.idle();

		assertEquals("Purchase Error Result Unable to buy item", ShadowToast.getTextOfLatestToast());
		// Null means the refusal started no purchase screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("learning_app", 0)
				.contains("com.englishlearninglounge.removeads"));
	}

	private static Activity tap(View root, int buttonId) {
		root.findViewById(buttonId).performClick();
		return AppHost.next();
	}

	/** The text of the manual the screen's web view was given, from its first paragraph. */
	private static String manual(Activity activity) {
		String html = shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadData().data;
		// indexOf finds the first <p>, and 3 skips its own characters; with no <p>, indexOf gives
		// -1, so everything but the first two characters is returned.
		return html.substring(html.indexOf("<p>") + 3);
	}
}
