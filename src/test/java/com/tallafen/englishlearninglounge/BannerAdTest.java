/*
 * Checks the banner ad against connectivity and the remove-ads purchase. With a network, the
 * banner loads and shows; losing the network hides it on the screen in front. A screen opened
 * while offline shows it again once the network returns. When the remove-ads flag is stored before
 * launch, the banner never loads.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Captured at construction while the shadow reports a connection, so setConnected(true) can
	 * restore it.
	 */
	private final NetworkInfo online = connectivity.getActiveNetworkInfo();

	@Test
	public void bannerShowsWhileConnectedOnTheScreenInFront() {
		MainActivity main = (MainActivity) new AppHost().launch();
		AdView mainAd = main.findViewById(R.id.ad_view);
		assertTrue(mainAd.isLoading());
		assertEquals(View.VISIBLE, mainAd.getVisibility());

		setConnected(false);
		assertEquals(View.GONE, mainAd.getVisibility());

		Activity progress = AppHost.openCard(main, R.id.layout_progress);
		View progressAd = progress.findViewById(R.id.ad_view);
		assertEquals(View.GONE, progressAd.getVisibility());

		setConnected(true);
		assertEquals(View.VISIBLE, progressAd.getVisibility());
	}

	@Test
	public void bannerStaysHiddenWhenRemoveAdsIsOwned() {
		// commit rather than apply, so the flag is written before the new host launches the app.
		app.getSharedPreferences("learning_app", 0).edit().putBoolean("com.englishlearninglounge.removeads", true).commit();

		AdView mainAd = new AppHost().launch().findViewById(R.id.ad_view);

		assertFalse(mainAd.isLoading());
		assertEquals(View.GONE, mainAd.getVisibility());
	}

	/** The phone's network goes up or down, and the system says so. */
	private void setConnected(boolean connected) {
		shadowOf(connectivity).setActiveNetworkInfo(connected ? online : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The shadow's network change is silent, so the broadcast is sent explicitly, and idle
		// lets the receivers run.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle();
	}
}
