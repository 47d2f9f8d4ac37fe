/*
 * Walks the ways in from the first screen with real touch events dispatched through each screen's
 * window at the centre of the target view, on a fixed 360 by 740 dp screen, so a view that is
 * hidden, zero-sized, off screen or covered fails the test. tap() asserts where the view sits,
 * sends a down and an up, idles, and then checks and starts the screen that opened. The test runs
 * first as a guest, where gated entries lead to the login screen, and then again after
 * MallData.user and a fresh launch.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.fragment.TransactionFragment01Test;
import com.obbevik.ui.dialog.DialogRightActivity;
import com.obbevik.ui.publishposts.SearchPostsActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.withdraw.MyRevenueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The ways in from the first screen, walked by touch on a phone of 360 by 740 dp with native graphics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// Runs AsyncTask work on the calling thread, so loading has finished once Route.idle
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Touches the middle of the view as a finger does, through the screen's window, and returns the screen the touch
	 * started. The view must have a size, lie on the screen and be the one the touch reaches.
	 */
	private static Activity tap(Activity screen, View view, Class<?> opens) throws Exception {
		// Views without an id are named by toString, so failure messages still say which view
		// failed.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
		View window = screen.getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
		// The view must fit inside the decor view; a view whose right or bottom edge passes the
		// window's edge counts as off the screen.
		assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
				&& at[1] + view.getHeight() <= window.getHeight());
		// The touch lands at the view's centre: at [10, 200] with a size of 100 by 40 it goes to
		// (60, 220).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		shadowOf(screen).clearNextStartedActivities();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart is read as a click, and since the touch goes
		// through the window, any view on top would take it.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Route.idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// With no target class the tap only switches a tab or a menu, so a null is returned and
		// nothing is checked.
		if (opens == null) {
			return null;
		}
		assertTrue(name + " was not reached by the touch", next != null);
		assertEquals(name, opens.getName(), next.getComponent().getClassName());
		return Route.start(next);
	}

	private static Activity tap(Activity screen, int id, Class<?> opens) throws Exception {
		return tap(screen, screen.findViewById(id), opens);
	}

	@Test
	public void everyWayInFromTheStartIsReachedByTouch() throws Exception {
		AVUser seller = MallData.user("卖家");
		TransactionFragment01Test.goods(seller, "手办", "广州", false);
		AVUser.logOut();
		IndexActivity index = Route.launch().get();

		// trade tab: a goods row, the search and the publish button
		ListView goods = (ListView) index.findViewById(R.id.rotate_header_grid_view);
		// Skips the list's header views, so this is the first goods row.
		View row = goods.getChildAt(goods.getHeaderViewsCount());
		tap(index, row.findViewById(R.id.commentContent), Shop_DetailsActivity.class);
		// As a guest, the reply button on a goods row leads to the login screen.
		tap(index, row.findViewById(R.id.commentReply), LoginActivity.class);
		tap(index, R.id.mMessageAdd, OneEjectActivity.class);

		// community tab, its search and the post button; the login screen's way to a new password
		tap(index, R.id.index_consult, DialogRightActivity.class);
		tap(index, R.id.mImageSearchPosts, SearchPostsActivity.class);
		Activity login = tap(index, R.id.addPosts, LoginActivity.class);
		tap(login, R.id.mForget, ForgetActivity.class);

		// anime mall tab and its side menu
		tap(index, R.id.index_animation, null);
		// The side-menu button is tapped once to open the menu and, after the flash entry, once
		// more to close it.
		tap(index, R.id.mImage_setting, null);
		tap(index, R.id.menuFlash, FlashActivity.class);
		tap(index, R.id.mImage_setting, null);

		// me tab, publish and messages as a guest
		tap(index, R.id.index_me, null);
		tap(index, R.id.meOrder, LoginActivity.class);
		tap(index, R.id.index_addRelease, LoginActivity.class);
		tap(index, R.id.tv_msg, LoginActivity.class);

		// signed in: my page, my revenue and the message centre
		MallData.user("ann");
		// Relaunches after MallData.user, so the Me tab and messages are built for the new user
		// and no longer lead to login.
		index = Route.launch().get();
		tap(index, R.id.index_me, null);
		tap(index, R.id.meHome, TransMeActivity.class);
		tap(index, R.id.meRevenue, MyRevenueActivity.class);
		Activity messages = tap(index, R.id.tv_msg, MessageActivity.class);
		tap(messages, R.id.mChatMessage, ChatMessageListActivity.class);
	}
}
