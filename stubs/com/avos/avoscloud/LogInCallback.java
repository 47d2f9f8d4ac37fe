// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
	public abstract void done(T user, AVException e);
}
