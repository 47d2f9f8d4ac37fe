/*
 * Immutable row for the conversation list. It bundles a conversation with its last message and
 * unread count as they were when the Room was built, so a newer message needs a new Room.
 */
package com.obbevik.item;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * 对话列表中的一项：对话、最后一条消息和未读数
 */
public class Room {
	private AVIMConversation conv;
	private AVIMMessage lastMsg;
	private int unreadCount;

	public Room(AVIMConversation conv, AVIMMessage lastMsg, int unreadCount) {
		this.conv = conv;
		this.lastMsg = lastMsg;
		this.unreadCount = unreadCount;
	}

	public AVIMConversation getConv() {
		return conv;
	}

	public AVIMMessage getLastMsg() {
		return lastMsg;
	}

	public int getUnreadCount() {
		return unreadCount;
	}
}
