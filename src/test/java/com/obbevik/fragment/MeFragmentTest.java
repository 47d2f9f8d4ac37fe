/*
 * Drives the "me" tab of the index screen, both for a logged-in user and for no user. The tab
 * shows the user's name, level and experience, and each entry starts another screen. The started
 * screen is read through next(index) and compared by class name. The second test logs a user in
 * while the index screen is in the background and checks that the tab shows the new user once the
 * screen comes back.
 */
package com.obbevik.fragment;

import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.IndexActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;
import com.obbevik.item.SQExpModel;
import com.obbevik.ui.CommentActivity;
import com.obbevik.ui.HomeActivity;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.IndexActivityTest;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.MyCollectActivity;
import com.obbevik.ui.MySignin.MyPostsCollectActivity;
import com.obbevik.ui.PayMomentActivity;
import com.obbevik.ui.RegardActivity;
import com.obbevik.ui.Route;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.withdraw.MyRevenueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	/**
	 * Reads the text shown by the TextView with the given id, as a plain string.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The me tab shows the user's name, level and experience and opens the user's own screens. */
	@Test
	public void meTabShowsLevelAndOpensMyScreens() throws Exception {
		// Stores an experience record of 120 for "ann". The tab shows it as level 4, with the bar
		// running from 0 to 200: "120  /  200", max 200, progress 120.
		AVUser me = MallData.user("ann");
		SQExpModel exp = new SQExpModel();
		exp.setUser(me);
		exp.setExp(120);
		exp.save();
		IndexActivity index = Route.launch().get();
		index.findViewById(R.id.index_me).performClick();
		idle();
		assertEquals("ann", text(index, R.id.meName));
		assertEquals("Lv4", text(index, R.id.meLv));
		assertEquals("120  /  200", text(index, R.id.meExp));
		ProgressBar bar = (ProgressBar) index.findViewById(R.id.meExpBar);
		assertEquals(200, bar.getMax());
		assertEquals(120, bar.getProgress());

		// The ids and screens arrays are paired by index, so they must stay the same length and
		// order. Both the header and the home entry lead to TransMeActivity.
		int[] ids = { R.id.meHeader, R.id.meHome, R.id.meOrder, R.id.meCollect, R.id.mePostsCollect, R.id.meRevenue,
				R.id.meComment, R.id.meRegard };
		Class<?>[] screens = { TransMeActivity.class, TransMeActivity.class, PayMomentActivity.class,
				MyCollectActivity.class, MyPostsCollectActivity.class, MyRevenueActivity.class, CommentActivity.class,
				RegardActivity.class };
		for (int i = 0; i < ids.length; i++) {
			// Each click is checked right away, so every next(index) call reads the screen started
			// by that one click.
			index.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), next(index));
		}
	}

	/** Without a user the tab asks to log in and sends every entry but help to the login screen; back from logging in it shows the new user at level 1. */
	@Test
	public void notLoggedIn() throws Exception {
		// Starts HomeActivity and takes the intent it starts next, so that IndexActivity is built
		// from the same intent the app would give it.
		Intent start = shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getNextStartedActivity();
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class, start).setup();
		IndexActivity index = controller.get();
		idle();
		// Throws away the screen the index started while loading, so the next(index) calls below
		// see only the screens started by the clicks.
		shadowOf(index).getNextStartedActivity();
		index.findViewById(R.id.index_me).performClick();
		idle();
		assertEquals("点击登录", text(index, R.id.meName));
		index.findViewById(R.id.meOrder).performClick();
		assertEquals(LoginActivity.class.getName(), next(index));
		// The help entry (meRegard) opens RegardActivity even without a user; the order entry
		// above is sent to login.
		index.findViewById(R.id.meRegard).performClick();
		assertEquals(RegardActivity.class.getName(), next(index));

		// The user is created while the tab still shows the login prompt. The pause, stop,
		// restart, start and resume cycle is what makes the tab show "bob" at level 1, with "0  /
		// 20".
		MallData.user("bob");
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals("bob", text(index, R.id.meName));
		assertEquals("Lv1", text(index, R.id.meLv));
		assertEquals("0  /  20", text(index, R.id.meExp));
	}
}
