/*
 * Robolectric test of DynamicFragment2: it saves goods of types 1 and 2 for one seller and one
 * JYMainCate with cateType 1, shows the fragment through TransactionFragmentTest.show, and expects
 * the feed to keep only the type 1 goods and the category strip to hold one tile.
 */
package com.obbevik.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.liu.hz.view.HorizontalListView;
import com.obbevik.R;
import com.obbevik.ui.MallData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;


@RunWith(RobolectricTestRunner.class)
public class DynamicFragment2Test {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	@Test
	public void feedShowsGoodsOfTypeOneAndTheCategoryStrip() throws Exception {
		AVUser owner = MallData.user("卖家");
		TransactionFragmentTest.goods(owner, "原创手办", 1);
		TransactionFragmentTest.goods(owner, "闲置旧书", 2);
		AVObject cate = new AVObject("JYMainCate");
		cate.put("cateType", 1);
		cate.put("cateName", "手办");
		cate.put("cateLogo", MallData.file("c.png"));
		cate.save();
		View root = TransactionFragmentTest.show(new DynamicFragment2());
		ListView feed = (ListView) root.findViewById(R.id.rotate_header_grid_view);
		// The feed adapter carries header support, so the goods count comes from the wrapped
		// adapter: one of the two goods.
		assertEquals(1, ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getCount());
		HorizontalListView strip = (HorizontalListView) root.findViewById(R.id.itemList01);
		// The strip's first child holds the tiles; one saved category gives one tile.
		assertEquals(1, ((ViewGroup) strip.getChildAt(0)).getChildCount());
	}
}
