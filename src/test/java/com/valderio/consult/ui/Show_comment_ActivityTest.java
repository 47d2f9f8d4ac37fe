/*
 * Stores one comment for activity id aid1 through CommentActivityTest.comment and opens
 * Show_comment_Activity with that id in the "aid" extra. It then checks that the comment list
 * holds exactly that comment and shows its text.
 */
package com.valderio.consult.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.CommentActivityTest;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Show_comment_ActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// Runs AsyncTask background work at once on the calling thread, so the screen's loads do
		// not wait on a thread pool.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	@Test
	public void commentsOfTheActivityAreShown() throws Exception {
		CommentActivityTest.comment(MallData.user("买家"), MallData.user("卖家"), "aid1");
		Show_comment_Activity screen = Robolectric.buildActivity(Show_comment_Activity.class,
				new Intent().putExtra("aid", "aid1")).setup().get();
		Route.idle();
		ListView list = (ListView) screen.findViewById(R.id.show_commentList);
		assertEquals(1, list.getAdapter().getCount());
		// The expected text has to match the content that CommentActivityTest.comment stores for
		// the comment.
		assertEquals("很好看", CommentActivityTest.text(list.getAdapter().getView(0, null, list), R.id.commentContent));
	}
}
