/*
 * Searches goods by city or name through SearchSameCityActivity. setUp stores three unsold goods:
 * two with the city 上海 and one with 广州. find types into the text field, presses the search button
 * and reports what the result grid holds. A search for 广州 matches one item by its city and another
 * by its name. The empty-input and no-match cases are checked through their toasts.
 */
package com.obbevik.ui.samecity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.fragment.TransactionFragment01Test;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchSameCityActivityTest {
	private Activity search;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		// AsyncTasks run on the calling thread through the direct executor, so loads started by
		// the activity finish inside the call that starts them.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		AVUser seller = MallData.user("卖家");
		TransactionFragment01Test.goods(seller, "广州塔模型", "上海", false);
		TransactionFragment01Test.goods(seller, "手办", "广州", false);
		TransactionFragment01Test.goods(seller, "旧书", "上海", false);
		search = Robolectric.buildActivity(SearchSameCityActivity.class).setup().get();
	}

	/** Types the text and taps the title bar's search button. */
	private int find(String text) {
		((EditText) search.findViewById(R.id.editText)).setText(text);
		ViewGroup bar = (ViewGroup) search.findViewById(R.id.mTitleCityBar);
		// The search button is taken as the title bar's last child.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Route.idle();
		GridView grid = (GridView) search.findViewById(R.id.sameFilterGrid);
		// -1 means no adapter was ever set, as when the input is rejected before any search. 0
		// means a search ran and matched nothing.
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	@Test
	public void findsGoodsByCityOrName() {
		// 广州 matches 手办 by its city and 广州塔模型 by its name, which gives 2. The third item, 旧书, is
		// in neither.
		assertEquals(2, find("广州"));
		assertEquals(1, find("旧书"));
	}

	@Test
	public void emptyTextAndNoMatchSayWhy() {
		// A lone space is treated as empty input: no grid adapter is set and the empty-input toast
		// is shown.
		assertEquals(-1, find(" "));
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, find("北京"));
		assertEquals("没有搜索到你要的内容", ShadowToast.getTextOfLatestToast());
	}
}
