/*
 * Tests ConcernSilkOtherActivity, which lists another user's fans or follows from the SilkConcern
 * and otherObjId extras. As the titles show, 3 gives the fans list and 2 the follows list. Each
 * row's button shows whether the signed-in user follows that person. The signed-in user's own row
 * hides the button. An avatar opens TransMeActivity for oneself and a profile, by objectId, for
 * anyone else. When logged out, a follow tap starts LoginActivity and the list is left as it was.
 */
package com.obbevik.ui.transaction;

import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.linearlistview.LinearListView;
import com.obbevik.R;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.valderio.consult.view.TitleRelativeLayout;
import com.obbevik.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConcernSilkOtherActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	static ConcernSilkOtherActivity start(AVUser other, int which) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConcernSilkOtherActivity.class);
		// 3 selects the fans list and 2 the follows list, and the title text follows from this
		// choice.
		intent.putExtra("SilkConcern", which);
		intent.putExtra("otherObjId", other.getObjectId());
		ConcernSilkOtherActivity page = Robolectric.buildActivity(ConcernSilkOtherActivity.class, intent).setup().get();
		idle();
		return page;
	}

	@Test
	public void otherUsersFans() throws Exception {
		AVUser other = user("ta");
		AVUser fan = user("粉丝");
		fan.followInBackground(other.getObjectId(), null);
		// me is made after fan, so me is the signed-in user when the page opens.
		AVUser me = user("me");
		me.followInBackground(other.getObjectId(), null);

		ConcernSilkOtherActivity page = start(other, 3);
		assertEquals("ta的粉丝", ((TextView) ((TitleRelativeLayout) page.findViewById(R.id.silkConcernTitle)).getChildAt(1)).getText().toString());
		LinearListView list = (LinearListView) page.findViewById(R.id.listViewConcern);
		// The fans of ta are fan and me, and me's row comes first.
		assertEquals(2, list.getChildCount());
		// The signed-in user's own row keeps its button but makes it invisible.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.commentReply).getVisibility());
		TextView follow = (TextView) list.getChildAt(1).findViewById(R.id.commentReply);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		idle();
		assertEquals("已关注", follow.getText().toString());
		// fan had no followers before, so me following fan makes 1.
		assertEquals(1, AVUser.followerQuery(fan.getObjectId(), AVUser.class).find().size());
		list.getChildAt(0).findViewById(R.id.avatorLogo).performClick();
		// Tapping one's own avatar opens TransMeActivity rather than a profile page.
		assertEquals(TransMeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		list.getChildAt(1).findViewById(R.id.avatorLogo).performClick();
		assertEquals(fan.getObjectId(), shadowOf(page).getNextStartedActivity().getStringExtra("objectId"));
	}

	@Test
	public void otherUsersFollowsShowWhomIFollow() throws Exception {
		AVUser star = user("明星");
		AVUser pal = user("朋友");
		AVUser other = user("ta");
		other.followInBackground(star.getObjectId(), null);
		other.followInBackground(pal.getObjectId(), null);
		user("me").followInBackground(pal.getObjectId(), null);

		LinearListView list = (LinearListView) start(other, 2).findViewById(R.id.listViewConcern);
		assertEquals(2, list.getChildCount());
		// Rows are matched by nickname, so the loop holds in any row order. Of ta's two follows,
		// only 朋友 is also followed by me.
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			boolean mine = "朋友".equals(((TextView) row.findViewById(R.id.nickName)).getText().toString());
			assertEquals(mine ? "已关注" : "关注", ((TextView) row.findViewById(R.id.commentReply)).getText().toString());
		}
	}

	@Test
	public void otherUsersFollowsLoggedOut() throws Exception {
		AVUser star = user("明星");
		AVUser other = user("ta");
		other.followInBackground(star.getObjectId(), null);
		// The follow relation is stored before logging out, so the page opens with data present
		// but no signed-in user.
		AVUser.logOut();

		ConcernSilkOtherActivity page = start(other, 2);
		assertEquals("ta的关注", ((TextView) ((TitleRelativeLayout) page.findViewById(R.id.silkConcernTitle)).getChildAt(1)).getText().toString());
		LinearListView list = (LinearListView) page.findViewById(R.id.listViewConcern);
		assertEquals("明星", ((TextView) list.getChildAt(0).findViewById(R.id.nickName)).getText().toString());
		list.getChildAt(0).findViewById(R.id.commentReply).performClick();
		// The tap only starts the login screen, and the list keeps its single row.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, list.getChildCount());
	}
}
