/*
 * Checks that ClassificationCityActivity starts from a reset AVOSCloud state and inflates its
 * layout.
 */
package com.obbevik.ui.samecity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.avos.avoscloud.AVOSCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassificationCityActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	@Test
	public void showsItsLayout() {
		Activity screen = Robolectric.buildActivity(ClassificationCityActivity.class).setup().get();
		// android.R.id.content holds whatever setContentView added, so a count of exactly one
		// means one root layout was set.
		assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
	}
}
