/*
 * Covers TransMeActivity, the signed-in user's own page. It checks the header counts and the
 * friends feed with its paging. It checks the 在售, 已售 and 已发帖 tabs with their polish, edit,
 * take-down and delete actions. It also covers changing the avatar through the album and a crop.
 * The static helpers goods, post, row, start, confirm and list build data and drive the UI, and
 * the other transaction tests import them. Each test stores data first, then starts the page, then
 * calls idle after every action before it asserts on views or on rows read back from storage.
 */
package com.obbevik.ui.transaction;

import static com.obbevik.ui.MallData.file;
import static com.obbevik.ui.MallData.user;
import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.obbevik.ui.publish.EditPublishActivity01;
import com.valderio.consult.view.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TransMeActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Saves an unsold or sold JYGoods row for owner with a polishDate three days in the past. That
	 * age is what makes the 在售 list read 剩余87天.
	 */
	static AVObject goods(AVUser owner, String name, boolean sold) throws Exception {
		AVObject goods = new AVObject("JYGoods");
		goods.put("owner", owner);
		goods.put("sold", sold);
		goods.put("goodType", 2);
		goods.put("name", name);
		goods.put("price", 12.0);
		goods.put("costPrice", 30.0);
		goods.put("images", Arrays.asList(file("goods.png")));
		// 3 * 86400000 ms is three days, counted back from now.
		goods.put("polishDate", new Date(System.currentTimeMillis() - 3 * 86400000L));
		goods.save();
		return goods;
	}

	/**
	 * Saves a main SQPosts entry for user, with the content built from the title.
	 */
	static AVObject post(AVUser user, String title) throws Exception {
		AVObject post = new AVObject("SQPosts");
		post.put("user", user);
		post.put("isMain", true);
		post.put("title", title);
		post.put("content", title + "的内容");
		post.save();
		return post;
	}

	/**
	 * Reads a stored row back by objectId, so the asserts see what was saved rather than the
	 * test's object. It returns null once the row has been deleted, which is how deletion is
	 * checked.
	 */
	static AVObject row(String cls, String id) throws Exception {
		java.util.List<AVObject> rows = AVQuery.getQuery(cls).whereEqualTo("objectId", id).find();
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Starts the page with an explicit intent and no extras, then waits for its loads. The page
	 * shows whoever is signed in.
	 */
	static TransMeActivity start() {
		TransMeActivity page = Robolectric.buildActivity(TransMeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TransMeActivity.class)).setup().get();
		idle();
		return page;
	}

	/**
	 * Presses the positive button of the latest AlertDialog and then waits. It serves actions that
	 * ask first, such as take-down, delete and unfollow.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static ListView list(Activity page, int id) {
		ListView list = (ListView) page.findViewById(id);
		// Measuring and laying out a large area makes the ListView create its row views. Without
		// this, getChildAt returns null.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 5000);
		return list;
	}

	@Test
	public void myPageGoodsAndPosts() throws Exception {
		AVUser other = user("other");
		post(other, "别人的帖子");
		// user("me") is made after other, and getCurrentUser then returns me. So me owns the page
		// and other is me's only fan.
		other.followInBackground(user("me").getObjectId(), null);
		AVUser me = AVUser.getCurrentUser();
		AVObject selling = goods(me, "旧书", false);
		AVObject sold = goods(me, "旧鞋", true);
		AVObject order = new AVObject("JYOrder");
		order.put("status", 0);
		order.save();
		sold.put("order", order);
		sold.put("buyer", other);
		sold.save();
		AVObject mine = post(me, "我的帖子");

		TransMeActivity page = start();
		assertEquals("me", ((TextView) page.findViewById(R.id.nickname)).getText().toString());
		assertEquals("1", ((TextView) page.findViewById(R.id.followNum)).getText().toString());
		// other follows me and me follows no one, so followNum reads 1 and focusNum reads 0.
		assertEquals("0", ((TextView) page.findViewById(R.id.focusNum)).getText().toString());
		// 好友动态: both main posts
		assertEquals(2, ((ListView) page.findViewById(R.id.listViewSocialExt)).getAdapter().getCount() - 1);

		// 在售: polish, edit, take down
		page.findViewById(R.id.one).performClick();
		// The adapters on these lists report one row more than their items, which is why the
		// counts subtract 1.
		assertEquals("在售", ((TextView) page.findViewById(R.id.myText)).getText().toString());
		ListView goodsList = list(page, R.id.listViewGoods);
		// polishDate is three days back, which leaves 87 of the listing's 90 days.
		assertEquals("剩余87天", ((TextView) goodsList.getChildAt(0).findViewById(R.id.item_text_likes)).getText().toString());
		goodsList.getChildAt(0).findViewById(R.id.item_text_message).performClick();
		assertEquals("已擦亮", ShadowToast.getTextOfLatestToast());
		// Polishing sets polishDate to now. The re-read row must be less than a minute old.
		AVObject stored = row("JYGoods", selling.getObjectId());
		assertTrue(System.currentTimeMillis() - stored.getDate("polishDate").getTime() < 60000);
		goodsList.getChildAt(0).findViewById(R.id.editTextGoods).performClick();
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(EditPublishActivity01.class.getName(), edit.getComponent().getClassName());
		assertEquals(selling.getObjectId(), edit.getStringExtra("objectId"));
		// After confirmation, taking the item down leaves no unsold JYGoods, and the list keeps
		// only its extra row.
		goodsList.getChildAt(0).findViewById(R.id.soldTextGoods).performClick();
		confirm();
		assertEquals(0, goodsList.getAdapter().getCount() - 1);
		assertEquals(0, AVQuery.getQuery("JYGoods").whereEqualTo("sold", false).count());

		// 已售: the order's state
		page.findViewById(R.id.two).performClick();
		ListView soldList = list(page, R.id.listViewSold);
		assertEquals("旧鞋", ((TextView) soldList.getChildAt(0).findViewById(R.id.itemSoldName)).getText().toString());
		// The sold item's order has status 0, which is shown as 等待发货.
		assertEquals("等待发货", ((TextView) soldList.getChildAt(0).findViewById(R.id.mTsStatus)).getText().toString());

		// 已发帖: delete my post
		page.findViewById(R.id.four).performClick();
		ListView posted = list(page, R.id.listViewAposted);
		assertEquals(1, posted.getAdapter().getCount() - 1);
		posted.getChildAt(0).findViewById(R.id.deleteAlreadypostsed).performClick();
		confirm();
		assertEquals(0, posted.getAdapter().getCount() - 1);
		// Of the two posts, only the other user's post is left.
		assertEquals(1, AVQuery.getQuery("SQPosts").count());
		assertNull(row("SQPosts", mine.getObjectId()));
	}

	@Test
	public void changeAvatarFromAlbum() throws Exception {
		user("me");
		TransMeActivity page = start();
		// The avatar tap opens a chooser dialog. xiangce in that dialog starts an
		// ACTION_GET_CONTENT pick.
		page.findViewById(R.id.userAvatar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.xiangce).performClick();
		Intent pick = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(page).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Intent cropped = new Intent();
		// The crop result carries the image as a Bitmap in the data extra, and 20 by 20 is simply
		// a small non-empty picture.
		cropped.putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, cropped);
		idle();

		AVFile avatar = row("_User", AVUser.getCurrentUser().getObjectId()).getAVFile("avatar");
		assertNotNull(avatar);
		// The saved avatar's URL resolves to a local path in this setup, and the file at that path
		// must be non-empty.
		assertTrue(new File(Uri.parse(avatar.getUrl()).getPath()).length() > 0);
	}

	@Test
	public void feedPagesAndCancelledPick() throws Exception {
		AVUser me = user("me");
		for (int i = 0; i < 7; i++) {
			post(me, "帖子" + i);
		}
		TransMeActivity page = start();
		LoadMoreListView feed = (LoadMoreListView) page.findViewById(R.id.listViewSocialExt);
		// Seven posts exist, but the first page shows six.
		assertEquals(6, feed.getAdapter().getCount() - 1);
		// scrolled to the bottom: the next page, then the end of the feed
		for (int i = 0; i < 2; i++) {
			int total = feed.getAdapter().getCount();
			// onScroll with the first row at 0 and every row visible reports that the end of the
			// list has been reached. The idle scroll state then asks for the next page.
			feed.onScroll(feed, 0, total, total);
			feed.onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			idle();
		}
		// The first pass loads the seventh post. The second finds nothing more and shows the
		// end-of-data toast.
		assertEquals(7, feed.getAdapter().getCount() - 1);
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());

		// backing out of the album
		page.findViewById(R.id.userAvatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		// A cancelled pick with no data intent shows the failure toast and leaves the avatar
		// unset.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("照片获取失败", ShadowToast.getTextOfLatestToast());
		assertNull(AVUser.getCurrentUser().getAVFile("avatar"));
	}
}
