/*
 * For a one-to-one conversation, works out which member is not the logged-in user and reads that
 * member's nickname from the user cache.
 */
package com.obbevik.common;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.obbevik.item.CacheService;

/**
 * 单聊对话的对方信息
 */
public class ConversationHelper {

	/**
	 * 对方的用户id
	 */
	public static String otherIdOfConv(AVIMConversation conv) {
		String selfId = AVUser.getCurrentUser().getObjectId();
		for (String member : conv.getMembers()) {
			if (!member.equals(selfId)) {
				return member;
			}
		}
		// Reached only when every member is the current user, so a chat with oneself resolves to
		// oneself.
		return selfId;
	}

	/**
	 * 对话名称：对方的昵称
	 */
	public static String nameOfConv(AVIMConversation conv) {
		// The lookup only reads the cache, so the other member must have been cached beforehand.
		AVUser user = CacheService.lookupUser(otherIdOfConv(conv));
		return user.getString("nickName");
	}
}
