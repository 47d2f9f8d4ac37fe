// Plain stand-in for the cloud data service's push: each push is recorded in sent and goes nowhere.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Sends nothing: each push is recorded in sent. */
public class AVPush {
	public static final List<JSONObject> sent = new ArrayList<JSONObject>();

	private final JSONObject push = new JSONObject();

	private void set(String key, Object value) {
		try {
			push.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void setMessage(String message) {
		set("message", message);
	}

	public void setData(JSONObject data) {
		set("data", data);
	}

	public void setCloudQuery(String cql) {
		set("cql", cql);
	}

	public void setQuery(AVQuery<? extends AVInstallation> query) {
		set("query", query);
	}

	public void setPushToAndroid(boolean android) {
		set("android", android);
	}

	public void setPushToIOS(boolean ios) {
		set("ios", ios);
	}

	public void sendInBackground(final SendCallback callback) {
		sent.add(push);
		Store.post(new Runnable() {
			public void run() {
				callback.done(null);
			}
		});
	}
}
