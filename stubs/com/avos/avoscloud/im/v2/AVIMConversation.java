// Replacement for the cloud data service's chat client: conversations and messages kept in memory in the app's process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.Store;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A conversation; its messages are rows of "_ConversationMessage" in the in-memory store. */
public class AVIMConversation {
	private final AVIMClient client;
	private final AVObject row;

	AVIMConversation(AVIMClient client, AVObject row) {
		this.client = client;
		this.row = row;
	}

	public String getConversationId() {
		return row.getObjectId();
	}

	@SuppressWarnings("unchecked")
	public List<String> getMembers() {
		return row.getList("m");
	}

	/** Stores the message as sent by this conversation's client now. */
	public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
		message.from = client.getClientId();
		message.timestamp = System.currentTimeMillis();
		final AVObject m = new AVObject("_ConversationMessage");
		m.put("conv", getConversationId());
		m.put("from", message.from);
		m.put("content", message.content);
		m.put("timestamp", message.timestamp);
		if (message instanceof AVIMTextMessage) {
			m.put("text", ((AVIMTextMessage) message).getText());
		}
		// run only saves the message row and the conversation's lm field. Nothing here delivers
		// the message to the other members, as the real chat client does.
		Store.inBackground(new Store.Call<Void>() {
			public Void run() throws AVException {
				m.save();
				row.put("lm", new Date(message.timestamp));
				row.save();
				return null;
			}

			public void done(Void result, AVException e) {
				if (callback != null) {
					callback.done(e);
				}
			}
		});
	}

	/** The newest message, or null. */
	public AVIMMessage getLastMessage() throws AVException {
		List<AVIMMessage> list = messages(1);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Messages from the other members since this client last read the conversation. */
	public int getUnreadMessagesCount() throws AVException {
		int count = 0;
		for (AVIMMessage message : messages(Integer.MAX_VALUE)) {
			if (!client.getClientId().equals(message.from) && message.timestamp > row.getLong("read_" + client.getClientId())) {
				count++;
			}
		}
		return count;
	}

	/** Marks every message read for this client. */
	public void read() {
		row.put("read_" + client.getClientId(), System.currentTimeMillis());
		try {
			row.save();
		} catch (AVException e) {
		}
	}

	private List<AVIMMessage> messages(int limit) throws AVException {
		AVQuery<AVObject> q = new AVQuery<AVObject>("_ConversationMessage");
		q.whereEqualTo("conv", getConversationId());
		List<AVIMMessage> list = new ArrayList<AVIMMessage>();
		List<AVObject> rows = q.find();
		for (AVObject m : rows.subList(Math.max(0, rows.size() - limit), rows.size())) {
			AVIMMessage message;
			if (m.getString("text") != null) {
				message = new AVIMTextMessage();
				((AVIMTextMessage) message).setText(m.getString("text"));
			} else {
				message = new AVIMMessage();
			}
			message.content = m.getString("content");
			message.from = m.getString("from");
			message.timestamp = m.getLong("timestamp");
			list.add(message);
		}
		return list;
	}

	/** The last limit messages, oldest first. */
	public void queryMessages(final int limit, final AVIMMessagesQueryCallback callback) {
		Store.inBackground(new Store.Call<List<AVIMMessage>>() {
			public List<AVIMMessage> run() throws AVException {
				return messages(limit);
			}

			public void done(List<AVIMMessage> result, AVException e) {
				callback.done(result, e);
			}
		});
	}
}
