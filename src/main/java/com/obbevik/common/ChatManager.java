/*
 * Finds or opens the one-to-one chat between the logged-in user and another user through the cloud
 * messaging client, and hands conversations to the shared cache. One lazily created instance is
 * shared through getInstance.
 */
package com.obbevik.common;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.obbevik.item.CacheService;

import java.util.Arrays;
import java.util.List;

/**
 * 聊天管理：当前用户与他人的单聊对话
 */
public class ChatManager {
	private static ChatManager chatManager;

	public static synchronized ChatManager getInstance() {
		if (chatManager == null) {
			chatManager = new ChatManager();
		}
		return chatManager;
	}

	/**
	 * 查找当前用户与该用户的对话，没有则新建
	 */
	public void fetchConversationWithUserId(final String otherUserId,
			final AVIMConversationCreatedCallback callback) {
		// The messaging client is keyed by the current user's object id, so a user must be logged
		// in before this is called.
		final AVIMClient client = AVIMClient.getInstance(AVUser.getCurrentUser().getObjectId());
		List<String> members = Arrays.asList(client.getClientId(), otherUserId);
		client.getQuery().containsMembers(members).findInBackground(new AVIMConversationQueryCallback() {
			@Override
			public void done(List<AVIMConversation> conversations, AVException e) {
				if (e != null) {
					callback.done(null, e);
				} else if (conversations.size() > 0) {
					callback.done(conversations.get(0), null);
				} else {
					client.createConversation(Arrays.asList(otherUserId), null, callback);
				}
			}
		});
	}

	public void registerConversation(AVIMConversation conv) {
		CacheService.registerConv(conv);
	}
}
