/*
 * Opens TsCityShopActivity for one category, as a category tile would, by passing the category id
 * and name as extras. It checks that only goods whose cateObjectId equals that id are listed.
 * Tapping a listed item's image starts Shop_DetailsActivity with that goods' objectId. A category
 * with no goods shows a toast and leaves the grid with no adapter at all.
 */
package com.obbevik.ui.samecity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.fragment.TransactionFragment01Test;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.obbevik.ui.Shop_DetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TsCityShopActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** Opens a category as the feed's category tile does. */
	private static Activity open(String cateId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TsCityShopActivity.class);
		// mainCate must equal a goods' cateObjectId for the goods to be listed. With cate1, only
		// 初音 qualifies and 旧书 under cate2 is left out.
		intent.putExtra("mainCate", cateId);
		intent.putExtra("cateName", "手办");
		Activity a = Robolectric.buildActivity(TsCityShopActivity.class, intent).setup().get();
		// idle runs before returning, so the grid is already filled when the caller reads it.
		Route.idle();
		return a;
	}

	@Test
	public void categoryListsItsGoods() throws Exception {
		AVUser seller = MallData.user("卖家");
		AVObject mine = TransactionFragment01Test.goods(seller, "初音", "广州", false);
		mine.put("cateObjectId", "cate1");
		// cateObjectId is set after goods() has already saved the row, so a second save is needed
		// to store it.
		mine.save();
		AVObject other = TransactionFragment01Test.goods(seller, "旧书", "广州", false);
		other.put("cateObjectId", "cate2");
		other.save();
		Activity a = open("cate1");
		GridView grid = (GridView) a.findViewById(R.id.priceFilterGrid);
		assertEquals(1, grid.getAdapter().getCount());
		// getView builds the row on demand, so the image can be clicked without a layout pass.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_shop_image).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(Shop_DetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine.getObjectId(), detail.getStringExtra("objectId"));
	}

	@Test
	public void emptyCategorySaysNothingFound() {
		Activity a = open("cate9");
		assertEquals("没有找到相关内容", ShadowToast.getTextOfLatestToast());
		// The empty-result state is a missing adapter, not an adapter with zero rows.
		assertEquals(null, ((GridView) a.findViewById(R.id.priceFilterGrid)).getAdapter());
	}
}
