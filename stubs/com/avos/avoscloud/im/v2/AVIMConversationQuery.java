// Replacement for the cloud data service's chat client: conversations and messages kept in memory in the app's process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.Store;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

/** Conversations, the most recently active first. */
public class AVIMConversationQuery {
	private final AVIMClient client;
	private final AVQuery<AVObject> query = new AVQuery<AVObject>("_Conversation");

	AVIMConversationQuery(AVIMClient client) {
		this.client = client;
		query.orderByDescending("updatedAt");
	}

	/** Only conversations that have all these members. */
	public AVIMConversationQuery containsMembers(List<String> members) {
		query.whereContainsAll("m", members);
		return this;
	}

	public List<AVIMConversation> find() throws AVException {
		List<AVIMConversation> list = new ArrayList<AVIMConversation>();
		for (AVObject row : query.find()) {
			list.add(new AVIMConversation(client, row));
		}
		return list;
	}

	public void findInBackground(final AVIMConversationQueryCallback callback) {
		Store.inBackground(new Store.Call<List<AVIMConversation>>() {
			public List<AVIMConversation> run() throws AVException {
				return find();
			}

			public void done(List<AVIMConversation> result, AVException e) {
				callback.done(result, e);
			}
		});
	}
}
