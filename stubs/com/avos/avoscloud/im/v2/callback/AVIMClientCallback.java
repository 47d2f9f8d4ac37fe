// Replacement for the cloud data service's chat client: conversations and messages kept in memory in the app's process.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;

public abstract class AVIMClientCallback {
	public abstract void done(AVIMClient client, AVException e);
}
