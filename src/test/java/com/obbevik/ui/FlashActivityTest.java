/*
 * Covers the flash-sale list and two ShopNewActivity lists for one store, which is created fresh
 * before each test. The flash helper saves a goods item with a flash price and an end time
 * relative to now, plus an ECFlashGood record linking to it. The digit helper reads the drawable
 * resource behind a countdown digit image. The second test checks which goods the hottest and
 * reservation lists keep, and in what order.
 */
package com.obbevik.ui;

import static com.obbevik.ui.MallData.goods;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

	private AVObject shop;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		shop = store("漫控店");
	}

	/**
	 * Returns the goods item, not the ECFlashGood link, so tests can compare its objectId with the
	 * extras of the screen it opens.
	 */
	private AVObject flash(String name, long endsInMillis) throws Exception {
		AVObject good = goods(name, shop, 10);
		good.put("flashPrice", 8.0);
		good.put("flashEndTime", new Date(System.currentTimeMillis() + endsInMillis));
		good.save();
		AVObject flash = new AVObject("ECFlashGood");
		flash.put("good", good);
		flash.save();
		return good;
	}

	private static int digit(View row, int id) {
		// Returns the resource id the ImageView's drawable was created from; the countdown is
		// drawn with one digit image per position.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void flashSaleListsGoodsEndingWithinThreeDaysWithCountdown() throws Exception {
		// (2*3600 + 30*60 + 30) * 1000 ms is 2 h 30 min 30 s. The other items end in 5 days or
		// ended 1 s ago, and neither is listed.
		AVObject soon = flash("限时手办", (2 * 3600 + 30 * 60 + 30) * 1000L);
		flash("还早", 5 * 24 * 3600 * 1000L);
		flash("已结束", -1000L);

		FlashActivity activity = Robolectric.buildActivity(FlashActivity.class).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.mFlashGrid);
		assertEquals(1, list.getAdapter().getCount());
		// More than a second of real time passes before idle() runs, so the digits are read from
		// the list's drawn row. Even after a second or two, about 2 h 30 min 29 s remain, so the
		// hours read 0 and 2 and the first minute digit reads 3; the 30-second margin keeps these
		// stable.
		Thread.sleep(1200);
		idle();
		// Uses the row already in the list, not a new getView, so the digits come from the row the
		// screen keeps showing.
		View row = list.getChildAt(0);
		assertEquals("限时手办", ((TextView) row.findViewById(R.id.item_Flash_Name)).getText().toString());
		assertEquals("8.00", ((TextView) row.findViewById(R.id.item_Flash_Price)).getText().toString());
		assertEquals(R.drawable.digit_0, digit(row, R.id.item_hh1));
		assertEquals(R.drawable.digit_2, digit(row, R.id.item_hh2));
		assertEquals(R.drawable.digit_3, digit(row, R.id.item_mm1));
		row.findViewById(R.id.item_Flash_Button).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The flash row's button passes both the goods id (gid) and the store id (storeId).
		assertEquals(soon.getObjectId(), next.getStringExtra("gid"));
		assertEquals(shop.getObjectId(), next.getStringExtra("storeId"));
		activity.finish();
	}

	@Test
	public void newGoodsHottestAndReservationLists() throws Exception {
		// Sold counts of 5 and 50, plus a third item marked goodType 1 and type 1 as a
		// reservation. The hottest list keeps the two ordinary items and puts 手办 (50 sold) first.
		AVObject cheap = goods("徽章", shop, 3);
		cheap.put("soldNum", 5);
		cheap.save();
		AVObject hot = goods("手办", shop, 30);
		hot.put("soldNum", 50);
		hot.save();
		AVObject reserve = goods("预售手办", shop, 99);
		reserve.put("goodType", 1);
		reserve.put("type", 1);
		reserve.save();

		ShopNewActivity hottest = Robolectric.buildActivity(ShopNewActivity.class,
				new Intent().putExtra("shopName", "热卖").putExtra("SortShop", 2)).setup().get();
		idle();
		GridView grid = (GridView) hottest.findViewById(R.id.mNewShop);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("手办", ((TextView) first.findViewById(R.id.item_shop_name)).getText().toString());
		first.findViewById(R.id.item_shop_image).performClick();
		assertEquals(hot.getObjectId(), shadowOf(hottest).getNextStartedActivity().getStringExtra("gid"));

		// SortShop 4 lists only the reservation item. Its cell is labelled "预定", and a tap passes
		// adv true along with its gid.
		ShopNewActivity reservations = Robolectric.buildActivity(ShopNewActivity.class,
				new Intent().putExtra("shopName", "预定").putExtra("SortShop", 4)).setup().get();
		idle();
		grid = (GridView) reservations.findViewById(R.id.mNewShop);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("预定", ((TextView) cell.findViewById(R.id.item_shop_marked)).getText().toString());
		cell.findViewById(R.id.item_shop_image).performClick();
		Intent next = shadowOf(reservations).getNextStartedActivity();
		assertEquals(reserve.getObjectId(), next.getStringExtra("gid"));
		assertEquals(true, next.getBooleanExtra("adv", false));
	}
}
