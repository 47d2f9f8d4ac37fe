/*
 * Tests the system message list and the unread badge on the index screen. message() saves an
 * ECMessage for a receiver with a store that may have a logo. The first case walks from the index
 * through the message center to the list, then restarts the index and expects the badge hidden.
 * The second case expects the list to show only type-0 messages whose store has a logo.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class SystemMessageListActivityTest {
	private AVUser user;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		// The receiver for every message in both cases.
		user = MallData.user("buyer");
	}

	/**
	 * Saves an unread message with type, application and subType all 0, with content built as the
	 * title plus a fixed suffix. The store is a new object, and it gets a logo only when logo is
	 * true.
	 */
	static AVObject message(AVUser receiver, String title, boolean logo) throws Exception {
		AVObject store = new AVObject("ECStore");
		if (logo) {
			store.put("logo", MallData.file("logo.png"));
		}
		AVObject m = new AVObject("ECMessage");
		m.put("type", 0);
		m.put("application", 0);
		m.put("subType", 0);
		m.put("isRead", false);
		m.put("receiver", receiver);
		m.put("store", store);
		m.put("title", title);
		m.put("content", title + "的内容");
		m.save();
		return m;
	}

	@Test
	public void systemMessagesAreListedAndTheBadgeGoesDown() throws Exception {
		message(user, "系统维护", true);
		ActivityController<IndexActivity> index = Route.launch();
		// One unread message shows as "1" on the index badge before the list is opened.
		assertEquals("1", ((TextView) index.get().findViewById(R.id.no_message_num)).getText().toString());

		Activity center = Route.open(index.get(), R.id.tv_msg);
		Activity list = Route.open(center, R.id.mSystemMessage);
		ListView listView = (ListView) list.findViewById(R.id.listComment2);
		assertEquals(1, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("系统维护", ((TextView) row.findViewById(R.id.mshop_notice_name)).getText().toString());
		assertEquals("系统维护的内容", ((TextView) row.findViewById(R.id.mshop_notice_title)).getText().toString());

		// After the list has been viewed, restarting the index screen hides the badge (GONE), not
		// just shows "0".
		index.pause().stop().restart();
		Route.idle();
		assertEquals(View.GONE, index.get().findViewById(R.id.no_message_num).getVisibility());
	}

	@Test
	public void messagesWithoutAStoreLogoOrOfAnotherKindAreLeftOut() throws Exception {
		message(user, "有图标", true);
		message(user, "无图标", false);
		// Saved with a logo and then changed to type 3, so the only reason it is left out is its
		// type.
		AVObject order = message(user, "订单消息", true);
		order.put("type", 3);
		order.save();
		Activity list = Robolectric.buildActivity(SystemMessageListActivity.class).setup().get();
		Route.idle();
		ListView listView = (ListView) list.findViewById(R.id.listComment2);
		// Of three messages, only the one that is both type 0 and has a store logo is listed.
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("有图标", ((TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.mshop_notice_name)).getText().toString());
	}
}
