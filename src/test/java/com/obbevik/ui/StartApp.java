/*
 * Not a check but a way to run the app by hand as a test. It starts ServiceServer, launches the
 * index screen through Route, then prints the screen's class name and the non-empty text of every
 * visible TextView.
 */
package com.obbevik.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevik.server.ServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app's web services (ServiceServer), then the program as the launcher does, and prints what the first screen shows:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ServiceServer.start();
		Activity index = Route.launch().get();
		System.out.println("Screen: " + index.getClass().getSimpleName());
		print(index.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree in pre-order. Any view that isn't VISIBLE is skipped together with all
	 * its children, so text inside hidden or gone containers is never printed.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
