// Replacement for the cloud data service's chat client: conversations and messages kept in memory in the app's process.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A chat user; conversations are rows of "_Conversation" in the in-memory store. */
public class AVIMClient {
	private static final Map<String, AVIMClient> CLIENTS = new HashMap<String, AVIMClient>();

	private final String clientId;

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient c = CLIENTS.get(clientId);
		if (c == null) {
			c = new AVIMClient(clientId);
			CLIENTS.put(clientId, c);
		}
		return c;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public String getClientId() {
		return clientId;
	}

	public void open(final AVIMClientCallback callback) {
		post(new Runnable() {
			public void run() {
				callback.done(AVIMClient.this, null);
			}
		});
	}

	/** A new conversation of the given members and this client. */
	public void createConversation(List<String> members, Map<String, Object> attributes, final AVIMConversationCreatedCallback callback) {
		List<String> m = new ArrayList<String>(members);
		if (!m.contains(clientId)) {
			m.add(clientId);
		}
		AVObject row = new AVObject("_Conversation");
		row.put("m", m);
		row.put("attr", attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes));
		AVException e = null;
		try {
			row.save();
		} catch (AVException x) {
			e = x;
		}
		final AVIMConversation conversation = e == null ? new AVIMConversation(this, row) : null;
		final AVException error = e;
		post(new Runnable() {
			public void run() {
				callback.done(conversation, error);
			}
		});
	}

	/** The stored conversation with this id, or null. */
	public AVIMConversation getConversation(String conversationId) {
		try {
			return new AVIMConversation(this, AVObject.createWithoutData("_Conversation", conversationId).fetch());
		} catch (AVException e) {
			return null;
		}
	}

	public AVIMConversationQuery getQuery() {
		return new AVIMConversationQuery(this);
	}
}
