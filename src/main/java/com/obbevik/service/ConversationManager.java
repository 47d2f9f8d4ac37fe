/*
 * Lazily created singleton that fetches every instant-messaging conversation the logged-in user
 * belongs to. It registers each conversation in CacheService, collects the other participant's id
 * from each one into a single user-cache call, and wraps each conversation as a Room carrying its
 * last message and unread count.
 */
package com.obbevik.service;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.obbevik.common.ConversationHelper;
import com.obbevik.item.CacheService;
import com.obbevik.item.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 当前用户的对话列表
 */
public class ConversationManager {
	private static ConversationManager conversationManager;

	public static synchronized ConversationManager getInstance() {
		if (conversationManager == null) {
			conversationManager = new ConversationManager();
		}
		return conversationManager;
	}

	/**
	 * 查询当前用户的所有对话，缓存对话和对方用户，会阻塞，需在后台调用
	 */
	public List<Room> findAndCacheRooms() throws AVException {
		// The client is keyed by the current user's objectId, so a user must be logged in before
		// this runs.
		AVIMClient client = AVIMClient.getInstance(AVUser.getCurrentUser().getObjectId());
		List<AVIMConversation> convs = client.getQuery()
				.containsMembers(Arrays.asList(client.getClientId())).find();
		List<String> userIds = new ArrayList<String>();
		List<Room> rooms = new ArrayList<Room>();
		for (AVIMConversation conv : convs) {
			CacheService.registerConv(conv);
			userIds.add(ConversationHelper.otherIdOfConv(conv));
			rooms.add(new Room(conv, conv.getLastMessage(), conv.getUnreadMessagesCount()));
		}
		// One batched cacheUsers call runs after the loop rather than one call per conversation.
		CacheService.cacheUsers(userIds);
		return rooms;
	}
}
