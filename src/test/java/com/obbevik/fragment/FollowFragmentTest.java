/*
 * Checks that the follow and attention fragments each fill their list with a fixed number of rows.
 * The show helper builds a bare host activity by hand, adds the fragment, and reads the adapter of
 * the fragment's list. No data is saved after the reset, so the counts come from the fragments
 * alone.
 */
package com.obbevik.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two fixed lists, hosted in a screen with the pager they size. The screen is not drawn: each
 * row resizes the pager, which asks for another layout, and so on without end.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	/**
	 * Builds a root holding a plain View with the pager id and a FrameLayout with the content id,
	 * so the fragment finds both views it looks up. It then adds the fragment to the content area
	 * and returns its list.
	 */
	static ListView show(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().resume().get();
		LinearLayout root = new LinearLayout(host);
		View pager = new View(host);
		pager.setId(R.id.viewPager);
		root.addView(pager);
		FrameLayout content = new FrameLayout(host);
		content.setId(R.id.content);
		root.addView(content);
		host.setContentView(root);
		// The transaction is only committed here; it takes effect through the Route.idle() call
		// that follows, and the fragment's view is read only after that.
		host.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		Route.idle();
		ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
		// Builds row 0 once by hand, because the list is never laid out; a fragment whose first
		// row fails to bind fails here.
		list.getAdapter().getView(0, null, list);
		return list;
	}

	@Test
	public void followAndAttentionListTheirRows() {
		// A fresh host is built for each fragment, so the second count does not depend on the
		// first fragment's screen.
		assertEquals(21, show(new FollowFragment()).getAdapter().getCount());
		assertEquals(10, show(new AttentionFragment()).getAdapter().getCount());
	}
}
