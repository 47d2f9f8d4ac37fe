/*
 * Drives goods and store search: typing fills a suggestion list, a committed search opens
 * SearchResultActivity, and results and suggestions open goods or store pages. setUp creates one
 * store and three goods, two of whose names contain the typed term. The screens are built directly
 * with Robolectric, and each intent the taps start is read back with next().
 */
package com.obbevik.ui;

import static com.obbevik.ui.MallData.goods;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private AVObject shop, figure;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		shop = store("初音小店");
		// Saved with storeType 2 before the goods are added, so the goods point to a stored shop.
		shop.put("storeType", 2);
		shop.save();
		figure = goods("初音手办", shop, 10);
		goods("初音海报", shop, 5);
		goods("高达", shop, 50);
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds the view the adapter gives for a position with no convert view, so rows can be
		// clicked without being laid out.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void searchGoodsShowResultsAndHistory() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("index", 1)).setup().get();
		EditText box = (EditText) search.findViewById(R.id.editSearch);
		ListView list = (ListView) search.findViewById(R.id.searchHistory);
		box.setText("初音");
		idle();
		// Of the three goods, only the two names containing the typed text are suggested.
		assertEquals(2, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.text).performClick();
		// The first suggestion opens the goods it names, passing its id as gid.
		assertEquals(figure.getObjectId(), next(search).getStringExtra("gid"));

		search.findViewById(R.id.commitSearch).performClick();
		Intent results = next(search);
		// The committed search's intent is expected to carry DIV set to 10.
		assertEquals(10, results.getIntExtra("DIV", 0));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		idle();
		GridView grid = (GridView) result.findViewById(R.id.mGridView_result);
		assertEquals(2, grid.getAdapter().getCount());
		row(grid, 0).findViewById(R.id.item_shop_image).performClick();
		Intent goods = next(result);
		assertEquals(ShopActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(shop.getObjectId(), goods.getStringExtra("storeId"));

		// an emptied box shows the history; a history row opens the goods results for its text
		box.setText("");
		idle();
		// With the box emptied, the list shows history instead of suggestions: one row, for the
		// term searched just before.
		assertEquals(1, list.getAdapter().getCount());
		row(list, 0).findViewById(R.id.text).performClick();
		Intent again = next(search);
		assertEquals(SearchResultActivity.class.getName(), again.getComponent().getClassName());
		result = Robolectric.buildActivity(SearchResultActivity.class, again).setup().get();
		idle();
		assertEquals(2, ((GridView) result.findViewById(R.id.mGridView_result)).getAdapter().getCount());
	}

	@Test
	public void searchStoresAndEmptyOrUnknownTerms() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("index", 1)).setup().get();
		search.findViewById(R.id.commitSearch).performClick();
		// Committing with an empty box is refused with a toast and no search.
		assertEquals("请输入你要搜索的词", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) search.findViewById(R.id.editSearch);
		box.setText("初音");
		idle();
		box.setText("不存在");
		idle();
		search.findViewById(R.id.commitSearch).performClick();
		// A term that matches nothing is refused with a toast when committed.
		assertEquals("没有你需要的数据", ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.llSelectCate).performClick();
		// The category picker is a PopupWindow, so its content view is taken from the application
		// shadow, and llShop switches the search to stores.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llShop).performClick();
		box.setText("小店");
		idle();
		ListView list = (ListView) search.findViewById(R.id.searchHistory);
		row(list, 0).findViewById(R.id.text).performClick();
		// A store suggestion opens StoryActivity instead of a goods page.
		assertEquals(StoryActivity.class.getName(), next(search).getComponent().getClassName());
		search.findViewById(R.id.commitSearch).performClick();
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next(search)).setup().get();
		idle();
		ListView stores = (ListView) result.findViewById(R.id.lv_local);
		assertEquals(1, stores.getAdapter().getCount());
		row(stores, 0).findViewById(R.id.mshowLogo).performClick();
		assertEquals(shop.getObjectId(), next(result).getStringExtra("storeId"));
	}

	@Test
	public void goodsOfOneDetailCategory() throws Exception {
		// The detail category is saved first so that it has an id to put in the intent.
		AVObject cate = new AVObject("ECDetailCate");
		cate.save();
		figure.put("detailCate", cate);
		figure.save();
		SearchShopActivity activity = Robolectric.buildActivity(SearchShopActivity.class, new Intent().putExtra("objId", cate.getObjectId())).setup().get();
		idle();
		GridView grid = (GridView) activity.findViewById(R.id.mGridView_result);
		// Only the goods linked to the category is listed, although the store holds three.
		assertEquals(1, grid.getAdapter().getCount());
		row(grid, 0).findViewById(R.id.item_shop_image).performClick();
		assertEquals(figure.getObjectId(), next(activity).getStringExtra("gid"));
	}
}
