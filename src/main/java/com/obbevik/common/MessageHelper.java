/*
 * Gives a one-line summary of a chat message: a text message yields its text, and any other
 * message yields its raw content string.
 */
package com.obbevik.common;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

/**
 * 消息的摘要文字
 */
public class MessageHelper {

	public static String outlineOfMsg(AVIMMessage msg) {
		if (msg instanceof AVIMTextMessage) {
			return ((AVIMTextMessage) msg).getText();
		}
		return msg.getContent();
	}
}
