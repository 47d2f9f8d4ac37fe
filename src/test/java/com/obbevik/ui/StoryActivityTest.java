/*
 * Tests the store story screen, opened by a "storeId" extra, with ServiceServer running. The first
 * case checks comment sending through CommonActivity, the 400 result that refreshes the list, and
 * the hand-off to NaviActivity after the location icon is tapped. The second case checks that an
 * empty comment is refused and that an address that can't be found starts no screen. The
 * navigation start comes from a web reply on another thread, so it is polled with waitForStart
 * instead of checked right after the click.
 */
package com.obbevik.ui;

import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.server.ServiceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

	private AVObject shop;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		// Started in setUp so the web services used by the location lookup are up in both cases.
		ServiceServer.start();
		shop = store("漫控店");
		shop.put("storeAddr", "上海市黄浦区南京东路300号");
		shop.put("storeType", 1);
		shop.save();
	}

	/**
	 * Builds a new StoryActivity for the shop on every call, so a second call shows freshly loaded
	 * data.
	 */
	private StoryActivity open() {
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class, new Intent().putExtra("storeId", shop.getObjectId())).setup().get();
		idle();
		return story;
	}

	/** Lets the main looper run until the activity starts a screen or the time runs out (web replies come on other threads). */
	private static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
		// Each round runs idle() and then checks for a started screen. The sleep sits in the
		// loop's update part, so it runs only after a check fails. Because the deadline is tested
		// before each round, the wait can run up to one 50 ms step past millis.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		// A null result means no screen was started in time. The unknown-address case relies on
		// this.
		return null;
	}

	/**
	 * Pre-order search for the first TextView whose text equals the given string exactly, used to
	 * reach the send button by its label. It returns null if no view matches.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void storyCommentAndNavigateToTheStore() throws Exception {
		StoryActivity story = open();
		assertEquals("漫控店", ((TextView) story.findViewById(R.id.title)).getText().toString());

		story.findViewById(R.id.commitComment).performClick();
		Intent toComment = shadowOf(story).getNextStartedActivity();
		CommonActivity common = Robolectric.buildActivity(CommonActivity.class, toComment).setup().get();
		((EditText) common.findViewById(R.id.commentContentEdit)).setText("店很好");
		withText(common.getWindow().getDecorView(), "发送").performClick();
		idle();
		// CommonActivity ends a successful send with result code 400, the code the story and event
		// screens react to.
		assertEquals(400, shadowOf(common).getResultCode());
		assertEquals(1, AVQuery.getQuery("ECComment").whereEqualTo("itemId", shop.getObjectId()).count());
		// A newly opened story already lists the saved comment. The original screen only shows it
		// after the 400 result is handed back below.
		assertEquals(1, ((ListView) open().findViewById(R.id.commentList)).getAdapter().getCount());
		shadowOf(story).receiveResult(toComment, 400, new Intent());
		idle();
		assertEquals(1, ((ListView) story.findViewById(R.id.commentList)).getAdapter().getCount());

		story.findViewById(R.id.imageLocation).performClick();
		// The location lookup answers on another thread, so the test waits up to 5 seconds for
		// NaviActivity to be started.
		Intent navi = waitForStart(story, 5000);
		assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
		NaviActivity route = Robolectric.buildActivity(NaviActivity.class, navi).setup().get();
		String end = ((TextView) route.findViewById(R.id.naviEnd)).getText().toString();
		// The end text must hold the store address and the latitude and longitude the test expects
		// for it. The text is passed as the failure message.
		assertTrue(end, end.contains("上海市黄浦区南京东路300号") && end.contains("31.2304") && end.contains("121.4737"));
	}

	@Test
	public void emptyCommentAndUnknownAddress() throws Exception {
		// An address the lookup can't resolve; the second half of this case expects no navigation
		// to start.
		shop.put("storeAddr", "没有这个地方");
		shop.save();
		StoryActivity story = open();
		story.findViewById(R.id.commitComment).performClick();
		CommonActivity common = Robolectric.buildActivity(CommonActivity.class, shadowOf(story).getNextStartedActivity()).setup().get();
		// Sending with the text box left empty shows the "content must not be empty" toast and
		// saves no comment.
		withText(common.getWindow().getDecorView(), "发送").performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AVQuery.getQuery("ECComment").count());

		story.findViewById(R.id.imageLocation).performClick();
		assertNull(waitForStart(story, 1500));
	}
}
