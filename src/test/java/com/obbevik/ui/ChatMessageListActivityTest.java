/*
 * Follows a chat from the message list into a chat room. The conversation helper sets up a
 * conversation with the seller that already holds one message from the seller. The test then
 * checks the list row, opens the room from that row's intent, and sends a reply. The reply must be
 * stored with the buyer's id as its sender.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.common.ChatManager;
import com.obbevik.ui.chat.ChatRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageListActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** The buyer's conversation with the seller, as the goods detail's chat button opens it, with one message from the seller. */
	public static AVIMConversation conversation(AVUser seller) {
		// A one-slot array holds the result, because the anonymous callback can only write to an
		// effectively final local.
		final AVIMConversation[] conv = new AVIMConversation[1];
		ChatManager.getInstance().fetchConversationWithUserId(seller.getObjectId(), new AVIMConversationCreatedCallback() {
			@Override
			public void done(AVIMConversation c, AVException e) {
				conv[0] = c;
			}
		});
		// conv[0] is read only after idle(), so the callback must have run by then; otherwise the
		// getConversationId() call below has nothing to read.
		Route.idle();
		AVIMTextMessage hello = new AVIMTextMessage();
		hello.setText("在的");
		// The message is sent through the seller's own client, so in the buyer's list it counts as
		// an unread message from the seller.
		AVIMClient.getInstance(seller.getObjectId()).getConversation(conv[0].getConversationId()).sendMessage(hello, null);
		return conv[0];
	}

	@Test
	public void listOpensConversationWhereMessagesAreSent() throws Exception {
		AVUser seller = MallData.user("卖家");
		// The buyer is created after the seller. The final check expects the buyer's id as the
		// sender of the reply.
		AVUser buyer = MallData.user("买家");
		AVIMConversation conv = conversation(seller);

		Activity list = Robolectric.buildActivity(ChatMessageListActivity.class).setup().get();
		Route.idle();
		ListView rooms = (ListView) list.findViewById(R.id.msgListView);
		assertEquals(1, rooms.getAdapter().getCount());
		View room = rooms.getAdapter().getView(0, null, rooms);
		assertEquals("卖家", ((TextView) room.findViewById(R.id.recent_time_text)).getText().toString());
		assertEquals("在的", ((TextView) room.findViewById(R.id.systemRecentMsg)).getText().toString());
		// One message from the seller gives an unread count of "1"; the row shows the seller's
		// name and that message.
		assertEquals("1", ((TextView) room.findViewById(R.id.recent_unread)).getText().toString());
		rooms.performItemClick(room, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(conv.getConversationId(), open.getStringExtra("convid"));

		// The chat room is built from the intent the list row started, so the conversation id
		// passes through its convid extra.
		Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, open).setup().get();
		Route.idle();
		ListView messages = (ListView) chat.findViewById(R.id.chatRoomList);
		assertEquals(1, messages.getAdapter().getCount());
		((EditText) chat.findViewById(R.id.chatRoomInput)).setText("还在吗");
		chat.findViewById(R.id.chatRoomSend).performClick();
		Route.idle();
		// After sending, the room lists 2 messages and the input box is empty. The stored
		// _ConversationMessage with the reply's text names the buyer in from.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("", ((EditText) chat.findViewById(R.id.chatRoomInput)).getText().toString());
		AVObject sent = new AVQuery<AVObject>("_ConversationMessage").whereEqualTo("text", "还在吗").find().get(0);
		assertEquals(buyer.getObjectId(), sent.getString("from"));
	}
}
