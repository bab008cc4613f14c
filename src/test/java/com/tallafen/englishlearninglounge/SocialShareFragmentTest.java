/*
 * Opens the social fragment through AppHost.open and taps its buttons, asserting the intent each
 * one starts or the toast it shows. install registers fake packages in Robolectric's package
 * manager, which switches each button between its installed and not-installed outcome. host hands
 * back started intents one at a time, in the order they were started.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialShareFragmentTest {
	/**
	 * Each getNextStartedActivity call removes the intent it returns, so reading after a tap that
	 * started nothing gives null.
	 */
	private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

	@Test
	public void shareGoesToAnInstalledAppOrAsksToInstallIt() {
		View social = AppHost.open(R.id.nav_social).getView();

		tap(social, R.id.button_facebook_share);
		// With no package installed, the share button only shows the toast and starts nothing.
		assertEquals("Please install it from play store", ShadowToast.getTextOfLatestToast());
		assertNull(host.getNextStartedActivity());

		install("com.twitter.android");
		tap(social, R.id.button_twitter_share);
		Intent share = host.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// After install, the share intent targets that package, with plain text and the
		// share_content string.
		assertEquals("com.twitter.android", share.getPackage());
		assertEquals("text/plain", share.getType());
		assertEquals(social.getContext().getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));

		// This share is expected to start even though its package was never installed.
		tap(social, R.id.button_google_share);
		Intent other = host.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, other.getAction());
		assertEquals("com.google.android.apps.plus", other.getPackage());
		assertEquals(social.getContext().getString(R.string.share_content), other.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensTheStoreOrElseItsWebPage() {
		View social = AppHost.open(R.id.nav_social).getView();

		tap(social, R.id.button_rate_app);
		// checkActivities is off by default, so the store address starts even though nothing can
		// handle it.
		assertEquals("market://details?id=com.tallafen.englishlearninglounge", host.getNextStartedActivity().getDataString());

		// No store app on the phone, only a browser
		host.checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("http");
		// An implicit start only matches filters with CATEGORY_DEFAULT, so the browser would not
		// resolve without it.
		web.addCategory(Intent.CATEGORY_DEFAULT);
		install("com.example.browser", web);
		tap(social, R.id.button_rate_app);
		assertEquals("http://play.google.com/store/apps/details?id=com.tallafen.englishlearninglounge",
				host.getNextStartedActivity().getDataString());
	}

	@Test
	public void findUsOpensTheAppPageWhenInstalledElseTheWebPage() {
		View social = AppHost.open(R.id.nav_social).getView();

		tap(social, R.id.button_find_us_facebook);
		// Neither app is installed yet, so both buttons open web addresses.
		assertEquals("https://www.facebook.com/example.page", host.getNextStartedActivity().getDataString());
		tap(social, R.id.button_find_us_twitter);
		assertEquals("https://twitter.com/examplepage", host.getNextStartedActivity().getDataString());

		install("com.facebook.katana");
		install("com.twitter.android");
		// checkActivities stays off in this test, so the switch to app addresses comes from the
		// fragment finding the packages, not from intent resolution.
		tap(social, R.id.button_find_us_facebook);
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example.page", host.getNextStartedActivity().getDataString());
		tap(social, R.id.button_find_us_twitter);
		assertEquals("twitter://user?user_id=1000000000", host.getNextStartedActivity().getDataString());
	}

	private static void tap(View root, int buttonId) {
		root.findViewById(buttonId).performClick();
		// Idling after the click lets posted work finish before the caller reads intents or
		// toasts.
		AppHost.idle();
	}

	/** Installs an app with a launcher activity. */
	private static void install(String packageName) {
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		// The launcher filter makes the package look like an ordinary installed app.
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		install(packageName, launcher);
	}

	/** Installs an app with one activity that answers the filter. */
	private static void install(String packageName, IntentFilter filter) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Installing the package alone gives it no activity; the component and filter added next
		// are what make intents resolve to it.
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}
}
