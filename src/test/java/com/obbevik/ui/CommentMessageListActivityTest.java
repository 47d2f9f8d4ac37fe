/*
 * Saves a comment from the seller on the buyer's goods, then opens the comment-message list from
 * the message center. It checks how the row is written, that the row is marked unread, and that a
 * tap opens the goods and marks the comment read.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentMessageListActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	@Test
	public void commentsOnMyGoodsAreListedAndATapOpensTheGoods() throws Exception {
		AVUser seller = MallData.user("卖家");
		AVUser me = MallData.user("买家");
		AVObject goods = new AVObject("JYGoods");
		goods.put("owner", me);
		goods.save();
		AVObject comment = new AVObject("JYComment");
		comment.put("to", me);
		comment.put("from", seller);
		comment.put("fromName", "卖家");
		comment.put("goods", goods);
		comment.put("content", "还在吗");
		comment.put("isRead", false);
		comment.save();

		// The list is reached in two steps: tv_msg opens the message center, and mCommentMessage
		// opens the list.
		Activity center = Route.open(Route.launch().get(), R.id.tv_msg);
		Activity screen = Route.open(center, R.id.mCommentMessage);
		ListView list = (ListView) screen.findViewById(R.id.rotate_header_grid_view);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("卖家", CommentActivityTest.text(row, R.id.recent_content_text));
		assertEquals("回复您", CommentActivityTest.text(row, R.id.recent_time_text_tip));
		// The row joins the addressee's name and the content: to 买家 with "还在吗" gives "回复@买家:还在吗".
		// The sender's fromName is shown in recent_content_text.
		assertEquals("回复@买家:还在吗", CommentActivityTest.text(row, R.id.systemRecentMsg));
		// The unread tip shows because the comment was saved with isRead false.
		assertEquals(View.VISIBLE, row.findViewById(R.id.unReadTip).getVisibility());

		// The tap opens Shop_DetailsActivity with the goods' objectId and sets the stored
		// comment's isRead to true.
		row.performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Shop_DetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(goods.getObjectId(), open.getStringExtra("objectId"));
		assertTrue(AVQuery.getQuery("JYComment").find().get(0).getBoolean("isRead"));
	}
}
