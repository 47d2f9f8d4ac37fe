/*
 * Robolectric tests of the post detail screen. Main posts come from PostsFragmentTest.post and
 * follow-ups from followUp; both are SQPosts objects, tied together by mainSQPostsObjectId. Each
 * test opens PostsPlayActivity with the post's objectId extra and taps likes, the follow button,
 * the collect popup, and the follow-up and comment sends. It then checks the screen text and what
 * was stored: like relations, followees, ECCollectInfo_2 relations, follow-ups and SQComment rows.
 * Actions are expected to be credited to the user made last through MallData.user, and Route.idle
 * follows the taps whose stored results are read next.
 */
package com.obbevik.ui.publishposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostsPlayActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * A user saved with an avatar file; the last test uses an author without one.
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
		return Route.start(intent);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The follow-ups of one post, found by the main post's id, which followUp stores on each
	 * follow-up.
	 */
	static List<SQPostsModel> followUps(SQPostsModel post) throws Exception {
		AVQuery<SQPostsModel> q = AVQuery.getQuery("SQPosts");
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
		// Before any follow, the button shows the not-yet-following label.
		assertEquals("关注", text(play, R.id.commentReplyPosts));

		play.findViewById(R.id.linearLayoutZan).performClick();
		Route.idle();
		assertEquals("1", text(play, R.id.item_text_likes));
		// The like is stored in the post's like relation, which then holds just the reader.
		assertEquals(me.getObjectId(), post.getRelation("like").getQuery().find().get(0).getObjectId());

		play.findViewById(R.id.commentReplyPosts).performClick();
		Route.idle();
		assertEquals("已关注", text(play, R.id.commentReplyPosts));
		assertEquals(author.getObjectId(), AVUser.followeeQuery(me.getObjectId(), AVUser.class).find().get(0).getObjectId());

		play.findViewById(R.id.moreCollectNew).performClick();
		Route.idle();
		// The more button shows a PopupWindow whose label offers to collect while the post is not
		// collected. Tapping win_Collect adds the post to the reader's ECCollectInfo_2 posts
		// relation.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("收藏", ((TextView) popup.getContentView().findViewById(R.id.winCollect)).getText().toString());
		popup.getContentView().findViewById(R.id.win_Collect).performClick();
		Route.idle();
		AVObject collect = AVQuery.getQuery("ECCollectInfo_2").whereEqualTo("user", me).find().get(0);
		assertEquals(post.getObjectId(), collect.getRelation("posts").getQuery().find().get(0).getObjectId());

		// un-collecting this post keeps the other post the user collected
		SQPostsModel other = PostsFragmentTest.post(author, "另一帖");
		// The relation now holds two posts, the second added here directly. Toggling again must
		// remove only the post on screen.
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
		// This temporary file exists on disk, unlike the missing path used in the last test.
		paths.add(File.createTempFile("photo", ".jpg").getPath());
		shadowOf(play).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", paths));
		((EditText) play.findViewById(R.id.editThreadPosts)).setText("沙发");
		play.findViewById(R.id.sendThreadPosts).performClick();
		Route.idle();
		List<SQPostsModel> follow = followUps(post);
		assertEquals(1, follow.size());
		assertEquals("沙发", follow.get(0).getContent());
		// A follow-up is stored with isMain false, the text sent and the picked photo.
		assertFalse(follow.get(0).getBoolean("isMain"));
		assertEquals(1, follow.get(0).getPhotos().size());

		// a second follow-up is a row of its own, without the first one's photo
		((EditText) play.findViewById(R.id.editThreadPosts)).setText("板凳");
		play.findViewById(R.id.sendThreadPosts).performClick();
		Route.idle();
		follow = followUps(post);
		assertEquals(2, follow.size());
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
		// The follow-up is the author's; the user made next does the commenting.
		SQPostsModel follow = followUp(post, author, "二楼");
		MallData.user("ann");
		Activity play = open(post);
		ListView rows = (ListView) play.findViewById(R.id.ThreadListPosts);
		assertEquals(1, rows.getAdapter().getCount());
		android.view.View row = rows.getChildAt(0);
		// Tapping a row's message area aims the comment box at that follow-up, so the saved
		// comment's posts field points to it.
		row.findViewById(R.id.threadMessageLinout).performClick();
		((EditText) play.findViewById(R.id.editComment)).setText("好帖");
		play.findViewById(R.id.sendComment).performClick();
		Route.idle();
		AVQuery<AVObject> comments = AVQuery.getQuery("SQComment");
		List<AVObject> saved = comments.whereEqualTo("posts", follow).find();
		assertEquals(1, saved.size());
		assertEquals("好帖", saved.get(0).getString("content"));

		// opened again, the row shows the stored comment; tapping it replies to its sender
		play = open(post);
		row = ((ListView) play.findViewById(R.id.ThreadListPosts)).getChildAt(0);
		LinearListView shown = (LinearListView) row.findViewById(R.id.messageListView);
		assertEquals(1, shown.getChildCount());
		// Tapping a shown comment aims a reply at its sender. The reply is stored with type 1, and
		// its content is prefixed with the name being replied to.
		shown.getChildAt(0).findViewById(R.id.linearWrap).performClick();
		((EditText) play.findViewById(R.id.editComment)).setText("同意");
		play.findViewById(R.id.sendComment).performClick();
		Route.idle();
		AVQuery<SQCommmentModel> replies = AVQuery.getQuery("SQComment");
		SQCommmentModel reply = replies.whereEqualTo("posts", follow).whereEqualTo("type", 1).include("to").find().get(0);
		assertEquals("回复@ann：同意", reply.getContent());

		// "more" opens the follow-up with its comment and reply
		row.findViewById(R.id.itemMoreReply).performClick();
		Activity more = Route.start(shadowOf(play).getNextStartedActivity());
		assertEquals("二楼", text(more, R.id.moreThreathContent));
		// The opened screen lists both the comment and the reply, two entries in all.
		assertEquals(2, ((ListView) more.findViewById(R.id.messageListView)).getAdapter().getCount());

		AVUser.logOut();
		play = open(post);
		// With no current user, a like tap starts LoginActivity.
		play.findViewById(R.id.linearLayoutZan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * isMain false and mainSQPostsObjectId tie a follow-up to its post, and followUps queries on
	 * that id.
	 */
	static SQPostsModel followUp(SQPostsModel post, AVUser user, String content) throws Exception {
		SQPostsModel follow = new SQPostsModel();
		follow.put("user", user);
		follow.put("isMain", false);
		follow.put("mainSQPostsObjectId", post.getObjectId());
		follow.put("content", content);
		follow.save();
		return follow;
	}

	/** Likes above 99 toggle on the post and on a follow-up row; the author is followed again after an unfollow. */
	@Test
	public void likesAbove99AndFollowAgainAfterUnfollow() throws Exception {
		AVUser author = author();
		SQPostsModel post = PostsFragmentTest.post(author, "主帖");
		SQPostsModel follow = followUp(post, author, "二楼");
		// The last liker made is expected to be the tapping user, so the post and the follow-up
		// both start at 100 likes that include that user.
		for (int i = 0; i < 100; i++) {
			AVUser liker = MallData.user("u" + i);
			post.getRelation("like").add(liker);
			follow.getRelation("like").add(liker);
		}
		post.save();
		follow.save();
		Activity play = open(post);
		// A count of 100 shows as "99+". The first tap removes the like (99), the next adds it
		// back (100, "99+"), and the third removes it again (99).
		for (String shown : new String[] {"99", "99+", "99"}) {
			play.findViewById(R.id.linearLayoutZan).performClick();
			assertEquals(shown, text(play, R.id.item_text_likes));
		}
		android.view.View row = ((ListView) play.findViewById(R.id.ThreadListPosts)).getChildAt(0);
		assertEquals("99+", ((TextView) row.findViewById(R.id.itemThreathLikeText)).getText().toString());
		// The follow-up row starts at 100, shown as "99+", and one tap brings it to 99.
		row.findViewById(R.id.itemThreathLike).performClick();
		assertEquals("99", ((TextView) row.findViewById(R.id.itemThreathLikeText)).getText().toString());

		// The second tap asks to unfollow through an AlertDialog. After confirming, the button
		// returns to the not-following label, and a further tap follows again.
		play.findViewById(R.id.commentReplyPosts).performClick();
		play.findViewById(R.id.commentReplyPosts).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Route.idle();
		assertEquals("关注", text(play, R.id.commentReplyPosts));
		play.findViewById(R.id.commentReplyPosts).performClick();
		Route.idle();
		assertEquals("已关注", text(play, R.id.commentReplyPosts));
		// Following again leaves exactly one followee, not two.
		assertEquals(1, AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), AVUser.class).count());
	}

	/** An author with no avatar, rows with their own comments, a follow-up opened for editing, and follow-ups that are not sent. */
	@Test
	public void rowsEditedFollowUpAndRefusedSends() throws Exception {
		AVUser author = MallData.user("无头像");
		SQPostsModel post = PostsFragmentTest.post(author, "主帖");
		SQPostsModel[] follows = {followUp(post, author, "二楼"), followUp(post, author, "三楼")};
		// Each follow-up gets one comment of its own, and only the first follow-up gets a photo.
		for (int i = 0; i < 2; i++) {
			SQCommmentModel comment = new SQCommmentModel();
			comment.setContent("评论" + i);
			comment.setFrom(author);
			comment.setTo(author);
			comment.setPosts(follows[i]);
			comment.save();
		}
		List<Object> photos = new ArrayList<Object>();
		photos.add(MallData.file("photo.png"));
		follows[0].put("photos", photos);
		follows[0].save();
		Activity play = open(post);
		assertEquals("无头像", text(play, R.id.namePosts));
		ListView rows = (ListView) play.findViewById(R.id.ThreadListPosts);
		for (int i = 0; i < 2; i++) {
			LinearListView shown = (LinearListView) rows.getChildAt(i).findViewById(R.id.messageListView);
			assertEquals(1, shown.getChildCount());
			assertTrue(((TextView) shown.getChildAt(0).findViewById(R.id.commentContent)).getText().toString().endsWith("评论" + i));
		}
		rows.getChildAt(0).findViewById(R.id.threadMessageLinout).performClick();
		((EditText) play.findViewById(R.id.editComment)).setText("新评论");
		// No idle follows this send; the rows below are read straight away.
		play.findViewById(R.id.sendComment).performClick();
		for (int i = 0; i < 2; i++) {
			LinearListView shown = (LinearListView) rows.getChildAt(i).findViewById(R.id.messageListView);
			// The new comment goes on top of the first row, which then has two entries with the
			// old comment second. The second row keeps its single comment.
			assertEquals(2 - i, shown.getChildCount());
			assertTrue(((TextView) shown.getChildAt(1 - i).findViewById(R.id.commentContent)).getText().toString().endsWith("评论" + i));
		}

		for (int i = 0; i < 2; i++) {
			Intent edit = new Intent(RuntimeEnvironment.getApplication(), PostsPlayActivity.class);
			edit.putExtra("objectId", post.getObjectId());
			// objId opens a follow-up for editing. The photo grid shows the first follow-up's one
			// photo and nothing for the second, where a missing adapter counts as zero.
			edit.putExtra("objId", follows[i].getObjectId());
			play = Route.start(edit);
			GridView photosShown = (GridView) play.findViewById(R.id.showPhotos);
			assertEquals(1 - i, photosShown.getAdapter() == null ? 0 : photosShown.getAdapter().getCount());
		}

		play = open(post);
		// A text of exactly 300 characters is already refused with a toast, and no follow-up is
		// saved.
		char[] long300 = new char[300];
		Arrays.fill(long300, '长');
		((EditText) play.findViewById(R.id.editThreadPosts)).setText(new String(long300));
		play.findViewById(R.id.sendThreadPosts).performClick();
		Route.idle();
		assertEquals("对不起，你的字数超过300", ShadowToast.getTextOfLatestToast());
		assertEquals(2, followUps(post).size());

		ArrayList<String> gone = new ArrayList<String>();
		// createTempFile is used here only to find the temp directory, and gone.jpg there is never
		// created. Sending with it shows its path in a toast and saves nothing.
		gone.add(new File(File.createTempFile("photo", ".jpg").getParent(), "gone.jpg").getPath());
		play.findViewById(R.id.addThreadPosts).performClick();
		shadowOf(play).receiveResult(shadowOf(play).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", gone));
		((EditText) play.findViewById(R.id.editThreadPosts)).setText("四楼");
		play.findViewById(R.id.sendThreadPosts).performClick();
		Route.idle();
		assertEquals(gone.get(0), ShadowToast.getTextOfLatestToast());
		assertEquals(2, followUps(post).size());
	}
}
