package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.tallafen.englishlearninglounge.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelFragmentTest {
	private static final String SKU = "com.englishlearninglounge.";
	/**
	 * Order matters: usable reports the buttons in this order, and the first test expects the buy
	 * requests in it.
	 */
	private static final int[] BUNDLE_BUTTONS = {R.id.button_unlock_all_exams, R.id.button_lower_levels,
			R.id.button_intermediate_levels, R.id.button_advanced_levels, R.id.button_unlock_whole_app};

	@Test
	public void eachBundleGoesToTheStoreAndRestoredOnesAreDisabled() throws Exception {
		AppHost host = new AppHost();
		List<String> asked = host.recordBuyRequests();
		Activity main = host.launch();

		for (int button : BUNDLE_BUTTONS) {
			main.findViewById(button).performClick();
			AppHost.idle();
		}
		assertEquals(Arrays.asList(SKU + "allexam", SKU + "alllowerlevel", SKU + "intermediate", SKU + "advanced", SKU + "wholeapp"), asked);
		assertEquals("Purchase Error Result Unable to buy item", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(true, true, true, true, true), usable(main));

		// The purchase JSON carries only productId and purchaseToken; the second argument is
		// passed as its signature.
		host.store.addOwnedPurchase(purchase("wholeapp"), "c2lnbmF0dXJl");
		AppHost.restorePurchases(main);
		assertEquals(Arrays.asList(false, false, false, false, false), usable(main));
		// Owning wholeapp marks every bundle, removeads and the units of the sample's levels as
		// owned.
		assertEquals(new HashSet<>(Arrays.asList(SKU + "wholeapp", SKU + "allexam", SKU + "alllowerlevel",
				SKU + "intermediate", SKU + "advanced", SKU + "removeads", SKU + "beginnerunit2", SKU + "beginnerexpansionpack",
				SKU + "elementaryunit2", SKU + "elementaryexpansionpack")), owned(main));
	}

	@Test
	public void restoreFansEachBundleOutOverTheSkusItCovers() throws Exception {
		AppHost host = new AppHost();
		Activity main = host.launch();
		// Units of levels the sample lacks
		String[][] units = {{"Pre-Intermediate", SKU + "preintermediateunit2"}, {"Intermediate", SKU + "intermediateunit2"},
				{"Upper-Intermediate", SKU + "upperintermediateunit2"}, {"Advanced", SKU + "advancedunit2"},
				{"FCE First Certificate", SKU + "fceunit2"}};
		for (String[] unit : units) {
			// Each row is a paid unit 2 of a level, giving restore a unit SKU to fan a bundle out
			// to.
			sql(main, "INSERT INTO ZUNITLIST (ZLEVELNAME, ZUNITNO, ZSEQNO, ZUNITNAME, ZSKU, ZPRICE, ZISFREE) VALUES (?, 2, 2, 'Unit', ?, '$0.99', 0)", unit);
		}
		host.store.addOwnedPurchase(purchase("intermediate"), "c2lnbmF0dXJl");
		host.store.addOwnedPurchase(purchase("allexam"), "c2lnbmF0dXJl");
		AppHost.restorePurchases(main);
		// intermediate covers the Pre-Intermediate and Intermediate units and allexam covers the
		// FCE unit, while the Upper-Intermediate and Advanced units stay unowned.
		assertEquals(new HashSet<>(Arrays.asList(SKU + "intermediate", SKU + "preintermediateunit2", SKU + "intermediateunit2",
				SKU + "allexam", SKU + "fceunit2")), owned(main));
		// Only the allexam and intermediate buttons, first and third, end up disabled.
		assertEquals(Arrays.asList(false, true, false, true, true), usable(main));
	}

	private static void sql(Activity main, String statement, Object[] args) {
		DatabaseManager data = DatabaseManager.getInstance(main).open();
		data.database.execSQL(statement, args);
		data.close();
	}

	private static String purchase(String product) {
		return "{\"productId\":\"" + SKU + product + "\",\"purchaseToken\":\"token-" + product + "\"}";
	}

	/** Whether each bundle button is enabled and drawn at full strength. */
	private static List<Boolean> usable(Activity main) {
		List<Boolean> usable = new ArrayList<>();
		for (int id : BUNDLE_BUTTONS) {
			View button = main.findViewById(id);
			// A button counts as usable only when it is both enabled and fully opaque, so a dimmed
			// but enabled button counts as not usable.
			usable.add(button.isEnabled() && button.getAlpha() == 1f);
		}
		return usable;
	}

	/** The SKUs recorded as owned (the preference keys other than prices and the copy flag). */
	private static Set<String> owned(Activity main) {
		SharedPreferences prefs = main.getSharedPreferences("learning_app", 0);
		Set<String> owned = new HashSet<>();
		for (String key : prefs.getAll().keySet()) {
			// Keys ending in _price are skipped, leaving only the ownership keys.
			if (key.startsWith(SKU) && !key.endsWith("_price")) owned.add(key);
		}
		return owned;
	}
}
