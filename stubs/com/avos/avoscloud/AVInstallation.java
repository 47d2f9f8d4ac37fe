// Plain stand-in for the cloud data service's push installations: gives this device an installation id; nothing is registered anywhere.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation extends AVObject {
	static AVInstallation current;

	AVInstallation() {
		className = "_Installation";
	}

	/** This device's installation, stored in _Installation on first use. */
	public static AVInstallation getCurrentInstallation() {
		if (current == null) {
			current = new AVInstallation();
			current.put("installationId", UUID.randomUUID().toString());
			try {
				current.save();
			} catch (AVException e) {
			}
		}
		return current;
	}

	public static AVQuery<AVInstallation> getQuery() {
		return new AVQuery<AVInstallation>("_Installation");
	}
}
