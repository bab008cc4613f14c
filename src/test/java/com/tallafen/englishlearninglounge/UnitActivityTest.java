/*
 * Drives the app under Robolectric from its Levels list into one level's units screen, and checks
 * which units show as open or locked and what tapping one does. Each test builds an AppHost,
 * sometimes gives it its own billing service first, then launches the main activity and opens a
 * level with openLevel. icons reads back which drawable each visible row's icon was made from. An
 * open unit starts TestListActivity with its name, number and level in the intent. A locked unit
 * goes through the billing service, and the tests read the outcome from whether the unit's sku is
 * a key in the learning_app preferences.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.vending.billing.InAppBillingServiceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnitActivityTest {
	@Test
	public void aLevelListsItsUnitsAndAnUnlockedUnitOpensItsTests() {
		// Level 1 is the Elementary level, as the level_name extra below confirms; each row gives
		// two texts, a title and its subject, so six texts stand for three rows.
		RecyclerView units = openLevel(new AppHost().launch(), 1);

		assertEquals(Arrays.asList("Unit 1", "Present simple", "Unit 2", "Past simple", "Elementary Pack", "All Elementary units"),
				AppHost.texts(units));
		// With nothing bought, only the first unit is open; the second unit and the pack row both
		// show the locked icon.
		assertEquals(Arrays.asList(R.drawable.ic_unlocked, R.drawable.ic_locked, R.drawable.ic_locked), icons(units));
		AppHost.tap(units, 0);
		Activity tests = AppHost.next();
		assertTrue(tests instanceof TestListActivity);
		assertEquals("Unit 1", tests.getIntent().getStringExtra("unit_name"));
		assertEquals(1, tests.getIntent().getIntExtra("unit_no", 0));
		assertEquals("Elementary", tests.getIntent().getStringExtra("level_name"));
	}

	@Test
	public void aLockedUnitGoesToTheStoreWhichRefusesSoItStaysLocked() {
		AppHost host = new AppHost();
		List<String> asked = host.recordBuyRequests();
		RecyclerView units = openLevel(host.launch(), 0);

		AppHost.tap(units, 1);
		// Row 1 of level 0 is its second unit, so exactly one buy request reaches the store,
		// carrying that unit's sku.
		assertEquals(Arrays.asList("com.englishlearninglounge.beginnerunit2"), asked);
		// The refused request ends in this toast and not in a purchase screen.
		assertEquals("Purchase Error Result Unable to buy item", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The sku key stays absent, so the refusal is never recorded as a purchase.
		assertFalse(units.getContext().getSharedPreferences("learning_app", 0).contains("com.englishlearninglounge.beginnerunit2"));
		assertEquals(R.drawable.ic_locked, (int) icons(units).get(1));
	}

	@Test
	public void aBoughtUnitWhoseSignatureDoesNotVerifyStaysLocked() {
		AppHost host = new AppHost();
		// A store that sells: the test's own answer, where the stand-in refuses
		AppHost.bindStore(new InAppBillingServiceStandIn() {
			@Override
			public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
				Bundle buy = new Bundle();
				// The answer carries a pending intent but no RESPONSE_CODE.
				buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
				return buy;
			}
		});
		RecyclerView units = openLevel(host.launch(), 0);
		AppHost.tap(units, 1);

		// Everything but the signature matches the tapped unit: response code 0 and purchase data
		// naming the beginnerunit2 sku.
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.englishlearninglounge.beginnerunit2\",\"purchaseToken\":\"t\"}");
		((UnitActivity) units.getContext()).onActivityResult(1001, Activity.RESULT_OK, bought);
		// Even after a RESULT_OK answer the sku stays absent, so this result alone does not unlock
		// the unit.
		assertFalse(units.getContext().getSharedPreferences("learning_app", 0).contains("com.englishlearninglounge.beginnerunit2"));
	}

	@Test
	public void anOwnedExpansionPackUnlocksItsLevelAndHidesItsRow() throws Exception {
		AppHost host = new AppHost();
		Activity main = host.launch();
		// The purchase goes into the store after launch, and restorePurchases runs before level 0
		// opens; the assertions below expect the pack's effect on that screen.
		host.store.addOwnedPurchase("{\"productId\":\"com.englishlearninglounge.beginnerexpansionpack\",\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl");
		AppHost.restorePurchases(main);
		RecyclerView units = openLevel(main, 0);

		// Only two rows remain, because the pack row is gone.
		assertEquals(Arrays.asList("Unit 1", "The verb to be", "Unit 2", "Articles"), AppHost.texts(units));
		assertEquals(Arrays.asList(R.drawable.ic_unlocked, R.drawable.ic_unlocked), icons(units));
		// Row 1 is now Unit 2, and tapping it opens its tests rather than the store.
		AppHost.tap(units, 1);
		Activity tests = AppHost.next();
		assertTrue(tests instanceof TestListActivity);
		assertEquals("Unit 2", tests.getIntent().getStringExtra("unit_name"));
	}

	/** Taps a level of the Levels list and returns the units list of the screen it opens. */
	private static RecyclerView openLevel(Activity main, int level) {
		// level is the row index in the main list: 0 gives the level whose skus start with
		// beginner, and 1 gives Elementary.
		AppHost.tap((RecyclerView) main.findViewById(R.id.recycler_view), level);
		Activity screen = AppHost.next();
		assertTrue(screen instanceof UnitActivity);
		return screen.findViewById(R.id.recycler_view);
	}

	private static List<Integer> icons(RecyclerView units) {
		List<Integer> icons = new ArrayList<>();
		// getChildCount counts only the rows attached to the RecyclerView, so any row scrolled off
		// screen would be missing here.
		for (int i = 0; i < units.getChildCount(); i++) {
			ImageView icon = units.getChildAt(i).findViewById(R.id.iv_category_icon);
			// Robolectric's shadow gives the drawable resource the image was made from, which the
			// tests compare with R.drawable ids.
			icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		return icons;
	}
}
