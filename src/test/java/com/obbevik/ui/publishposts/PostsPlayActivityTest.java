/*
 * Checks the post detail screen, which is started with a post's object id. A signed-in reader
 * likes the post, follows its author and toggles a collect entry. The reader then writes
 * follow-ups, stored as SQPosts rows that point back to the main post, and comments and replies on
 * a follow-up, stored as SQComment rows. After each action the tests query the backend directly.
 * Reopening the screen shows that its state is loaded from the stored data, not kept in the
 * activity. A logged-out reader is sent to the login screen.
 */
package com.obbevik.ui.publishposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.linearlistview.LinearListView;
import com.obbevik.item.SQCommmentModel;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostsPlayActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Adds an avatar file to the author and saves the user before the screen shows the author.
	 */
	static AVUser author() throws Exception {
		AVUser u = MallData.user("作者");
		u.put("avatar", MallData.file("avatar.png"));
		u.save();
		return u;
	}

	/** The detail screen with the extra the feed's rows pass. */
	static Activity open(SQPostsModel post) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostsPlayActivity.class);
		intent.putExtra("objectId", post.getObjectId());
		// This is the same "objectId" extra the feed rows send.
		return Route.start(intent);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<SQPostsModel> followUps(SQPostsModel post) throws Exception {
		AVQuery<SQPostsModel> q = AVQuery.getQuery("SQPosts");
		// Follow-ups are linked only by the main post's id in "mainSQPostsObjectId".
		return q.whereEqualTo("mainSQPostsObjectId", post.getObjectId()).find();
	}

	/** A reader likes, follows the author, collects and un-collects the post and writes two follow-ups, one with a photo. */
	@Test
	public void likeFollowCollectAndFollowUp() throws Exception {
		AVUser author = author();
		SQPostsModel post = PostsFragmentTest.post(author, "主帖");
		AVUser me = MallData.user("ann");
		Activity play = open(post);
		assertEquals("主帖", text(play, R.id.titlePosts));
		// Before any tap the follow button reads "关注"; after following it reads "已关注".
		assertEquals("关注", text(play, R.id.commentReplyPosts));

		play.findViewById(R.id.linearLayoutZan).performClick();
		Route.idle();
		assertEquals("1", text(play, R.id.item_text_likes));
		// A like adds the reader to the post's "like" relation; it is not just a counter.
		assertEquals(me.getObjectId(), post.getRelation("like").getQuery().find().get(0).getObjectId());

		play.findViewById(R.id.commentReplyPosts).performClick();
		Route.idle();
		assertEquals("已关注", text(play, R.id.commentReplyPosts));
		assertEquals(author.getObjectId(), AVUser.followeeQuery(me.getObjectId(), AVUser.class).find().get(0).getObjectId());

		play.findViewById(R.id.moreCollectNew).performClick();
		Route.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's label shows "收藏" while the post is not yet collected.
		assertEquals("收藏", ((TextView) popup.getContentView().findViewById(R.id.winCollect)).getText().toString());
		popup.getContentView().findViewById(R.id.win_Collect).performClick();
		Route.idle();
		// Collected posts hang off one ECCollectInfo_2 row per user, in its "posts" relation.
		AVObject collect = AVQuery.getQuery("ECCollectInfo_2").whereEqualTo("user", me).find().get(0);
		assertEquals(post.getObjectId(), collect.getRelation("posts").getQuery().find().get(0).getObjectId());

		// un-collecting this post keeps the other post the user collected
		SQPostsModel other = PostsFragmentTest.post(author, "另一帖");
		// A second post is added to the same relation so the check can show the un-collect removes
		// only this post.
		collect.getRelation("posts").add(other);
		collect.save();
		play.findViewById(R.id.moreCollectNew).performClick();
		Route.idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.win_Collect).performClick();
		Route.idle();
		collect = AVQuery.getQuery("ECCollectInfo_2").whereEqualTo("user", me).find().get(0);
		List<AVObject> kept = collect.getRelation("posts").getQuery().find();
		assertEquals(1, kept.size());
		assertEquals(other.getObjectId(), kept.get(0).getObjectId());

		// the follow-up takes a photo chosen in the picker, which returns its path as "data"
		play.findViewById(R.id.addThreadPosts).performClick();
		Intent pick = shadowOf(play).getNextStartedActivity();
		assertEquals(ThreadPhotoActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(File.createTempFile("photo", ".jpg").getPath());
		// The picker reply arrives before the text is typed and before send, so the photo is
		// attached to this follow-up.
		shadowOf(play).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", paths));
		((EditText) play.findViewById(R.id.editThreadPosts)).setText("沙发");
		play.findViewById(R.id.sendThreadPosts).performClick();
		Route.idle();
		List<SQPostsModel> follow = followUps(post);
		assertEquals(1, follow.size());
		assertEquals("沙发", follow.get(0).getContent());
		// A follow-up is saved as a SQPosts row with isMain false, so it is told apart from the
		// main post.
		assertFalse(follow.get(0).getBoolean("isMain"));
		assertEquals(1, follow.get(0).getPhotos().size());

		// a second follow-up is a row of its own, without the first one's photo
		((EditText) play.findViewById(R.id.editThreadPosts)).setText("板凳");
		play.findViewById(R.id.sendThreadPosts).performClick();
		Route.idle();
		follow = followUps(post);
		assertEquals(2, follow.size());
		// The second follow-up has no photos, so the photo picked for the first is not carried
		// over to the next send.
		assertEquals(0, follow.get(1).getPhotos().size());

		// opened again, the screen shows the like and the follow already made
		play = open(post);
		assertEquals("1", text(play, R.id.item_text_likes));
		assertEquals("已关注", text(play, R.id.commentReplyPosts));
	}

	/** A follow-up row takes a comment, the comment a reply, and "more" shows both; a guest is sent to log in. */
	@Test
	public void commentReplyAndGuest() throws Exception {
		AVUser author = author();
		SQPostsModel post = PostsFragmentTest.post(author, "主帖");
		// The follow-up is saved directly with the link fields the detail screen queries by.
		SQPostsModel follow = new SQPostsModel();
		follow.put("user", author);
		follow.put("isMain", false);
		follow.put("mainSQPostsObjectId", post.getObjectId());
		follow.put("content", "二楼");
		follow.save();
		MallData.user("ann");
		Activity play = open(post);
		ListView rows = (ListView) play.findViewById(R.id.ThreadListPosts);
		assertEquals(1, rows.getAdapter().getCount());
		android.view.View row = rows.getChildAt(0);
		// Tapping this part of the row makes the next comment target that follow-up.
		row.findViewById(R.id.threadMessageLinout).performClick();
		((EditText) play.findViewById(R.id.editComment)).setText("好帖");
		play.findViewById(R.id.sendComment).performClick();
		Route.idle();
		AVQuery<AVObject> comments = AVQuery.getQuery("SQComment");
		// The comment is stored with "posts" pointing at the follow-up, not at the main post.
		List<AVObject> saved = comments.whereEqualTo("posts", follow).find();
		assertEquals(1, saved.size());
		assertEquals("好帖", saved.get(0).getString("content"));

		// opened again, the row shows the stored comment; tapping it replies to its sender
		play = open(post);
		row = ((ListView) play.findViewById(R.id.ThreadListPosts)).getChildAt(0);
		LinearListView shown = (LinearListView) row.findViewById(R.id.messageListView);
		assertEquals(1, shown.getChildCount());
		// Tapping the shown comment turns the next send into a reply to its sender, "ann".
		shown.getChildAt(0).findViewById(R.id.linearWrap).performClick();
		((EditText) play.findViewById(R.id.editComment)).setText("同意");
		play.findViewById(R.id.sendComment).performClick();
		Route.idle();
		AVQuery<SQCommmentModel> replies = AVQuery.getQuery("SQComment");
		// Replies are SQComment rows with type 1, and include("to") fetches the replied-to user.
		// The content gains the prefix "回复@" plus that user's name, so "同意" is stored as
		// "回复@ann：同意".
		SQCommmentModel reply = replies.whereEqualTo("posts", follow).whereEqualTo("type", 1).include("to").find().get(0);
		assertEquals("回复@ann：同意", reply.getContent());

		// "more" opens the follow-up with its comment and reply
		row.findViewById(R.id.itemMoreReply).performClick();
		Activity more = Route.start(shadowOf(play).getNextStartedActivity());
		assertEquals("二楼", text(more, R.id.moreThreathContent));
		// The follow-up's "more" screen lists both the comment and the reply.
		assertEquals(2, ((ListView) more.findViewById(R.id.messageListView)).getAdapter().getCount());

		AVUser.logOut();
		play = open(post);
		play.findViewById(R.id.linearLayoutZan).performClick();
		// For a guest, the like tap starts LoginActivity instead of saving a like.
		assertEquals(LoginActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}
}
