/*
 * Checks writing a post from the community tab. The send button of the write screen refuses a post
 * with no content or no label and saves nothing. Once AddLableActivity returns a label, the post
 * is stored, pointing at the SQPostsTag row whose name matches that label, and it appears at the
 * top of a freshly opened feed.
 */
package com.obbevik.ui.publishposts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.MallData;
import com.obbevik.ui.MySignin.AddLableActivity;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostsActivity01Test {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** Taps the text button a title bar was given (its last child). */
	static void send(Activity a, int bar) {
		// The title bar's last child is taken to be its text button.
		ViewGroup title = (ViewGroup) a.findViewById(bar);
		title.getChildAt(title.getChildCount() - 1).performClick();
		// idle() after the tap lets the save or check run before the caller asserts.
		Route.idle();
	}

	/** From the community tab a user writes a post, refused until it has a label; it is saved under the tag and in "全部". */
	@Test
	public void writePostWithLabel() throws Exception {
		AVObject tag = new AVObject("SQPostsTag");
		tag.put("name", "手办");
		tag.put("type", 1);
		// The label is stored by name. Saving this tag first gives the post a tag row whose id it
		// can be matched against.
		tag.save();
		MallData.user("ann");
		Activity index = PostsFragmentTest.community();
		Activity write = Route.open(index, R.id.addPosts);

		((EditText) write.findViewById(R.id.editTitle)).setText("新手办");
		send(write, R.id.titlePosts01);
		assertEquals("请填写帖子内容", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.editContent)).setText("刚到的手办");
		send(write, R.id.titlePosts01);
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
		AVQuery<SQPostsModel> q = AVQuery.getQuery("SQPosts");
		// Nothing has been saved by the two refused sends.
		assertEquals(0, q.find().size());

		write.findViewById(R.id.addLable).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		assertEquals(AddLableActivity.class.getName(), pick.getComponent().getClassName());
		// The label picker is not run; its result comes back with the label in the "Lable" extra.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Lable", "手办"));
		Route.idle();
		assertEquals("手办", ((TextView) write.findViewById(R.id.lableTextView)).getText().toString());
		send(write, R.id.titlePosts01);
		List<SQPostsModel> saved = q.find();
		assertEquals(1, saved.size());
		assertEquals("刚到的手办", saved.get(0).getContent());
		// The returned label "手办" is resolved to this tag's id.
		assertEquals(tag.getObjectId(), saved.get(0).getTagObjectId());

		// A new launch loads the feed again, so the saved post is shown first.
		ListView feed = (ListView) PostsFragmentTest.community().findViewById(R.id.rotate_header_grid_viewPosts);
		assertEquals("新手办", ((SQPostsModel) feed.getItemAtPosition(0)).getTitle());
	}
}
