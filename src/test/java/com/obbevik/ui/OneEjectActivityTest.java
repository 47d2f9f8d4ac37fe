/*
 * Checks the trade-terms screen OneEjectActivity in its two modes. Opened from the index's
 * add-release button, it shows the agree bar and hides the title bar, and pressing back leads to
 * LoginActivity while the terms screen finishes. Started with the boolean extra "display", it does
 * the reverse: clicking the title bar only closes it and starts no other activity.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneEjectActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	@Test
	public void tradeTermsBeforeFirstPublish() throws Exception {
		IndexActivity index = Route.launch().get();
		OneEjectActivity terms = (OneEjectActivity) Route.open(index, R.id.index_addRelease);
		assertEquals(View.VISIBLE, terms.findViewById(R.id.relayAgree).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.titleTransaction).getVisibility());
		// Route.open's result is the screen the click leads to, so the instanceof check names the
		// next activity.
		assertTrue(Route.open(terms, R.id.lvBack) instanceof LoginActivity);
		assertTrue(terms.isFinishing());
	}

	@Test
	public void tradeTermsFromAbout() {
		OneEjectActivity terms = Robolectric.buildActivity(OneEjectActivity.class, new Intent().putExtra("display", true)).setup().get();
		assertEquals(View.GONE, terms.findViewById(R.id.relayAgree).getVisibility());
		assertEquals(View.VISIBLE, terms.findViewById(R.id.titleTransaction).getVisibility());
		terms.findViewById(R.id.titleTransaction).performClick();
		assertTrue(terms.isFinishing());
		assertEquals(null, shadowOf(terms).getNextStartedActivity());
	}
}
