/*
 * Opens TestActivity, taps its showScrollView button, and checks that a TestImageActivity opens
 * with a single child view in its content frame.
 */
package com.obbevik.test;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	@Test
	public void theButtonOpensTheImageScreen() throws Exception {
		Activity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Route.open is given the screen and the button id, and returns the screen that opened;
		// that screen's class is checked next.
		Activity image = Route.open(screen, R.id.showScrollView);
		assertEquals(TestImageActivity.class, image.getClass());
		assertEquals(1, ((ViewGroup) image.findViewById(android.R.id.content)).getChildCount());
	}
}
