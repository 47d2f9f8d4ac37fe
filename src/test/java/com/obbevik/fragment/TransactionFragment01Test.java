/*
 * Covers the trade hub in the index screen: its two pages, its search button and its publish
 * button. The goods helper saves a complete JYGoods record and is shared with other tests.
 * AsyncTask work runs directly on the calling thread, so data loads finish inside the calls that
 * start them. The publish button shows a tip screen on the first tap and takes action on the
 * second.
 */
package com.obbevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.OneEjectActivity;
import com.obbevik.ui.Route;
import com.obbevik.ui.publish.PublishActivity01;
import com.obbevik.ui.samecity.SearchSameCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TransactionFragment01Test {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// With a direct executor, background loads run inline, so counts can be read right after
		// Route.idle().
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Saves a JYGoods record of goodType 2, with fixed prices, the current date as polishDate and
	 * one image. Only the owner, name, city and sold flag change from call to call.
	 */
	public static AVObject goods(AVUser owner, String name, String city, boolean sold) throws Exception {
		AVObject g = new AVObject("JYGoods");
		g.put("name", name);
		g.put("content", "九成新");
		g.put("city", city);
		g.put("sold", sold);
		g.put("goodType", 2);
		g.put("owner", owner);
		g.put("price", 10.0);
		g.put("costPrice", 20.0);
		g.put("postMoney", 5.0);
		g.put("polishDate", new java.util.Date());
		g.put("images", java.util.Arrays.asList(MallData.file("a.png")));
		g.save();
		return g;
	}

	@Test
	public void hubShowsTwoPagesSearchesAndPublishes() throws Exception {
		AVUser seller = MallData.user("seller");
		// Two items are saved: one unsold in 广州 and one sold in 上海. The 精选 page's grid lists one
		// of them.
		goods(seller, "手办", "广州", false);
		goods(seller, "旧书", "上海", true);
		Activity index = Route.launch().get();

		ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("动漫", pager.getAdapter().getPageTitle(0));
		assertEquals("精选", pager.getAdapter().getPageTitle(1));
		// The grid on page 1 is only read after switching to that page and running idle().
		pager.setCurrentItem(1);
		Route.idle();
		assertEquals(1, ((GridView) index.findViewById(R.id.sameCityGrid)).getAdapter().getCount());

		index.findViewById(R.id.mImageSearch).performClick();
		assertEquals(SearchSameCityActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

		// The first tap on the add button opens OneEjectActivity. Only the second tap opens
		// PublishActivity01, with index 1, so the two taps must stay in this order.
		index.findViewById(R.id.mMessageAdd).performClick();
		assertEquals(OneEjectActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		index.findViewById(R.id.mMessageAdd).performClick();
		Intent publish = shadowOf(index).getNextStartedActivity();
		assertEquals(PublishActivity01.class.getName(), publish.getComponent().getClassName());
		assertEquals(1, publish.getIntExtra("index", 0));
	}

	@Test
	public void publishAsksForLoginWithoutUser() throws Exception {
		Activity index = Route.launch().get();
		// Without a user, the first tap starts a tip screen with display set to false, and the
		// second tap goes to login instead of publishing.
		index.findViewById(R.id.mMessageAdd).performClick();
		Intent tip = shadowOf(index).getNextStartedActivity();
		assertFalse(tip.getBooleanExtra("display", true));
		index.findViewById(R.id.mMessageAdd).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}
}
