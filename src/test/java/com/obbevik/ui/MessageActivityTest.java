/*
 * Checks the message centre's unread count and its four entries. Messages are saved for two users,
 * and the static count is read through its callback. The centre is then opened from the main
 * screen, and each entry's click is matched to the list activity it starts.
 */
package com.obbevik.ui;

import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.IndexActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	private static void message(AVUser receiver, boolean read) throws Exception {
		AVObject m = new AVObject("ECMessage");
		m.put("receiver", receiver);
		m.put("isRead", read);
		m.save();
	}

	/** The message centre counts only the user's own unread messages and opens the four lists. */
	@Test
	public void messageCentre() throws Exception {
		AVUser other = MallData.user("bob");
		message(other, false);
		AVUser me = MallData.user("ann");
		message(me, false);
		message(me, true);
		// Starts at -1 so that a callback which never ran is told apart from a count of 0. Ann's
		// read message and bob's unread one must both be left out, giving 1.
		final int[] count = { -1 };
		MessageActivity.getMessageCount(new MessageActivity.OnCountCallBack() {
			@Override
			public void getCount(int c) {
				count[0] = c;
			}
		});
		// The count arrives through the callback, so pending work is run before the value is read.
		idle();
		assertEquals(1, count[0]);

		IndexActivity index = Route.launch().get();
		index.findViewById(R.id.tv_msg).performClick();
		Activity centre = Robolectric.buildActivity(MessageActivity.class, shadowOf(index).getNextStartedActivity())
				.setup().get();
		// The two arrays pair up by index: each entry id with the activity it must start.
		int[] ids = { R.id.mChatMessage, R.id.mSystemMessage, R.id.mOrderMessage, R.id.mCommentMessage };
		Class<?>[] lists = { ChatMessageListActivity.class, SystemMessageListActivity.class,
				OrderMessageListActivity.class, CommentMessageListActivity.class };
		for (int i = 0; i < ids.length; i++) {
			centre.findViewById(ids[i]).performClick();
			assertEquals(lists[i].getName(), next(centre));
		}
	}
}
