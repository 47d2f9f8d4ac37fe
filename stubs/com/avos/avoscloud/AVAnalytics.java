// Plain stand-in for the cloud data service's analytics: records nothing, sends nothing.
package com.avos.avoscloud;

public class AVAnalytics {
	public static void onFragmentStart(String name) {
	}

	public static void onFragmentEnd(String name) {
	}
}
