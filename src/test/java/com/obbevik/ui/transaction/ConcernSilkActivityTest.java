package com.obbevik.ui.transaction;

import static com.obbevik.ui.transaction.TransMeActivityTest.confirm;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.linearlistview.LinearListView;
import com.obbevik.R;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.valderio.consult.view.TitleRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConcernSilkActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	static String label(LinearListView list, int row) {
		// commentReply is each row's follow button, and its text shows the follow state.
		return ((TextView) list.getChildAt(row).findViewById(R.id.commentReply)).getText().toString();
	}

	static ConcernSilkActivity open(TransMeActivity page, int area) {
		page.findViewById(area).performClick();
		// The started intent carries the extras TransMeActivity set for the tapped area, so which
		// list appears is decided on that page.
		ConcernSilkActivity silk = Robolectric.buildActivity(ConcernSilkActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		idle();
		return silk;
	}

	@Test
	public void myFansAndFollows() throws Exception {
		AVUser a = user("阿甲");
		AVUser b = user("阿乙");
		// me is made last, and the page opened afterwards is me's own page, so the last user made
		// is the signed-in one.
		AVUser me = user("me");
		a.followInBackground(me.getObjectId(), null);
		b.followInBackground(me.getObjectId(), null);
		me.followInBackground(a.getObjectId(), null);
		TransMeActivity page = TransMeActivityTest.start();

		// 我的粉丝: follow back the one not followed yet
		ConcernSilkActivity fans = open(page, R.id.fansLinLout);
		LinearListView list = (LinearListView) fans.findViewById(R.id.listViewConcern);
		assertEquals("我的粉丝", ((TextView) ((TitleRelativeLayout) fans.findViewById(R.id.silkConcernTitle)).getChildAt(1)).getText().toString());
		// There are two fans, with 阿乙 first and 阿甲 second. Only 阿甲 is followed back, so the labels
		// read 关注 and then 已关注.
		assertEquals(2, list.getChildCount());
		assertEquals("阿乙", ((TextView) list.getChildAt(0).findViewById(R.id.nickName)).getText().toString());
		assertEquals("关注", label(list, 0));
		assertEquals("已关注", label(list, 1));
		list.getChildAt(0).findViewById(R.id.commentReply).performClick();
		idle();
		assertEquals("已关注", label(list, 0));
		// After following 阿乙 back, me follows both fans, which gives 2 followees.
		assertEquals(2, AVUser.followeeQuery(me.getObjectId(), AVUser.class).find().size());
		// The avatar, not the button, opens TransOtherActivity, and it passes 阿甲's objectId.
		list.getChildAt(1).findViewById(R.id.avatorLogo).performClick();
		Intent other = shadowOf(fans).getNextStartedActivity();
		assertEquals(TransOtherActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(a.getObjectId(), other.getStringExtra("objectId"));

		// 我的关注: unfollow 阿甲
		ConcernSilkActivity follows = open(page, R.id.concernLinLout);
		list = (LinearListView) follows.findViewById(R.id.listViewConcern);
		assertEquals("我的关注", ((TextView) ((TitleRelativeLayout) follows.findViewById(R.id.silkConcernTitle)).getChildAt(1)).getText().toString());
		assertEquals(2, list.getChildCount());
		assertEquals("阿甲", ((TextView) list.getChildAt(1).findViewById(R.id.nickName)).getText().toString());
		list.getChildAt(1).findViewById(R.id.commentReply).performClick();
		// Unfollowing asks first, and confirm presses the dialog's positive button.
		confirm();
		// The row is removed at once: 2 follows minus 阿甲 leaves only 阿乙.
		assertEquals(1, list.getChildCount());
		assertEquals(b.getObjectId(), AVUser.followeeQuery(me.getObjectId(), AVUser.class).find().get(0).getObjectId());
		// 阿甲's only follower was me, so none remain.
		assertEquals(0, AVUser.followerQuery(a.getObjectId(), AVUser.class).find().size());
	}
}
