/*
 * Robolectric tests of the goods feed on the index screen. setUp saves a seller with an avatar and
 * twelve goods whose polishDate rises with their number, so goods11 is newest. The first test
 * walks the banners, the category and talent strips, a goods row's photo, like, follow and share
 * actions, paging and pull to refresh; the second checks that like and follow without a user start
 * LoginActivity.
 */
package com.obbevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.liu.hz.view.HorizontalListView;
import com.obbevik.R;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.obbevik.ui.Shop_DetailsActivity;
import com.obbevik.ui.WebViewActivity;
import com.obbevik.ui.samecity.TsCityShopActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.view.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {
	/**
	 * Owner of all goods and the talent user; set up before each test.
	 */
	private AVUser seller;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		seller = MallData.user("卖家");
		seller.put("avatar", MallData.file("avatar.png"));
		seller.save();
		for (int i = 0; i < 12; i++) {
			AVObject g = TransactionFragment01Test.goods(seller, "goods" + i, "广州", false);
			// polishDate is i seconds after the epoch, so goods0 is oldest and goods11 newest.
			g.put("polishDate", new Date(1000L * i));
			g.save();
		}
	}

	/**
	 * Class name of the next started activity; each call consumes one intent.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The first view shown in a horizontal list. */
	private static View item(HorizontalListView list) {
		// A horizontal list's first child is the container whose first child is the first item
		// view.
		return ((ViewGroup) list.getChildAt(0)).getChildAt(0);
	}

	private static void touch(View v, int action, float y) {
		// Builds an event at x 100 with downTime 0; callers choose only the action and y.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0));
	}

	private static void scrollToEnd(LoadMoreListView list) {
		// Reports every row visible and the scroll idle, which is when LoadMoreListView asks for
		// the next page; idle() then lets that load finish.
		int total = list.getAdapter().getCount();
		list.onScroll(list, 0, total, total);
		list.onScrollStateChanged(list, LoadMoreListView.OnScrollListener.SCROLL_STATE_IDLE);
		Route.idle();
	}

	@Test
	public void feedShowsBannersCategoriesTalentsAndGoods() throws Exception {
		AVObject cate = new AVObject("JYCate");
		cate.put("cateName", "手办");
		cate.put("cateLogo", MallData.file("cate.png"));
		cate.save();
		AVObject talent = new AVObject("JYTarento");
		talent.put("type", 1);
		talent.put("user", seller);
		talent.save();
		AVObject goodsBanner = new AVObject("ECMainBanner");
		goodsBanner.put("mainType", 3);
		goodsBanner.put("type", 3);
		goodsBanner.put("sort", 2);
		goodsBanner.put("jyGoods", new AVQuery<AVObject>("JYGoods").find().get(0));
		goodsBanner.save();
		AVObject webBanner = new AVObject("ECMainBanner");
		webBanner.put("mainType", 3);
		webBanner.put("type", 1);
		// Two banners of mainType 3: sort 1 opens a web page, sort 2 opens the detail of the first
		// JYGoods.
		webBanner.put("sort", 1);
		webBanner.put("url", "http://127.0.0.1/page");
		webBanner.put("title", "活动");
		webBanner.save();
		// Created after the seller; the like and follow checks expect this user as the actor.
		AVUser buyer = MallData.user("买家");
		Activity index = Route.launch().get();
		LoadMoreListView list = (LoadMoreListView) index.findViewById(R.id.rotate_header_grid_view);
		Adapter goods = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 10 of the 12 goods.
		assertEquals(10, goods.getCount());

		// banners: goods detail and web page
		ViewPager banners = (ViewPager) index.findViewById(R.id.autoScrollViewPager);
		for (int i = 0; i < 2; i++) {
			View page = (View) banners.getAdapter().instantiateItem(banners, i);
			// An ACTION_UP on each banner cover counts as a tap, and each starts an activity.
			touch(page.findViewById(R.id.article_banner_item_cover), MotionEvent.ACTION_UP, 0);
		}
		Intent web = shadowOf(index).getNextStartedActivity(); // the last one started comes first
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/page", web.getStringExtra("WebViewUrl"));
		assertEquals(Shop_DetailsActivity.class.getName(), next(index));
		// category tile and talent user
		HorizontalListView cates = (HorizontalListView) index.findViewById(R.id.itemList01);
		item(cates).performClick();
		Intent category = shadowOf(index).getNextStartedActivity();
		assertEquals(TsCityShopActivity.class.getName(), category.getComponent().getClassName());
		// The category tile passes the category id as mainCate; the talent tile below passes the
		// seller's id as objectId.
		assertEquals(cate.getObjectId(), category.getStringExtra("mainCate"));
		HorizontalListView talents = (HorizontalListView) index.findViewById(R.id.itemList02);
		item(talents).performClick();
		assertEquals(seller.getObjectId(), shadowOf(index).getNextStartedActivity().getStringExtra("objectId"));

		// a goods row: photo, like, follow, share
		View row = goods.getView(0, null, list);
		// Row 0 is goods11, the newest by polishDate; its text joins the bracketed name, two tabs
		// and 九成新.
		assertEquals("[goods11]\t\t九成新", ((TextView) row.findViewById(R.id.commentContent)).getText().toString());
		HorizontalListView photos = (HorizontalListView) row.findViewById(R.id.goodsList);
		item(photos).performClick();
		assertEquals(ImagePagerActivity.class.getName(), next(index));
		// Liking raises the count to 1 and adds the buyer to the goods' like relation; following
		// relabels the button 已关注 and gives the buyer one followee.
		row.findViewById(R.id.item_consult_likes).performClick();
		assertEquals("1", ((TextView) row.findViewById(R.id.item_text_likes)).getText().toString());
		row.findViewById(R.id.commentReply).performClick();
		Route.idle();
		assertEquals("已关注", ((TextView) row.findViewById(R.id.commentReply)).getText().toString());
		assertEquals(1, AVUser.followeeQuery(buyer.getObjectId(), AVUser.class).count());
		AVObject liked = AVObject.createWithoutData("JYGoods", ((com.obbevik.item.JYGoodsModel) goods.getItem(0)).getObjectId());
		assertEquals(buyer.getObjectId(), liked.getRelation("like").getQuery().find().get(0).getObjectId());
		// Sharing starts a chooser intent.
		row.findViewById(R.id.itemShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());

		// load more, then the end of the feed
		scrollToEnd(list);
		assertEquals(12, goods.getCount());
		scrollToEnd(list);
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(12, goods.getCount());

		// pull to refresh: back to the first page, with the newest goods on top
		AVObject newest = TransactionFragment01Test.goods(seller, "newest", "广州", false);
		newest.put("polishDate", new Date());
		newest.save();
		PtrFrameLayout frame = (PtrFrameLayout) index.findViewById(R.id.rotate_header_grid_view_frame);
		// Drags the frame down from y 10 through 390 in steps of 20 and releases at 400, which
		// must refresh back to page one: 10 rows, with the goods polished just now first.
		touch(frame, MotionEvent.ACTION_DOWN, 10);
		for (int y = 30; y <= 400; y += 20) {
			touch(frame, MotionEvent.ACTION_MOVE, y);
		}
		touch(frame, MotionEvent.ACTION_UP, 400);
		Route.idle();
		assertEquals(10, goods.getCount());
		assertEquals("newest", ((com.obbevik.item.JYGoodsModel) goods.getItem(0)).getName());
	}

	@Test
	public void likeAndFollowAskForLoginWithoutUser() throws Exception {
		// With no user logged in, like and follow must each start LoginActivity, and the like
		// count must stay 0.
		AVUser.logOut();
		Activity index = Route.launch().get();
		ListView list = (ListView) index.findViewById(R.id.rotate_header_grid_view);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		row.findViewById(R.id.item_consult_likes).performClick();
		assertEquals(LoginActivity.class.getName(), next(index));
		row.findViewById(R.id.commentReply).performClick();
		assertEquals(LoginActivity.class.getName(), next(index));
		assertEquals("0", ((TextView) row.findViewById(R.id.item_text_likes)).getText().toString());
	}
}
