/*
 * Exercises the second-hand goods detail page as opened from a feed row: its text and price, the
 * browse count, photos, likes, comments and replies, following and chatting with the seller, and
 * buying through an order preview. setUp makes a seller and one goods through the trade-feed
 * test's helper. open() builds the page for a goods id, and send() types and sends a comment,
 * idling so the save has run. The second test covers a like count above 99, sold goods, a blank
 * comment and a guest.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.fragment.TransactionFragment01Test;
import com.obbevik.ui.chat.ChatRoomActivity;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.model.ShopCartModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class Shop_DetailsActivityTest {
	private AVUser seller;
	private AVObject goods;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		// Runs AsyncTask work on the calling thread, so loading has finished once Route.idle
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		seller = MallData.user("卖家");
		goods = TransactionFragment01Test.goods(seller, "手办", "广州", false);
	}

	/** Opens the goods detail as a feed row does. */
	private Activity open(AVObject g) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Shop_DetailsActivity.class);
		intent.putExtra("status", 1);
		intent.putExtra("objectId", g.getObjectId());
		Activity a = Robolectric.buildActivity(Shop_DetailsActivity.class, intent).setup().get();
		Route.idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.editComment)).setText(text);
		a.findViewById(R.id.sendComment).performClick();
		Route.idle();
	}

	@Test
	public void detailLikesCommentsRepliesFollowsChatsAndBuys() throws Exception {
		AVUser other = MallData.user("路人");
		AVObject old = new AVObject("JYComment");
		old.put("content", "还在吗");
		old.put("from", other);
		old.put("to", seller);
		old.put("goods", goods);
		old.save();
		AVUser buyer = MallData.user("买家");
		Activity a = open(goods);
		assertEquals("[手办]\t九成新", text(a, R.id.commentContent));
		assertEquals("卖家", text(a, R.id.commentName));
		assertEquals("￥10.00", text(a, R.id.itemDynamicPrice));
		// One opening of the page raises browse to 1.
		assertEquals(1, goods.fetch().getInt("browse"));

		// photos
		ViewPager photos = (ViewPager) a.findViewById(R.id.autoScrollViewPager);
		((View) photos.getAdapter().instantiateItem(photos, 0)).findViewById(R.id.article_banner_item_cover).performClick();
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getStringArrayListExtra("image_urls").size());
		// like
		a.findViewById(R.id.item_consult_likes).performClick();
		assertEquals("1", text(a, R.id.item_text_likes));
		assertEquals(1, goods.getRelation("like").getQuery().count());
		// a comment, then a reply to the old comment
		a.findViewById(R.id.item_consult_message).performClick();
		send(a, "能便宜吗");
		ViewGroup comments = (ViewGroup) a.findViewById(R.id.mlistView);
		// Two comment rows: the new one at index 0 and, at index 1, the older one from 路人, as the
		// reply hint below shows.
		assertEquals(2, comments.getChildCount());
		comments.getChildAt(1).findViewById(R.id.linearWrap).performClick();
		// Tapping a comment switches the box to replying to its author, so the next send goes to
		// that user.
		assertEquals("回复:路人", ((EditText) a.findViewById(R.id.editComment)).getHint().toString());
		send(a, "我先要了");
		// The message count covers the old comment, the new one and the reply: 3.
		assertEquals("3", text(a, R.id.item_text_message));
		AVQuery<AVObject> replies = new AVQuery<AVObject>("JYComment");
		replies.whereEqualTo("to", other);
		replies.whereEqualTo("from", buyer);
		assertEquals("我先要了", replies.find().get(0).getString("content"));
		// Only the first comment goes to the seller; the reply goes to the author of the old
		// comment.
		assertEquals(1, new AVQuery<AVObject>("JYComment").whereEqualTo("to", seller).whereEqualTo("from", buyer).count());
		// follow the seller
		a.findViewById(R.id.commentReply).performClick();
		Route.idle();
		assertEquals("已关注", text(a, R.id.commentReply));
		assertEquals(1, AVUser.followeeQuery(buyer.getObjectId(), AVUser.class).count());
		// chat with the seller
		a.findViewById(R.id.mBtnChat).performClick();
		Route.idle();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(goods.getObjectId(), chat.getStringExtra("goodsId"));
		// buy
		a.findViewById(R.id.nextCommitStep).performClick();
		Route.idle();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderPreview.class.getName(), order.getComponent().getClassName());
		assertEquals(2, order.getIntExtra("orderType", 0));
		// The cast of the data extra is unchecked; its first item must be the ECCommodity made for
		// this goods.
		ShopCartModel item = ((ArrayList<ShopCartModel>) order.getSerializableExtra("data")).get(0);
		AVObject commodity = new AVQuery<AVObject>("ECCommodity").find().get(0);
		assertEquals(commodity.getObjectId(), item.getObjectId());
		assertEquals(goods.getObjectId(), commodity.getAVObject("jyGoods").getObjectId());
	}

	@Test
	public void likesAbove99SoldGoodsEmptyCommentAndNoUser() throws Exception {
		AVUser buyer = null;
		// Each MallData.user call makes a new liker; buyer ends as the last of the 100, who has
		// therefore already liked.
		for (int i = 0; i < 100; i++) {
			buyer = MallData.user("u" + i);
			goods.getRelation("like").add(buyer);
		}
		goods.put("sold", true);
		goods.save();
		Activity a = open(goods);
		// A count above 99 shows as "99+".
		assertEquals("99+", text(a, R.id.item_text_likes));
		a.findViewById(R.id.item_consult_likes).performClick();
		// The current user had already liked, so the tap unlikes: 100 - 1 = 99, which is shown as
		// it is.
		assertEquals("99", text(a, R.id.item_text_likes));
		a.findViewById(R.id.nextCommitStep).performClick();
		// For sold goods, buying is refused with a toast and the sold-out mark is shown.
		assertEquals("已经卖出，无法购买", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.msellOut).getVisibility());
		a.findViewById(R.id.item_consult_message).performClick();
		send(a, "  ");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		// A comment of only spaces is refused and nothing is saved.
		assertEquals(0, new AVQuery<AVObject>("JYComment").count());

		AVUser.logOut();
		a = open(goods);
		a.findViewById(R.id.mBtnChat).performClick();
		// As a guest, chat opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
