// Stand-in for the map vendor's navigator: launchNavigator hands the listener, on the main looper, a Bundle holding the route it was given.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class BaiduNaviManager {

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	public void launchNavigator(Activity activity, double startLatitude, double startLongitude, String startName,
			double endLatitude, double endLongitude, String endName, int preference, boolean realGps, int strategy,
			final OnStartNavigationListener listener) {
		final Bundle route = new Bundle();
		route.putDouble("startLatitude", startLatitude);
		route.putDouble("startLongitude", startLongitude);
		route.putString("startName", startName);
		route.putDouble("endLatitude", endLatitude);
		route.putDouble("endLongitude", endLongitude);
		route.putString("endName", endName);
		// The activity, preference, realGps and strategy arguments are ignored, and
		// onJumpToNavigator is always called. The real manager uses these arguments to plan the
		// route.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onJumpToNavigator(route);
			}
		});
	}
}
