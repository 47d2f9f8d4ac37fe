/*
 * Checks the daily sign-in screen, opened each time from the community feed through its sign-in
 * icon. Each test sets up the current user's SQExp row, signs in, and compares the shown level,
 * exp, day count and bonus with the row saved back. The exp helper reads that row for whoever is
 * logged in.
 */
package com.obbevik.ui.MySignin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.SQExpModel;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.obbevik.ui.publishposts.PostsFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MySignActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** The sign-in screen as the feed's sign-in icon opens it. */
	static Activity signIn() throws Exception {
		Activity index = PostsFragmentTest.community();
		// Each call repeats the whole path, so a second sign-in on the same day goes through the
		// same icon.
		return Route.open(index, R.id.imageSigninDay);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static SQExpModel exp() throws Exception {
		AVQuery<SQExpModel> q = AVQuery.getQuery("SQExp");
		// Takes the first match, so this throws for a user with no SQExp row.
		return q.whereEqualTo("user", AVUser.getCurrentUser()).find().get(0);
	}

	/** Signing in the day after adds 10 exp, counts the day in a row, and levels up with its points. */
	@Test
	public void signInNextDayLevelsUp() throws Exception {
		AVUser me = MallData.user("ann");
		SQExpModel row = new SQExpModel();
		row.setUser(me);
		row.setExp(40);
		row.setContinuousDayNumber(3);
		// The last sign-in is exactly one day ago, so today's sign-in continues the run.
		row.setLastSignDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		row.save();

		Activity sign = signIn();
		// From 40 exp the sign-in adds 10, giving 50, shown against 100 at Lv3. The run grows from
		// 3 to 4 days, and the level-up view shows with 30 points. The same values must be saved
		// to the row.
		assertEquals("Lv3", text(sign, R.id.lvGradeCount));
		assertEquals("50", text(sign, R.id.ExperiencePoint01));
		assertEquals("  /  100", text(sign, R.id.ExperiencePoint02));
		assertEquals("4", text(sign, R.id.mySignDay));
		assertEquals(View.VISIBLE, sign.findViewById(R.id.shengjila).getVisibility());
		assertEquals("30", text(sign, R.id.addIntegralTotal));
		assertEquals(50, exp().getExp());
		assertEquals(4, exp().getContinuousDayNumber());
		assertEquals(30, exp().getIntegral());

		// a second visit the same day shows and saves no more exp, and the feed no longer shows the icon
		sign = signIn();
		assertEquals("50", text(sign, R.id.ExperiencePoint01));
		assertEquals(50, exp().getExp());
		assertEquals(View.GONE, PostsFragmentTest.community().findViewById(R.id.imageSigninDay).getVisibility());
	}

	/** A first sign-in makes the user's exp row at level 1 with no points; a gap of days restarts the count and its bonus. */
	@Test
	public void firstSignInAndBrokenRun() throws Exception {
		MallData.user("bob");
		// bob has no SQExp row yet, so signing in must create one.
		Activity sign = signIn();
		assertEquals("Lv1", text(sign, R.id.lvGradeCount));
		assertEquals("1", text(sign, R.id.mySignDay));
		assertEquals("+0", text(sign, R.id.addIntegralTotal));
		assertEquals(View.GONE, sign.findViewById(R.id.shengjila).getVisibility());
		assertEquals(10, exp().getExp());
		assertEquals(0, exp().getIntegral());

		SQExpModel row = exp();
		row.setExp(190);
		// Three days since the last sign-in break the 12-day run.
		row.setLastSignDate(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
		row.setContinuousDayNumber(12);
		row.save();
		sign = signIn();
		// 190 plus 10 gives 200 exp, shown on a bar whose maximum is 300, and the run restarts at
		// 1.
		assertEquals("+10", text(sign, R.id.addlvGradeCount));
		assertEquals("1", text(sign, R.id.mySignDay));
		ProgressBar bar = (ProgressBar) sign.findViewById(R.id.pb_progressbar);
		assertEquals(300, bar.getMax());
		assertEquals(200, bar.getProgress());
		assertEquals(200, exp().getExp());
		assertEquals(1, exp().getContinuousDayNumber());
	}
}
