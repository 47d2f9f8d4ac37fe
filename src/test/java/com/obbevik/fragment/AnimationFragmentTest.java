/*
 * Robolectric test of the anime mall tab on the index screen: it saves one store and two goods
 * through the AVOSCloud SDK, opens the tab, checks what the grid shows, then checks which activity
 * a tap starts and with which extras.
 */
package com.obbevik.fragment;

import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.Route;
import com.obbevik.ui.ShopActivity;
import com.valderio.consult.model.ECGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationFragmentTest {

	@Before
	public void setUp() {
		// Runs before each test, so every test starts after AVOSCloud.reset().
		AVOSCloud.reset();
	}

	/** The anime mall tab shows the mall's goods, newest first; a tap opens the goods page. */
	@Test
	public void mallGridOpensGoods() throws Exception {
		AVObject store = new AVObject("ECStore");
		store.put("name", "漫控店");
		store.save();
		// goods[0] is 手办 at 99.5 and goods[1] is 抱枕 at 30.0; both point at the same store.
		ECGoods[] goods = new ECGoods[2];
		for (int i = 0; i < 2; i++) {
			goods[i] = new ECGoods();
			goods[i].setName(i == 0 ? "手办" : "抱枕");
			goods[i].setSellPrice(i == 0 ? 99.5 : 30.0);
			goods[i].put("store", store);
			goods[i].save();
		}
		IndexActivity index = Route.launch().get();
		// The grid is read only after idle() returns, once the tab's loading has run.
		index.findViewById(R.id.index_animation).performClick();
		idle();
		GridView grid = (GridView) index.findViewById(R.id.animationGrid);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 holds goods[0], saved first, so its price 99.5 shows with the currency sign
		// and two decimals as ￥99.50.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("手办", ((TextView) cell.findViewById(R.id.item_mall_name)).getText().toString());
		assertEquals("￥99.50", ((TextView) cell.findViewById(R.id.item_mall_price)).getText().toString());

		// A click on position 1 must start ShopActivity with that goods id, the clicked position
		// as index, and the store id.
		grid.performItemClick(cell, 1, 1);
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(goods[0].getObjectId(), open.getStringExtra("gid"));
		assertEquals(1, open.getIntExtra("index", 0));
		assertEquals(store.getObjectId(), open.getStringExtra("storeId"));
	}
}
