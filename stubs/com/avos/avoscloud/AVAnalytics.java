// Replacement for the cloud data service's client: data kept in memory in the app's process.
package com.avos.avoscloud;

public class AVAnalytics {
	public static void onFragmentStart(String name) {
	}

	public static void onFragmentEnd(String name) {
	}
}
