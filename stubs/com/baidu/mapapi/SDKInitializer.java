// Stand-in for the map vendor's SDK initialiser: there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Empty here; the real call prepares the map SDK for map views.
	 */
	public static void initialize(Context context) {
	}
}
