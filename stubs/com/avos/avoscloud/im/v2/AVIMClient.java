// Replacement for the cloud data service's chat client: conversations and messages kept in memory in the app's process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.Store;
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

	public String getClientId() {
		return clientId;
	}

	/** A new conversation of the given members and this client. */
	public void createConversation(List<String> members, Map<String, Object> attributes, final AVIMConversationCreatedCallback callback) {
		List<String> m = new ArrayList<String>(members);
		if (!m.contains(clientId)) {
			m.add(clientId);
		}
		final AVObject row = new AVObject("_Conversation");
		row.put("m", m);
		Store.inBackground(new Store.Call<AVIMConversation>() {
			public AVIMConversation run() throws AVException {
				row.save();
				return new AVIMConversation(AVIMClient.this, row);
			}

			public void done(AVIMConversation result, AVException e) {
				callback.done(result, e);
			}
		});
	}

	/** The stored conversation with this id, or null. */
	public AVIMConversation getConversation(String conversationId) {
		try {
			// This stub looks the row up at once and gives null when there is none. The real
			// client's getConversation returns a conversation object without looking it up.
			return new AVIMConversation(this, AVObject.createWithoutData("_Conversation", conversationId).fetch());
		} catch (AVException e) {
			return null;
		}
	}

	public AVIMConversationQuery getQuery() {
		return new AVIMConversationQuery(this);
	}
}
