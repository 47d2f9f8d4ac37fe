// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AVOSCloud {
	/** Each SMS asked for: { phone, template name, values }. */
	public static final List<Object[]> sentSms = new ArrayList<Object[]>();

	public static void requestSMSCodeInBackgroud(String phone, String templateName, Map<String, Object> env, final RequestMobileCodeCallback callback) {
		// Sends no SMS, unlike the service: it records the request and reports success.
		sentSms.add(new Object[] { phone, templateName, env });
		Store.post(new Runnable() {
			public void run() {
				callback.done(null);
			}
		});
	}

	/** Clears every stored object, user, file, push and SMS (tests start from an empty store). */
	public static void reset() {
		Store.reset();
	}
}
