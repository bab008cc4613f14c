/*
 * Fills AppHost's store before launch, then reads the learning_app preferences that start-up
 * writes. Each listed product's price is cached under its id plus "_price", and a product the
 * store never listed gets no price. The owned purchase, expected to fail verification, leaves no
 * key under its product id.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashPurchasesTest {
	@Test
	public void startCachesThePricesTheStoreGivesAndRecordsNoPurchaseThatFailsVerification() throws Exception {
		AppHost host = new AppHost();
		host.store.addProduct("com.englishlearninglounge.wholeapp", "€21.99");
		host.store.addProduct("com.englishlearninglounge.beginnerunit2", "€1.09");
		// The purchase is added as its JSON data and a signature, and the test expects the app to
		// reject it.
		host.store.addOwnedPurchase("{\"productId\":\"com.englishlearninglounge.wholeapp\",\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl");
		SharedPreferences prefs = host.launch().getSharedPreferences("learning_app", 0);

		assertEquals("€21.99", prefs.getString("com.englishlearninglounge.wholeapp_price", null));
		assertEquals("€1.09", prefs.getString("com.englishlearninglounge.beginnerunit2_price", null));
		assertFalse(prefs.contains("com.englishlearninglounge.elementaryunit2_price"));
		assertFalse(prefs.contains("com.englishlearninglounge.wholeapp"));
		assertFalse(prefs.contains("com.englishlearninglounge.beginnerunit2"));
	}
}
