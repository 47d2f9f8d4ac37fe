/*
 * Checks that the all-comments screen shows only the comments of the item named in its itemId
 * extra, with each comment's replies nested in its row. Rows are written through
 * CommentActivityTest.comment and read back through its text helper.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MessageAllActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// AsyncTask work runs on the calling thread, so the list is filled by the time start
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** Starts the comments of one item, as the host starts it, and lets it load. */
	static MessageAllActivity start(String itemId) {
		MessageAllActivity a = Robolectric.buildActivity(MessageAllActivity.class,
				new Intent().putExtra("itemId", itemId)).setup().get();
		Route.idle();
		return a;
	}

	@Test
	public void allCommentsOfAnItemWithTheirReplies() throws Exception {
		// Two comments on different items; only the first must be listed for item1.
		CommentActivityTest.comment(MallData.user("买家"), MallData.user("卖家"), "item1");
		CommentActivityTest.comment(MallData.user("路人"), MallData.user("店主"), "item2");
		ListView list = (ListView) start("item1").findViewById(R.id.listCommentall);
		assertEquals(1, list.getAdapter().getCount());
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("买家", CommentActivityTest.text(row, R.id.commentName));
		assertEquals("很好看", CommentActivityTest.text(row, R.id.commentContent));
		// The replies list is the row's second child, and the test relies on that position in the
		// layout.
		ListView replies = (ListView) row.getChildAt(1);
		assertEquals("卖家@回复", CommentActivityTest.text(replies.getAdapter().getView(0, null, replies), R.id.replyName));
	}
}
