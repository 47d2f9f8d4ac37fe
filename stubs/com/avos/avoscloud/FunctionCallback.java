// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
	public abstract void done(T object, AVException e);
}
