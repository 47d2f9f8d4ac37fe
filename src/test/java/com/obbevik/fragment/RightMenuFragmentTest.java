/*
 * Opens the mall tab of the index screen, then its side menu, and checks where each menu entry
 * leads. The four goods entries all open ShopNewActivity and differ only in their extras. The
 * flash sale and sponsor entries open screens of their own.
 */
package com.obbevik.fragment;

import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.IndexActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;
import com.obbevik.ui.FlashActivity;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.IndexActivityTest;
import com.obbevik.ui.MoreSponsor;
import com.obbevik.ui.Route;
import com.obbevik.ui.ShopNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	/** The mall's side menu opens the four goods lists, the flash sale and the sponsors. */
	@Test
	public void menuOpensMallLists() {
		IndexActivity index = Route.launch().get();
		// The mall tab must be opened, with idle() run, before the settings button, because the
		// side menu lives in that tab.
		index.findViewById(R.id.index_animation).performClick();
		idle();
		index.findViewById(R.id.mImage_setting).performClick();
		// The ids and names arrays are paired by index. Entry i sends SortShop i + 1, so the four
		// entries send 1 to 4; for example, menuShop03 sends 3 with "最新商品".
		int[] ids = { R.id.menuShop01, R.id.menuShop02, R.id.menuShop03, R.id.menuShop04 };
		String[] names = { "现货商品", "最热排行", "最新商品", "预定商品" };
		for (int i = 0; i < ids.length; i++) {
			index.findViewById(ids[i]).performClick();
			Intent list = shadowOf(index).getNextStartedActivity();
			assertEquals(ShopNewActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(i + 1, list.getIntExtra("SortShop", 0));
			assertEquals(names[i], list.getStringExtra("shopName"));
		}
		index.findViewById(R.id.menuFlash).performClick();
		assertEquals(FlashActivity.class.getName(), next(index));
		index.findViewById(R.id.menuSponsor).performClick();
		assertEquals(MoreSponsor.class.getName(), next(index));
	}
}
