// Replacement for the cloud data service's chat client: conversations and messages kept in memory in the app's process.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
	String content;
	String from;
	long timestamp;

	public String getContent() {
		return content;
	}

	public String getFrom() {
		return from;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
