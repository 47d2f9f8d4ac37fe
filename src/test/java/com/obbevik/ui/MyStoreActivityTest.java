/*
 * Checks a store front, its category screen and its plain goods list against one fixed store.
 * setUp gives the store two goods that share a main category but differ in detail category. It
 * also adds one goods item in another store, so every count of 2 proves the list is limited to
 * this store. Collecting the store needs a logged-in user: the first test signs one up, while the
 * second stays a guest.
 */
package com.obbevik.ui;

import static com.obbevik.ui.MallData.goods;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.store;
import static com.obbevik.ui.MallData.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyStoreActivityTest {

	/**
	 * Built again in setUp for each test; the tests read their objectIds to match the storeId and
	 * gid extras.
	 */
	private AVObject shop, figure, poster;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		shop = store("漫控店");
		shop.put("simpleInfo", "只卖正版");
		shop.save();
		// One main category is shared by both goods, so the category popup lists two detail
		// categories.
		AVObject toys = cate("ECMainCate", "玩具");
		figure = goods("手办", shop, 30);
		figure.put("mainCate", toys);
		figure.put("detailCate", cate("ECDetailCate", "手办类"));
		figure.save();
		poster = goods("海报", shop, 5);
		poster.put("mainCate", toys);
		poster.put("detailCate", cate("ECDetailCate", "海报类"));
		poster.save();
		// Goods of another store, which no list of this store may show.
		goods("别家的", store("别家"), 1);
	}

	/**
	 * Serves both category classes, since both use the cateName key.
	 */
	private static AVObject cate(String cls, String name) throws Exception {
		AVObject cate = new AVObject(cls);
		cate.put("cateName", name);
		cate.save();
		return cate;
	}

	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void storeFrontCollectAndCategories() throws Exception {
		// Signs up and so logs in a user, which collecting needs.
		user("fan");
		MyStoreActivity front = Robolectric.buildActivity(MyStoreActivity.class, new Intent().putExtra("storeId", shop.getObjectId())).setup().get();
		idle();
		assertEquals("漫控店", ((TextView) front.findViewById(R.id.mStoreName)).getText().toString());
		GridView goods = (GridView) front.findViewById(R.id.mStoreListGoods);
		assertEquals(2, goods.getAdapter().getCount());

		front.findViewById(R.id.mlinear001).performClick();
		idle();
		AVQuery<AVObject> collected = AVQuery.getQuery("ECCollectInfo_2");
		// The first tap saves a collect row that points at the store.
		assertEquals(1, collected.whereEqualTo("store", shop).count());
		front.findViewById(R.id.mlinear001).performClick();
		idle();
		assertEquals(0, AVQuery.getQuery("ECCollectInfo_2").whereEqualTo("store", shop).count());
		// The second tap clears the store from that row rather than deleting the row: no row
		// points at the store, yet one row remains.
		assertEquals(1, AVQuery.getQuery("ECCollectInfo_2").count());

		front.findViewById(R.id.mStoreClassification).performClick();
		Intent next = shadowOf(front).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
		idle();
		GridView sorted = (GridView) category.findViewById(R.id.sortGoods);
		assertEquals(2, sorted.getAdapter().getCount());
		ViewGroup mains = (ViewGroup) category.findViewById(R.id.showCate);
		// The last child of the category strip is expected to be the toys category.
		assertEquals("玩具", ((TextView) mains.getChildAt(mains.getChildCount() - 1)).getText().toString());
		mains.getChildAt(mains.getChildCount() - 1).performClick();
		GridView details = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cateGrid);
		assertEquals(2, details.getAdapter().getCount());
		// Cell 1 is the second detail category, so only the poster remains.
		cell(details, 1).performClick();
		assertEquals(1, sorted.getAdapter().getCount());
		cell(sorted, 0).findViewById(R.id.item_shop_image).performClick();
		assertEquals(poster.getObjectId(), shadowOf(category).getNextStartedActivity().getStringExtra("gid"));

		front.findViewById(R.id.mStoreStory).performClick();
		assertEquals(StoryActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneStoresGoodsAndCollectNeedsLogin() {
		// No user is signed up in this test, so the visitor is a guest.
		ClassShopActivity list = Robolectric.buildActivity(ClassShopActivity.class, new Intent().putExtra("storeId", shop.getObjectId())).setup().get();
		idle();
		GridView grid = (GridView) list.findViewById(R.id.mClass_Grid);
		assertEquals(2, grid.getAdapter().getCount());
		cell(grid, 0).findViewById(R.id.item_shop_image).performClick();
		assertEquals(figure.getObjectId(), shadowOf(list).getNextStartedActivity().getStringExtra("gid"));

		MyStoreActivity front = Robolectric.buildActivity(MyStoreActivity.class, new Intent().putExtra("storeId", shop.getObjectId())).setup().get();
		idle();
		front.findViewById(R.id.mlinear001).performClick();
		// As a guest, the collect tap opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
	}
}
