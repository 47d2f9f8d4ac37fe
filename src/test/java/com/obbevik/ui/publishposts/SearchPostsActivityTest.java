/*
 * Checks post search, opened from the community tab's search icon. Sending an empty box only shows
 * a toast. A word lists the posts whose title or content contains it. Each seeded post's content
 * is its own title plus a suffix, so each word below matches exactly one post.
 */
package com.obbevik.ui.publishposts;

import static com.obbevik.ui.publishposts.PostsActivity01Test.send;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchPostsActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** The search icon opens the search; an empty box is refused, a word finds posts by title or content. */
	@Test
	public void searchPosts() throws Exception {
		com.avos.avoscloud.AVUser author = MallData.user("作者");
		PostsFragmentTest.post(author, "海贼王手办");
		PostsFragmentTest.post(author, "火影");
		PostsFragmentTest.post(author, "其他");
		// Three posts are seeded before the tab opens; only one title contains each search word.
		Activity search = Route.open(PostsFragmentTest.community(), R.id.mImageSearchPosts);
		// The title bar's last child, tapped by send(), submits the search.
		send(search, R.id.mTitleCityBar);
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.editText)).setText("手办");
		send(search, R.id.mTitleCityBar);
		// The same list is read after each search, so its adapter must reflect the latest search.
		ListView found = (ListView) search.findViewById(R.id.sameFilterGrid);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("海贼王手办", ((SQPostsModel) found.getAdapter().getItem(0)).getTitle());
		((EditText) search.findViewById(R.id.editText)).setText("火影");
		send(search, R.id.mTitleCityBar);
		// A second search replaces the first result and does not add to it.
		assertEquals(1, found.getAdapter().getCount());
	}
}
