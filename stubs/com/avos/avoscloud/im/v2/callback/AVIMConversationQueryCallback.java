// Replacement for the cloud data service's chat client: conversations and messages kept in memory in the app's process.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.List;

public abstract class AVIMConversationQueryCallback {
	public abstract void done(List<AVIMConversation> conversations, AVException e);
}
