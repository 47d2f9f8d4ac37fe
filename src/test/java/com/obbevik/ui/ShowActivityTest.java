/*
 * Tests the event detail screen against events saved in setUp. The saved event has an author, a
 * video main block and one text detail block. The screen is opened by the "aid" extra, and each
 * case then drives clicks, results from other screens, or a second freshly built screen. The
 * checks cover what the screen shows, the video and comment screens it starts, and how the collect
 * and like toggles change stored rows and relations. Every case starts logged out, because setUp
 * logs the author out after saving.
 */
package com.obbevik.ui;

import static com.obbevik.ui.MallData.file;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.transaction.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

	private AVObject event;

	@Before
	public void setUp() throws Exception {
		// Counts asserted later, such as one comment row or one collect row, assume the store
		// holds only what this method saves.
		AVOSCloud.reset();
		// Runs AsyncTask background work directly on the calling thread, so loads and saves
		// started by the screen are done before the next line runs.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		AVUser author = user("策展人");
		author.put("nickName", "策展人");
		author.put("avatar", file("avatar.png"));
		author.save();
		// Logging the author out leaves no current user, so the collect test can expect a login
		// screen on its first click.
		AVUser.logOut();
		AVObject main = new AVObject("ECActivityMain");
		// Type 2 on the main block is the case that carries a video address; the first test
		// expects that address to reach the player.
		main.put("type", 2);
		main.put("video", "http://127.0.0.1/show.mp4");
		main.put("image", file("cover.png"));
		AVObject text = new AVObject("ECActivityDetail");
		text.put("type", 1);
		text.put("content", "周末漫展，欢迎参加");
		event = new AVObject("ECActivityNew");
		event.put("name", "动漫嘉年华");
		event.put("content", "十月一日开幕");
		event.put("thumb", file("thumb.png"));
		event.put("mainInfo", main);
		// A single detail block of type 1; the tests read its text from the last child of
		// desc_list.
		event.put("detailInfo", Arrays.asList(text));
		event.put("user", author);
		event.save();
	}

	/**
	 * Builds the screen with its event id and runs idle() before returning, so callers read views
	 * only after the screen has loaded.
	 */
	private ShowActivity open(String aid) {
		ShowActivity show = Robolectric.buildActivity(ShowActivity.class, new Intent().putExtra("aid", aid)).setup().get();
		idle();
		return show;
	}

	@Test
	public void eventPagePlaysVideoAndTakesComments() throws Exception {
		ShowActivity show = open(event.getObjectId());
		assertEquals("动漫嘉年华", ((TextView) show.findViewById(R.id.title)).getText().toString());
		// eventName is expected to show the author's nickName, not the event name.
		assertEquals("策展人", ((TextView) show.findViewById(R.id.eventName)).getText().toString());
		LinearLayout desc = (LinearLayout) show.findViewById(R.id.desc_list);
		assertEquals("周末漫展，欢迎参加", ((TextView) desc.getChildAt(desc.getChildCount() - 1)).getText().toString());

		show.findViewById(R.id.videoStart).performClick();
		Intent play = shadowOf(show).getNextStartedActivity();
		// The play button only starts an intent here; a separate VideoPlayActivity is built from
		// that intent to check that the video address travels through it.
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		assertEquals("http://127.0.0.1/show.mp4", shadowOf((android.widget.VideoView) player.findViewById(R.id.videoPlayView)).getVideoURIString());

		show.findViewById(R.id.showMessage).performClick();
		Intent toComment = shadowOf(show).getNextStartedActivity();
		CommonActivity common = Robolectric.buildActivity(CommonActivity.class, toComment).setup().get();
		((EditText) common.findViewById(R.id.commentContentEdit)).setText("一定去");
		// The send control is found as the last child of title_bar.
		ViewGroup bar = (ViewGroup) common.findViewById(R.id.title_bar);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		idle();
		// Result code 400 is the code CommonActivity is shown to set after a send in
		// StoryActivityTest. Handing it back here is what makes the screen reload its comments, so
		// the list holds the one comment just sent.
		shadowOf(show).receiveResult(toComment, 400, new Intent());
		idle();
		assertEquals(1, ((ListView) show.findViewById(R.id.commentList)).getAdapter().getCount());
	}

	@Test
	public void collectNeedsLoginAndUncollectKeepsTheRow() throws Exception {
		ShowActivity show = open(event.getObjectId());
		// No user is logged in yet, so collecting must start LoginActivity instead of writing
		// anything.
		show.findViewById(R.id.iv_collectNew).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

		AVUser fan = user("粉丝");
		// A fresh screen is built after user(...), so the collect click runs with that user
		// current.
		show = open(event.getObjectId());
		show.findViewById(R.id.iv_collectNew).performClick();
		idle();
		// Collecting stores an ECCollectInfo_2 row for the user with the event added to its
		// activityNew relation.
		AVObject row = AVQuery.getQuery("ECCollectInfo_2").whereEqualTo("user", fan).find().get(0);
		assertEquals(1, row.getRelation("activityNew").getQuery().count());
		// A second collect on a new screen removes the event from the relation but keeps the
		// user's row, so there is still one row and its relation holds zero events.
		show = open(event.getObjectId());
		show.findViewById(R.id.iv_collectNew).performClick();
		idle();
		assertEquals(1, AVQuery.getQuery("ECCollectInfo_2").count());
		assertEquals(0, AVQuery.getQuery("ECCollectInfo_2").find().get(0).getRelation("activityNew").getQuery().count());

		// For an id that matches no event, the progress view stays visible and the title stays
		// empty, with no crash.
		ShowActivity missing = open("no-such-event");
		assertEquals(View.VISIBLE, missing.findViewById(R.id.progressLinear).getVisibility());
		assertTrue(((TextView) missing.findViewById(R.id.title)).getText().toString().isEmpty());
	}

	private static String likes(ShowActivity show) {
		return ((TextView) show.findViewById(R.id.textLikes)).getText().toString();
	}

	@Test
	public void likeIsStoredOnTheOpenedEventOnly() throws Exception {
		// A second event that shares the first one's main block and author, so a like stored on
		// the wrong event would show up in the assertion on event.
		AVObject other = new AVObject("ECActivityNew");
		other.put("name", "同人展");
		other.put("content", "十一月开幕");
		other.put("mainInfo", event.getAVObject("mainInfo"));
		other.put("user", event.getAVObject("user"));
		other.save();
		user("粉丝");
		ShowActivity show = open(other.getObjectId());
		show.findViewById(R.id.showLike).performClick();
		idle();
		assertEquals(1, other.getRelation("like").getQuery().count());
		assertEquals(0, event.getRelation("like").getQuery().count());
		// The count on the screen is updated in place to "1" right after the click.
		assertEquals("1", likes(show));
		// Reopening shows "1" again, which is read back from the stored like relation rather than
		// kept on the screen.
		show = open(other.getObjectId());
		assertEquals("1", likes(show));
		// Each click toggles the like: 1 becomes 0 and then 1 again, in both the relation and the
		// text.
		show.findViewById(R.id.showLike).performClick();
		idle();
		assertEquals(0, other.getRelation("like").getQuery().count());
		assertEquals("0", likes(show));
		show.findViewById(R.id.showLike).performClick();
		idle();
		assertEquals(1, other.getRelation("like").getQuery().count());
	}
}
