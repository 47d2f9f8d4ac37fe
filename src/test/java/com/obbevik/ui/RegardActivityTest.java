/*
 * Drives the help screen reached from the Me tab by taps, checking that each entry opens its
 * screen and that feedback is refused when empty and stored in ECOpinion otherwise. help() gives
 * both tests the same way in through Route, and title() reads a screen's title text.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegardActivityTest {

	@Before
	public void setUp() {
		// The exact count of one saved opinion below assumes each test starts from this reset.
		AVOSCloud.reset();
	}

	/** The help screen, from the Me tab (no login needed). */
	static Activity help() throws Exception {
		Activity index = Route.launch().get();
		// The Me tab is tapped and the looper idled first, because meRegard is only opened from
		// that tab.
		index.findViewById(R.id.index_me).performClick();
		Route.idle();
		return Route.open(index, R.id.meRegard);
	}

	static String title(Activity a) {
		// Reads the title from the title bar's second child (index 1), cast to TextView; a title
		// bar with another layout gives a wrong text or a ClassCastException.
		return ((TextView) ((ViewGroup) a.findViewById(R.id.title_bar)).getChildAt(1)).getText().toString();
	}

	@Test
	public void helpOpensServiceInfoAboutAndTradeTerms() throws Exception {
		Activity help = help();
		assertEquals("购买须知", title(Route.open(help, R.id.mPurchase)));
		Activity about = Route.open(help, R.id.mRegard);
		assertTrue(((TextView) about.findViewById(R.id.versionCode)).getText().toString().startsWith("版本号"));
		Activity terms = Route.open(help, R.id.mTransaction);
		assertEquals(OneEjectActivity.class, terms.getClass());
		assertEquals(true, terms.getIntent().getBooleanExtra("display", false));
	}

	@Test
	public void feedbackIsSavedAndAnEmptyOneIsRefused() throws Exception {
		Activity opinion = Route.open(help(), R.id.mRetroaction);
		ViewGroup title = (ViewGroup) opinion.findViewById(R.id.title_bar);
		// The last child of the title bar is the submit control; with the box still empty the tap
		// must only show the toast.
		title.getChildAt(title.getChildCount() - 1).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) opinion.findViewById(R.id.opinionEdit)).setText("希望增加夜间模式");
		title.getChildAt(title.getChildCount() - 1).performClick();
		// Idling lets the save and its callback run before the store is queried and the toast and
		// finish are checked.
		Route.idle();
		List<AVObject> saved = AVQuery.getQuery("ECOpinion").find();
		assertEquals(1, saved.size());
		assertEquals("希望增加夜间模式", saved.get(0).getString("content"));
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		assertTrue(opinion.isFinishing());
	}
}
