/*
 * Exercises the main tabbed screen. Each test launches it through Route, taps views by id, and
 * checks the title, which views are shown and which activity was started next. Route.idle is
 * called after taps that change tabs or load data, before any view is checked. The static next
 * helper takes one started intent off the shadow's queue, so each call consumes it;
 * MessageActivityTest also uses it.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.dialog.DialogRightActivity;
import com.obbevik.ui.publish.PublishActivity01;
import com.obbevik.ui.publishposts.SearchPostsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// With a direct executor, every AsyncTask's background work runs synchronously on the
		// thread that starts it, so lists are filled by the time the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	public static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, which lets a test assert that a tap started no
		// activity.
		return i == null ? null : i.getComponent().getClassName();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		// isShown is true only when the view and every ancestor are visible, so a view inside a
		// hidden tab counts as not shown.
		return a.findViewById(id).isShown();
	}

	/** Each tab button shows its fragment and title; the community tip shows on the first tap only. */
	@Test
	public void tabsShowTheirFragments() {
		IndexActivity index = Route.launch().get();
		// The first tap on the community tab also starts the tip dialog; the later tap on the same
		// tab checks that it is not started again.
		index.findViewById(R.id.index_consult).performClick();
		Route.idle();
		assertEquals(DialogRightActivity.class.getName(), next(index));
		assertTrue(shown(index, R.id.rotate_header_grid_viewPosts));
		// The tag toggle is visible on the community tab and must be gone on the trade tab, as
		// checked at the end.
		assertEquals(View.VISIBLE, index.findViewById(R.id.ll_local).getVisibility());

		index.findViewById(R.id.index_animation).performClick();
		Route.idle();
		assertEquals("Tedo漫控集合店", title(index));
		assertTrue(shown(index, R.id.animationGrid));
		assertEquals(View.VISIBLE, index.findViewById(R.id.mImage_setting).getVisibility());

		index.findViewById(R.id.index_me).performClick();
		Route.idle();
		assertEquals("我", title(index));
		assertTrue(shown(index, R.id.meLv));
		// The mall tab's grid must be hidden once another tab is chosen.
		assertFalse(shown(index, R.id.animationGrid));

		index.findViewById(R.id.index_consult).performClick();
		Route.idle();
		assertNull(next(index));
		assertTrue(shown(index, R.id.rotate_header_grid_viewPosts));

		index.findViewById(R.id.index_Transaction).performClick();
		Route.idle();
		assertEquals("闲置交易", title(index));
		assertEquals(View.GONE, index.findViewById(R.id.ll_local).getVisibility());
	}

	/** "+" shows the terms the first time, then the login screen, then publishing once logged in. */
	@Test
	public void publishButton() throws Exception {
		IndexActivity index = Route.launch().get();
		View add = index.findViewById(R.id.index_addRelease);
		// Three taps in a row walk the gates in order: terms not yet shown, then no user, then a
		// logged-in user.
		add.performClick();
		Intent terms = shadowOf(index).getNextStartedActivity();
		assertEquals(OneEjectActivity.class.getName(), terms.getComponent().getClassName());
		// The extra defaults to true here, so only an explicit false passes.
		assertFalse(terms.getBooleanExtra("display", true));
		add.performClick();
		assertEquals(LoginActivity.class.getName(), next(index));
		// Signing up also makes ann the current user, so the next tap passes the login gate.
		MallData.user("ann");
		add.performClick();
		Intent publish = shadowOf(index).getNextStartedActivity();
		assertEquals(PublishActivity01.class.getName(), publish.getComponent().getClassName());
		assertEquals(1, publish.getIntExtra("index", 0));
	}

	/** A guest sees no unread badge and the message entry opens the login screen; a user gets the message centre with the unread count as badge. */
	@Test
	public void messageEntryAndBadge() throws Exception {
		IndexActivity index = Route.launch().get();
		assertEquals(View.GONE, index.findViewById(R.id.no_message_tip).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.no_message_num).getVisibility());
		index.findViewById(R.id.tv_msg).performClick();
		assertEquals(LoginActivity.class.getName(), next(index));

		AVUser me = MallData.user("ann");
		// Ann gets two unread messages and one read message, so the badge must read 2 and read
		// messages must not be counted.
		for (boolean read : new boolean[] { false, false, true }) {
			AVObject m = new AVObject("ECMessage");
			m.put("receiver", me);
			m.put("isRead", read);
			m.save();
		}
		// A fresh launch is used so that the badge reflects the messages saved above; the first
		// instance was built before they existed.
		index = Route.launch().get();
		TextView num = (TextView) index.findViewById(R.id.no_message_num);
		assertEquals(View.VISIBLE, num.getVisibility());
		assertEquals("2", num.getText().toString());
		index.findViewById(R.id.tv_msg).performClick();
		assertEquals(MessageActivity.class.getName(), next(index));
	}

	/**
	 * Builds a main, non-top post visible to all, with its content equal to its title and no
	 * photos. browse is the value the heat sort is expected to order by, as the sort check below
	 * shows.
	 */
	private static SQPostsModel post(AVUser user, String title, String tag, int browse) throws Exception {
		SQPostsModel p = new SQPostsModel();
		p.put("user", user);
		p.put("title", title);
		p.put("content", title);
		p.put("isMain", true);
		p.put("isTop", false);
		p.put("isAll", true);
		p.put("tagObjectId", tag);
		p.put("browse", browse);
		p.put("photos", new ArrayList<Object>());
		p.save();
		return p;
	}

	private static String firstTitle(ListView list) {
		// Assumes that position 0 holds a post row.
		return ((SQPostsModel) list.getItemAtPosition(0)).getTitle();
	}

	/** The community tag grid lists the type-1 tags; a tag filters the feed, the sort popup reorders it, search opens. */
	@Test
	public void communityTagsSortAndSearch() throws Exception {
		AVUser author = MallData.user("ann");
		// A type-2 tag, which must not appear in the grid because the grid lists only type-1 tags.
		AVObject other = new AVObject("SQPostsTag");
		other.put("name", "其他");
		other.put("type", 2);
		other.save();
		AVObject[] tags = new AVObject[2];
		for (int i = 0; i < 2; i++) {
			tags[i] = new AVObject("SQPostsTag");
			tags[i].put("name", i == 0 ? "手办" : "漫画");
			tags[i].put("type", 1);
			// The test relies on the grid ordering these tags by sort, so cell 1 is the second
			// tag.
			tags[i].put("sort", i);
			tags[i].save();
		}
		// Two posts go under the second tag, with browse 9 and 1, and one post goes under the
		// first tag.
		post(author, "老帖", tags[1].getObjectId(), 9);
		post(author, "新帖", tags[1].getObjectId(), 1);
		post(author, "手办帖", tags[0].getObjectId(), 5);

		IndexActivity index = Route.launch().get();
		GridView grid = (GridView) index.findViewById(R.id.LabelView);
		assertEquals(2, grid.getAdapter().getCount());
		index.findViewById(R.id.index_consult).performClick();
		Route.idle();
		ListView feed = (ListView) index.findViewById(R.id.rotate_header_grid_viewPosts);
		// The feed may carry footer views, so they are subtracted to count posts; all three posts
		// show before any filter is applied.
		assertEquals(3, feed.getCount() - feed.getFooterViewsCount());

		index.findViewById(R.id.ll_local).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Builds cell 1's view and clicks it, which chooses the second tag; the filter leaves that
		// tag's 2 posts and hides the grid.
		grid.getAdapter().getView(1, null, grid).performClick();
		Route.idle();
		assertEquals("漫画", ((TextView) index.findViewById(R.id.CommunityTop)).getText().toString());
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(2, feed.getCount() - feed.getFooterViewsCount());
		// With no sort chosen, the post saved later comes first.
		assertEquals("新帖", firstTitle(feed));

		index.findViewById(R.id.postsSetting).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The heat item closes the popup and puts the post with browse 9 ahead of the one with
		// browse 1.
		popup.getContentView().findViewById(R.id.win_Heat).performClick();
		Route.idle();
		assertFalse(popup.isShowing());
		assertEquals("老帖", firstTitle(feed));

		index.findViewById(R.id.mImageSearchPosts).performClick();
		assertEquals(SearchPostsActivity.class.getName(), next(index));
	}

	/** The mall tab's menu button opens and closes the right menu; back once warns, back twice leaves the app. */
	@Test
	public void rightMenuAndBackTwice() throws Exception {
		IndexActivity index = Route.launch().get();
		index.findViewById(R.id.index_animation).performClick();
		Route.idle();
		// The parent of the menu frame is the view whose visibility the menu button toggles
		// between INVISIBLE and VISIBLE.
		View menu = (View) index.findViewById(R.id.menu_frame).getParent();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		index.findViewById(R.id.mImage_setting).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		index.findViewById(R.id.mImage_setting).performClick();
		assertEquals(View.INVISIBLE, menu.getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast and starts nothing.
		index.dispatchKeyEvent(back);
		assertEquals(index.getString(R.string.drop), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(index).getNextStartedActivity());
		SecurityManager sm = System.getSecurityManager();
		// This security manager turns System.exit into a SecurityException that carries the
		// status, so the second back press can be observed without stopping the test JVM.
		// checkPermission is left empty so every other check passes, including setting the manager
		// back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			index.dispatchKeyEvent(back);
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restores the manager and clears the static isExit flag by reflection. A static field
			// outlives the activity, so if it were left set it would carry into a later test in
			// the same JVM.
			System.setSecurityManager(sm);
			Field armed = IndexActivity.class.getDeclaredField("isExit");
			armed.setAccessible(true);
			armed.set(null, false);
		}
		// The home intent is checked after the exit call threw, so the second back press started
		// it before calling exit.
		assertTrue(shadowOf(index).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
