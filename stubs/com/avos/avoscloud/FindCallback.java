// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
	public abstract void done(List<T> list, AVException e);
}
