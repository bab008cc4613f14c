/*
 * Walks from the launch screen to the shop and checks how PurchaseActivity lists units and answers
 * taps. A priced product is registered in AppHost's store and buy requests are recorded before
 * launch. This lets the test see both the price a row shows and which product ids a tap asks to
 * buy. Rows are grouped under sticky headers: six whole-app rows first, then three per level.
 */
package com.tallafen.englishlearninglounge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	@Test
	public void theShopListsEveryUnitUnderItsLevelAndSellsTheOnesNotOwned() {
		AppHost host = new AppHost();
		// Only beginnerunit2 gets a price here; row 10 has no product added and is expected to
		// show $0.99.
		host.store.addProduct("com.englishlearninglounge.beginnerunit2", "€1.09");
		// The returned list fills as the shop asks to buy, which is why it is empty after one tap
		// and holds one id after the next.
		List<String> asked = host.recordBuyRequests();
		Activity main = host.launch();
		// My App, from the drawer; the drawer is shut at once, as its animation would end
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_app, 0);
		drawer.closeDrawer(GravityCompat.START, false);
		// idle runs the posted work, so the fragment picked in the drawer is in place before its
		// purchase card is clicked.
		AppHost.idle();
		main.findViewById(R.id.layout_purchase).performClick();
		// The click starts the shop only after a delay, and this 250 ms advance of the main looper
		// lets that delay run out before next is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Activity shop = AppHost.next();
		assertTrue(shop instanceof PurchaseActivity);
		RecyclerView products = shop.findViewById(R.id.recycler_view);

		List<String> headers = new ArrayList<>();
		// The sticky header decoration is the list's first item decoration; its header view for a
		// position shows the group that row is filed under.
		StickyRecyclerHeadersDecoration decoration = (StickyRecyclerHeadersDecoration) products.getItemDecorationAt(0);
		for (int i = 0; i < products.getAdapter().getItemCount(); i++) {
			headers.add(((TextView) decoration.getHeaderView(products, i)).getText().toString());
		}
		// Twelve rows in all: six whole-app rows, then three Beginner units, then three Elementary
		// units.
		List<String> expected = new ArrayList<>(Collections.nCopies(6, "Whole App Unlock"));
		expected.addAll(Collections.nCopies(3, "Beginner"));
		expected.addAll(Collections.nCopies(3, "Elementary"));
		assertEquals(expected, headers);
		// Row 6, the first Beginner unit, is owned, so it shows the checkbox and no price; row 7
		// is for sale at the store's price.
		assertEquals(Arrays.asList(R.drawable.ic_checkbox, "Unit 1", "The verb to be"), row(products, 6));
		assertEquals(Arrays.asList(R.drawable.ic_buy_now, "Unit 2", "Articles", "€1.09"), row(products, 7));
		assertEquals(Arrays.asList(R.drawable.ic_buy_now, "Unit 2", "Past simple", "$0.99"), row(products, 10));

		// Tapping an owned row only shows a toast and asks the store to buy nothing.
		AppHost.tap(products, 6);
		assertEquals("Already Bought", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), asked);
		AppHost.tap(products, 7);
		assertEquals(Arrays.asList("com.englishlearninglounge.beginnerunit2"), asked);
	}

	/** The icon and the visible texts of a product row. */
	private static List<Object> row(RecyclerView products, int position) {
		// Scrolling first makes sure the row has a view holder, and idling lets layout bind it;
		// findViewHolderForAdapterPosition gives null for a position that has no laid-out holder.
		products.scrollToPosition(position);
		AppHost.idle();
		View row = products.findViewHolderForAdapterPosition(position).itemView;
		List<Object> shown = new ArrayList<>();
		// The icon is compared by the resource id it was created from, which Robolectric's
		// drawable shadow records.
		shown.add(shadowOf(((ImageView) row.findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId());
		shown.addAll(AppHost.texts(row));
		return shown;
	}
}
