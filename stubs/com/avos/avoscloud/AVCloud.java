// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AVCloud {
	private static int orders;

	/** Knows one function, "createOrderNum": a new unique order number. */
	@SuppressWarnings("unchecked")
	public static <T> void callFunctionInBackground(String name, Map<String, ?> params, final FunctionCallback<T> callback) {
		Object result = null;
		AVException e = null;
		if ("createOrderNum".equals(name)) {
			synchronized (AVCloud.class) {
				result = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++orders);
			}
		} else {
			e = new AVException(AVException.SCRIPT_ERROR, "Cloud function not found: " + name);
		}
		final T r = (T) result;
		final AVException error = e;
		Store.post(new Runnable() {
			public void run() {
				callback.done(r, error);
			}
		});
	}
}
