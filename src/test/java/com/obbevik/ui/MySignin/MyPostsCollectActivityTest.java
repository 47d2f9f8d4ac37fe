/*
 * Checks the collected-posts page reached from the me tab. Two posts exist, but only one is added
 * to ann's collection, so the page must list exactly that one. Tapping its title must open the
 * post viewer with the post's objectId.
 */
package com.obbevik.ui.MySignin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.obbevik.ui.publishposts.PostsFragmentTest;
import com.obbevik.ui.publishposts.PostsPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MyPostsCollectActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// AsyncTask loads run at once on the calling thread, so the list is full when it is
		// checked.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** "收藏的帖子" on the me tab lists the user's collected posts; a row opens the post. */
	@Test
	public void listsCollectedPosts() throws Exception {
		AVUser author = MallData.user("作者");
		SQPostsModel post = PostsFragmentTest.post(author, "收藏的帖");
		PostsFragmentTest.post(author, "别的帖");
		AVUser me = MallData.user("ann");
		AVObject collect = new AVObject("ECCollectInfo_2");
		collect.put("user", me);
		collect.save();
		// The collection row is saved both before and after the post is added to its posts
		// relation.
		collect.getRelation("posts").add(post);
		collect.save();

		Activity index = Route.launch().get();
		index.findViewById(R.id.index_me).performClick();
		Route.idle();
		Activity page = Route.open(index, R.id.mePostsCollect);
		ListView list = (ListView) page.findViewById(R.id.listViewPosts);
		assertEquals(1, list.getAdapter().getCount());
		// The click is made on the title view in the row, and that click must open the post.
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.commentTitle);
		assertEquals("收藏的帖", title.getText().toString());
		title.performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(PostsPlayActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post.getObjectId(), open.getStringExtra("objectId"));
	}
}
