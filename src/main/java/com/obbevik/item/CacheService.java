/*
 * Process-wide maps from object id to chat user and from conversation id to conversation. Register
 * calls fill them and lookups read them. cacheUsers fetches users not yet cached with one blocking
 * query.
 */
package com.obbevik.item;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 聊天用户和对话的内存缓存
 */
public class CacheService {
	/**
	 * Concurrent maps, so background writes and lookups from other threads may overlap.
	 */
	private static Map<String, AVUser> cachedUsers = new ConcurrentHashMap<String, AVUser>();
	private static Map<String, AVIMConversation> cachedConvs = new ConcurrentHashMap<String, AVIMConversation>();

	public static void registerUser(AVUser user) {
		cachedUsers.put(user.getObjectId(), user);
	}

	public static AVUser lookupUser(String userId) {
		// Returns null for ids never cached.
		return cachedUsers.get(userId);
	}

	public static void registerConv(AVIMConversation conv) {
		cachedConvs.put(conv.getConversationId(), conv);
	}

	/**
	 * 查询并缓存还没有缓存的用户，会阻塞，需在后台调用
	 */
	public static void cacheUsers(List<String> userIds) throws AVException {
		List<String> uncachedIds = new ArrayList<String>();
		for (String userId : userIds) {
			if (!cachedUsers.containsKey(userId)) {
				uncachedIds.add(userId);
			}
		}
		if (uncachedIds.size() > 0) {
			AVQuery<AVUser> query = AVUser.getQuery();
			query.whereContainedIn("objectId", uncachedIds);
			// Ids the query does not return stay uncached. If find throws, nothing from this call
			// is cached.
			for (AVUser user : query.find()) {
				registerUser(user);
			}
		}
	}
}
