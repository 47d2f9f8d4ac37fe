/*
 * Checks replying to an item comment from the item's full comment list: the reply screen is
 * reached through the row's reply button, the text is typed and sent from the title bar, and the
 * saved ECReply is read back. setUp builds a buyer and one comment on "item1", which reply() then
 * finds as row 0 of the list.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {
	private AVUser buyer;
	private AVObject comment;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		// Runs AsyncTask work on the calling thread, so each task has finished, in order, by the
		// time Route.idle delivers its results.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		buyer = MallData.user("买家");
		comment = CommentActivityTest.comment(buyer, MallData.user("卖家"), "item1");
	}

	/** Taps reply on the comment in the item's comment list and types the text. */
	private Activity reply(String text) throws Exception {
		MessageAllActivity all = MessageAllActivityTest.start("item1");
		ListView list = (ListView) all.findViewById(R.id.listCommentall);
		// Builds row 0 straight from the adapter with no convert view, so the row need not be laid
		// out to be clicked.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.commentReply).performClick();
		// The reply screen was started for a result, so its intent is read with
		// getNextStartedActivityForResult and then started by hand.
		Activity reply = Route.start(shadowOf(all).getNextStartedActivityForResult().intent);
		((EditText) reply.findViewById(R.id.commentContentEdit)).setText(text);
		ViewGroup title = (ViewGroup) reply.findViewById(R.id.title_bar);
		// The send control is the last child of the title bar, wherever that child sits.
		title.getChildAt(title.getChildCount() - 1).performClick();
		Route.idle();
		return reply;
	}

	@Test
	public void aReplyIsSavedToTheComment() throws Exception {
		Activity reply = reply("已发货");
		// Filtered by content, because the empty-reply test still finds one ECReply row in the
		// whole class.
		List<AVObject> saved = AVQuery.getQuery("ECReply").whereEqualTo("content", "已发货").find();
		assertEquals(1, saved.size());
		assertEquals(comment.getObjectId(), saved.get(0).getAVObject("mainComment").getObjectId());
		assertEquals(buyer.getObjectId(), saved.get(0).getAVObject("to").getObjectId());
		// The reply screen is expected to return result code 400 and to finish.
		assertEquals(400, shadowOf(reply).getResultCode());
		assertTrue(reply.isFinishing());
	}

	@Test
	public void anEmptyReplyIsNotSent() throws Exception {
		Activity reply = reply("");
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// After the refused send, the test expects exactly one ECReply row and the screen still
		// open.
		assertEquals(1, AVQuery.getQuery("ECReply").find().size());
		assertEquals(false, reply.isFinishing());
	}
}
