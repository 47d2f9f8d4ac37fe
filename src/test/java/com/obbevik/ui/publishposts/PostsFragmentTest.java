/*
 * Checks the community feed, which shows posts 20 per page with the newest first. A footer loads
 * the next page when the list is scrolled to the bottom, and pull-to-refresh reloads only the
 * first page. The feed's settings popup flips the order to oldest first. Rows open the post or its
 * author, and a sign-in button opens the sign-in screen. The helpers here seed posts and open the
 * tab, and the other post tests reuse them.
 */
package com.obbevik.ui.publishposts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.MallData;
import com.obbevik.ui.MySignin.MySignActivity;
import com.obbevik.ui.Route;
import com.obbevik.ui.transaction.TransOtherActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PostsFragmentTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Saves a main post that is listed in "all", with an empty photo list. Its content is the
	 * title plus a fixed suffix, so search tests can tell title matches from content matches.
	 */
	public static SQPostsModel post(AVUser user, String title) throws Exception {
		SQPostsModel p = new SQPostsModel();
		p.put("user", user);
		p.put("title", title);
		p.put("content", title + "的内容");
		p.put("isMain", true);
		p.put("isAll", true);
		p.put("photos", new ArrayList<Object>());
		p.save();
		return p;
	}

	/** The community tab of the app as started from the launcher. */
	public static Activity community() {
		Activity index = Route.launch().get();
		index.findViewById(R.id.index_consult).performClick();
		Route.idle();
		// Intents started while the tab opened are dropped, so later checks see only intents from
		// later taps.
		shadowOf(index).clearNextStartedActivities();
		return index;
	}

	static int rows(ListView feed) {
		// The load-more footer is counted by getCount(), so it is taken off here.
		return feed.getCount() - feed.getFooterViewsCount();
	}

	static void loadMore(ListView feed) {
		// This scrolls to the last row, the footer, and idle() lets the list lay it out before the
		// scroll event.
		feed.setSelection(feed.getCount() - 1);
		Route.idle();
		((AbsListView.OnScrollListener) feed).onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Route.idle();
	}

	/** The feed lists 20 posts, loads more at the bottom, refreshes, opens a post, its author and the sign-in; oldest first loads more in order; an empty refresh empties it. */
	@Test
	public void feedLoadsMoreRefreshesAndOpens() throws Exception {
		AVUser author = MallData.user("作者");
		// 21 posts are one more than a page, so the second page holds exactly one.
		for (int i = 0; i < 21; i++) {
			post(author, "帖子" + i);
		}
		MallData.user("读者");
		Activity index = community();
		ListView feed = (ListView) index.findViewById(R.id.rotate_header_grid_viewPosts);
		assertEquals(20, rows(feed));
		// Newest first: "帖子20" was saved last.
		assertEquals("帖子20", ((SQPostsModel) feed.getItemAtPosition(0)).getTitle());

		loadMore(feed);
		assertEquals(21, rows(feed));

		post(author, "新帖");
		((PtrFrameLayout) feed.getParent()).autoRefresh();
		Route.idle();
		// The refresh reloads only the first page, so 22 posts still show as 20 rows, with the
		// newest post on top.
		assertEquals(20, rows(feed));
		assertEquals("新帖", ((SQPostsModel) feed.getItemAtPosition(0)).getTitle());

		// The first row must be laid out before getChildAt(0) returns its view.
		feed.setSelection(0);
		Route.idle();
		View row = feed.getChildAt(0);
		row.findViewById(R.id.commentTitle).performClick();
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(PostsPlayActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(((SQPostsModel) feed.getItemAtPosition(0)).getObjectId(), open.getStringExtra("objectId"));
		row.findViewById(R.id.mRelativiLay).performClick();
		open = shadowOf(index).getNextStartedActivity();
		assertEquals(TransOtherActivity.class.getName(), open.getComponent().getClassName());
		// The author row opens the author's profile with the author's id, not the reader's.
		assertEquals(author.getObjectId(), open.getStringExtra("objectId"));

		View sign = index.findViewById(R.id.imageSigninDay);
		// The sign-in button is visible because a reader is signed in.
		assertEquals(View.VISIBLE, sign.getVisibility());
		sign.performClick();
		assertEquals(MySignActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

		index.findViewById(R.id.postsSetting).performClick();
		// win_Reverse flips the order. The 22 posts are now oldest first: "帖子0" to "帖子19" fill the
		// first page, and the load more puts "帖子20" at position 20.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.win_Reverse).performClick();
		Route.idle();
		assertEquals("帖子0", ((SQPostsModel) feed.getItemAtPosition(0)).getTitle());
		loadMore(feed);
		assertEquals("帖子20", ((SQPostsModel) feed.getItemAtPosition(20)).getTitle());

		// once every post is gone, a refresh empties the feed
		for (SQPostsModel gone : new AVQuery<SQPostsModel>("SQPosts").find()) {
			gone.delete();
		}
		((PtrFrameLayout) feed.getParent()).autoRefresh();
		Route.idle();
		// An empty result leaves no rows, and the footer is not counted.
		assertEquals(0, rows(feed));
	}
}
