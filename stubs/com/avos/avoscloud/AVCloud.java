// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AVCloud {
	private static int orders;

	/** Knows one function, "createOrderNum": a new unique order number. */
	@SuppressWarnings("unchecked")
	public static <T> void callFunctionInBackground(final String name, Map<String, ?> params, final FunctionCallback<T> callback) {
		// The params map is ignored here, unlike the service, which hands it to the cloud
		// function.
		Store.inBackground(new Store.Call<T>() {
			public T run() throws AVException {
				if (!"createOrderNum".equals(name)) {
					throw new AVException(AVException.SCRIPT_ERROR, "Cloud function not found: " + name);
				}
				synchronized (AVCloud.class) {
					return (T) (new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++orders));
				}
			}

			public void done(T result, AVException e) {
				callback.done(result, e);
			}
		});
	}
}
