/*
 * Opens the "my comments" screen from the me tab. It checks a comment with its nested reply, then
 * the store-notice tab, which marks the notice read. The comment helper saves an ECComment and an
 * ECReply that points back to it through mainComment. The text helper reads a TextView inside a
 * row and is shared with other tests.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** A comment on an item with one reply from another user. */
	public static AVObject comment(AVUser from, AVUser replier, String itemId) throws Exception {
		AVObject comment = new AVObject("ECComment");
		comment.put("commentUser", from);
		comment.put("itemId", itemId);
		comment.put("content", "很好看");
		comment.save();
		AVObject reply = new AVObject("ECReply");
		reply.put("mainComment", comment);
		reply.put("from", replier);
		reply.put("content", "谢谢");
		reply.save();
		return comment;
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myCommentsWithRepliesAndStoreNotices() throws Exception {
		AVUser seller = MallData.user("卖家");
		AVUser me = MallData.user("买家");
		comment(me, seller, "item1");
		// The notice is given type 3 and application 1, then saved again, so it is the kind the
		// second tab of this screen lists.
		AVObject notice = SystemMessageListActivityTest.message(me, "发货通知", true);
		notice.put("type", 3);
		notice.put("application", 1);
		notice.save();

		Activity index = Route.launch().get();
		index.findViewById(R.id.index_me).performClick();
		Route.idle();
		Activity screen = Route.open(index, R.id.meComment);
		ListView comments = (ListView) screen.findViewById(R.id.listComment);
		assertEquals(1, comments.getAdapter().getCount());
		ViewGroup row = (ViewGroup) comments.getAdapter().getView(0, null, comments);
		assertEquals("很好看", text(row, R.id.commentContent));
		assertEquals("买家", text(row, R.id.commentName));
		// The reply list is read as the row's second child, so this check depends on the row
		// layout's child order.
		ListView replies = (ListView) row.getChildAt(1);
		assertEquals("谢谢", text(replies.getAdapter().getView(0, null, replies), R.id.replyContent));

		screen.findViewById(R.id.xx_tab_2).performClick();
		Route.idle();
		ListView notices = (ListView) screen.findViewById(R.id.listComment2);
		assertEquals(View.VISIBLE, notices.getVisibility());
		assertEquals("发货通知", text(notices.getAdapter().getView(0, null, notices), R.id.mshop_notice_name));
		// Showing the notices tab marks the stored ECMessage as read.
		assertTrue(AVQuery.getQuery("ECMessage").find().get(0).getBoolean("isRead"));
	}

	@Test
	public void withNoUserLoggedInTheMeTabAsksForLogin() throws Exception {
		Activity index = Route.launch().get();
		index.findViewById(R.id.index_me).performClick();
		Route.idle();
		// Without a user, the comment entry starts LoginActivity instead of the comment screen.
		index.findViewById(R.id.meComment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}
}
