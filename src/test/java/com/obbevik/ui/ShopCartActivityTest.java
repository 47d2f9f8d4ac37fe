/*
 * Exercises the shopping cart: rows grouped by store, checking items, changing counts, deleting,
 * and checking out, with the total in priceNum following each step. cartRow() saves a cart row for
 * the signed-in user with its goods, price and count; store() saves a store. open() builds the
 * cart screen and idles so the rows are loaded.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest {

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		// The buyer is signed in before every test, because cart rows are owned by
		// AVUser.getCurrentUser().
		MallData.user("buyer");
	}

	private static AVObject cartRow(AVObject store, String name, double price, int num) throws Exception {
		AVObject goods = new AVObject("ECGoods");
		goods.put("name", name);
		goods.put("sellPrice", price);
		AVObject row = new AVObject("ECCommodity");
		// The goods object is not saved on its own; it is only put on the cart row.
		row.put("goods", goods);
		row.put("price", price);
		row.put("goodNum", num);
		row.put("isConfirm", false);
		row.put("owner", AVUser.getCurrentUser());
		row.put("store", store);
		row.save();
		return row;
	}

	private static AVObject store(String name) throws Exception {
		AVObject store = new AVObject("ECStore");
		store.put("name", name);
		store.save();
		return store;
	}

	private static ShopCartActivity open() {
		ShopCartActivity activity = Robolectric.buildActivity(ShopCartActivity.class, new Intent().putExtra("index", 1)).setup().get();
		Route.idle();
		return activity;
	}

	@Test
	public void cartSelectChangeCountDeleteAndCheckOut() throws Exception {
		AVObject a = store("店A");
		AVObject keep = cartRow(a, "手办", 12, 2);
		AVObject gone = cartRow(a, "徽章", 3, 1);
		cartRow(store("店B"), "海报", 5, 1);

		ShopCartActivity activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.mCartNewShop);
		// Three rows in two stores show as two store entries.
		assertEquals(2, grid.getAdapter().getCount());
		View storeA = grid.getAdapter().getView(0, null, grid);
		assertEquals("店A", ((TextView) storeA.findViewById(R.id.shopName)).getText().toString());
		View first = ((android.view.ViewGroup) storeA.findViewById(R.id.descGoods)).getChildAt(0);
		((CheckBox) first.findViewById(R.id.checkOne)).setChecked(true);
		// Checking the first item gives 12 × 2 = 24.00.
		assertEquals("24.00", ((TextView) activity.findViewById(R.id.priceNum)).getText().toString());

		first.findViewById(R.id.mText_Add_count).performClick();
		Route.idle();
		// Adding saves the count to the server row (2 to 3) and the total becomes 12 × 3 = 36.00.
		assertEquals(3, AVObject.createWithoutData("ECCommodity", keep.getObjectId()).fetch().getInt("goodNum"));
		assertEquals("36.00", ((TextView) activity.findViewById(R.id.priceNum)).getText().toString());
		first.findViewById(R.id.mText_Subtract_count).performClick();
		Route.idle();
		assertEquals("24.00", ((TextView) activity.findViewById(R.id.priceNum)).getText().toString());

		View second = ((android.view.ViewGroup) storeA.findViewById(R.id.descGoods)).getChildAt(1);
		((CheckBox) second.findViewById(R.id.checkOne)).setChecked(true);
		// Checking the second item adds 3 × 1, giving 24 + 3 = 27.00.
		assertEquals("27.00", ((TextView) activity.findViewById(R.id.priceNum)).getText().toString());
		second.findViewById(R.id.item_delete_Button).performClick();
		Route.idle();
		// The deleted row is gone from the server, and the total falls back to 24.00.
		assertEquals(0, AVQuery.getQuery("ECCommodity").whereEqualTo("objectId", gone.getObjectId()).count());
		// the deleted item leaves the total and the checkout
		assertEquals("24.00", ((TextView) activity.findViewById(R.id.priceNum)).getText().toString());

		activity.findViewById(R.id.commitGoods).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderPreview.class.getName(), next.getComponent().getClassName());
		// Only the remaining checked item goes to the order preview.
		assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("data")).size());
	}

	@Test
	public void nothingSelectedOrEmptyCart() throws Exception {
		ShopCartActivity activity = open();
		activity.findViewById(R.id.commitGoods).performClick();
		// Checking out with nothing checked is refused with a toast.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.shopCartGo).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		// The way back to shopping opens IndexActivity with BrandShop set to 6.
		assertEquals(6, next.getIntExtra("BrandShop", 0));
	}
}
