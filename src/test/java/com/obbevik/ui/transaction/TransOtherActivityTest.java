/*
 * Drives TransOtherActivity, another user's profile opened by objectId, as seen by the signed-in
 * user. It covers following and unfollowing, with the button, the fan count and the stored
 * relations kept in step. It also covers the areas that open the fans and follows lists, a goods
 * thumbnail that opens ImageViewActivity, and the sold and posts tabs. When logged out, the follow
 * button opens LoginActivity and stores nothing. start and text are shared helpers for launching
 * the page and reading a TextView.
 */
package com.obbevik.ui.transaction;

import static com.obbevik.ui.transaction.TransMeActivityTest.confirm;
import static com.obbevik.ui.transaction.TransMeActivityTest.goods;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.transaction.TransMeActivityTest.post;
import static com.obbevik.ui.MallData.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.linearlistview.LinearListView;
import com.obbevik.R;
import com.obbevik.ui.ImageViewActivity;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.obbevik.ui.publishposts.PostsPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TransOtherActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Launches the profile for user and waits for its loads before returning.
	 */
	static TransOtherActivity start(AVUser user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransOtherActivity.class);
		intent.putExtra("objectId", user.getObjectId());
		TransOtherActivity page = Robolectric.buildActivity(TransOtherActivity.class, intent).setup().get();
		idle();
		return page;
	}

	static String text(TransOtherActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void followAndBrowseOtherUser() throws Exception {
		AVUser seller = user("卖家");
		goods(seller, "旧书", false);
		goods(seller, "旧鞋", true);
		post(seller, "卖家的帖子");
		// me is made last, so me is the viewer and seller is someone else.
		AVUser me = user("me");

		TransOtherActivity page = start(seller);
		assertEquals("卖家", text(page, R.id.nickname));
		assertEquals("关注", text(page, R.id.showAttention));
		LinearListView selling = (LinearListView) page.findViewById(R.id.listViewGoods);
		// Only the unsold 旧书 is in the selling list; 旧鞋 appears under 已售.
		assertEquals(1, selling.getChildCount());
		assertEquals("旧书", ((TextView) selling.getChildAt(0).findViewById(R.id.otherCommentName)).getText().toString());

		// follow
		page.findViewById(R.id.showAttention).performClick();
		idle();
		assertEquals("已关注", text(page, R.id.showAttention));
		// followNum is the seller's fan count, and it becomes 1 once me follows.
		assertEquals("1", text(page, R.id.followNum));
		assertEquals(seller.getObjectId(), AVUser.followeeQuery(me.getObjectId(), AVUser.class).find().get(0).getObjectId());

		// the fans area holds the count and opens the seller's fans; the follow area opens whom the seller follows
		assertEquals(page.findViewById(R.id.fansLinLout), page.findViewById(R.id.followNum).getParent());
		assertEquals(page.findViewById(R.id.concernLinLout), page.findViewById(R.id.focusNum).getParent());
		Activity fans = Route.open(page, R.id.fansLinLout);
		// The seller's one fan is me.
		assertEquals(1, ((LinearListView) fans.findViewById(R.id.listViewConcern)).getChildCount());
		page.findViewById(R.id.concernLinLout).performClick();
		Intent follows = shadowOf(page).getNextStartedActivity();
		// SilkConcern 2 asks ConcernSilkOtherActivity for the seller's follows, and otherObjId
		// names the seller.
		assertEquals(2, follows.getIntExtra("SilkConcern", 0));
		assertEquals(seller.getObjectId(), follows.getStringExtra("otherObjId"));

		// a thumbnail opens the big picture, which closes on a tap
		ViewGroup row = (ViewGroup) ((ViewGroup) selling.getChildAt(0).findViewById(R.id.goodsListOther)).getChildAt(0);
		row.getChildAt(0).performClick();
		Intent big = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), big.getComponent().getClassName());
		// The goods images are local files here, so the URL uses the file scheme.
		assertTrue(big.getStringExtra("imageUrl").startsWith("file://"));
		ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, big).setup().get();
		view.findViewById(R.id.mImageShow).performClick();
		// A tap on the large image finishes ImageViewActivity.
		assertTrue(view.isFinishing());

		// 已售 shows on the first tap
		page.findViewById(R.id.two).performClick();
		idle();
		LinearListView sold = (LinearListView) page.findViewById(R.id.listViewSold);
		assertEquals(1, sold.getChildCount());
		assertEquals("旧鞋", ((TextView) sold.getChildAt(0).findViewById(R.id.itemSoldName)).getText().toString());

		// 已发帖: a post opens its page
		page.findViewById(R.id.three).performClick();
		idle();
		LinearListView posts = (LinearListView) page.findViewById(R.id.listViewAposted);
		// This is the seller's single main post.
		assertEquals(1, posts.getChildCount());
		posts.getChildAt(0).findViewById(R.id.aCommentContent).performClick();
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(PostsPlayActivity.class.getName(), read.getComponent().getClassName());
	}

	@Test
	public void unfollowAndLoggedOut() throws Exception {
		AVUser seller = user("卖家");
		AVUser me = user("me");
		me.followInBackground(seller.getObjectId(), null);
		TransOtherActivity page = start(seller);
		// The button starts as 已关注 because me follows seller before the page opens.
		assertEquals("已关注", text(page, R.id.showAttention));
		page.findViewById(R.id.showAttention).performClick();
		// Unfollowing needs the confirm dialog. After it, the button, the count and the stored
		// follow all return to their unfollowed state.
		confirm();
		assertEquals("关注", text(page, R.id.showAttention));
		assertEquals("0", text(page, R.id.followNum));
		assertEquals(0, AVUser.followeeQuery(me.getObjectId(), AVUser.class).find().size());

		AVUser.logOut();
		// A new page is started so that it loads with no signed-in user.
		page = start(seller);
		page.findViewById(R.id.showAttention).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// The logged-out tap added no follower.
		assertEquals(0, AVUser.followerQuery(seller.getObjectId(), AVUser.class).find().size());
	}
}
