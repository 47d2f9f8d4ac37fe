/*
 * Opens TransBossActivity for another user's shop, passing the boss's objectId. It checks the
 * header, the goods grid and the follow count, the toast behind mEnter, and the follows tab. Goods
 * and follows are stored first, and me is made last so that the page is viewed by someone other
 * than the boss. A tap on a followed user's avatar opens TransBossActivity again, this time for
 * that user.
 */
package com.obbevik.ui.transaction;

import static com.obbevik.ui.transaction.TransMeActivityTest.goods;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.transaction.TransMeActivityTest.list;
import static com.obbevik.ui.MallData.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransBossActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	@Test
	public void idleMarketOfAnotherUser() throws Exception {
		AVUser star = user("明星");
		AVUser boss = user("老板");
		goods(boss, "旧书", false);
		goods(boss, "旧鞋", true);
		boss.followInBackground(star.getObjectId(), null);
		// me is made last, so the boss is not the signed-in viewer.
		user("me");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransBossActivity.class);
		intent.putExtra("objectId", boss.getObjectId());
		TransBossActivity page = Robolectric.buildActivity(TransBossActivity.class, intent).setup().get();
		idle();
		assertEquals("老板", ((TextView) page.findViewById(R.id.nickname)).getText().toString());
		// The boss has one unsold and one sold item. selledNum reads 2 and the grid lists both, so
		// sold goods stay in this grid.
		assertEquals("2", ((TextView) page.findViewById(R.id.selledNum)).getText().toString());
		assertEquals(2, ((GridView) page.findViewById(R.id.grid_Shop)).getAdapter().getCount());
		// focusNum counts whom the boss follows, and that is only 明星.
		assertEquals("1", ((TextView) page.findViewById(R.id.focusNum)).getText().toString());

		page.findViewById(R.id.mEnter).performClick();
		assertEquals("暂时没有开通", ShadowToast.getTextOfLatestToast());

		// Tab three shows the follows list, and list() lays it out so that its row views exist.
		page.findViewById(R.id.three).performClick();
		ListView follows = list(page, R.id.listView);
		assertEquals("明星", ((TextView) follows.getChildAt(0).findViewById(R.id.nickName)).getText().toString());
		follows.getChildAt(0).findViewById(R.id.avatorLogo).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		// Profile links from this page open TransBossActivity again, not TransOtherActivity.
		assertEquals(TransBossActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(star.getObjectId(), next.getStringExtra("objectId"));
	}
}
