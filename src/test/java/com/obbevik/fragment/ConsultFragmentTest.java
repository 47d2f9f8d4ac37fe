/*
 * Robolectric tests that save ECActivityNew events, with begin and end times in epoch seconds
 * stored as strings. Each test hosts ConsultFragment or NewConsultFragment in a bare
 * FragmentActivity whose intent carries an index extra. They check which events each list shows,
 * in what order, and which activity a tap starts with which aid extra.
 */
package com.obbevik.fragment;

import static com.obbevik.ui.MallData.file;
import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.MallData;
import com.obbevik.ui.MoreSponsor;
import com.obbevik.ui.Route;
import com.obbevik.ui.ShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ConsultFragmentTest {

	/**
	 * Epoch seconds, taken once per test instance; every event's dates are offsets from this
	 * value.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Adds the fragment to android.R.id.content of a FragmentActivity started with the given
	 * index, then idles before the caller looks up its views.
	 */
	private static FragmentActivity host(int index, Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("index", index)).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		idle();
		return host;
	}

	/**
	 * Every event began an hour ago. endsIn is the number of seconds from now to its end, so -60
	 * means it ended a minute ago.
	 */
	private AVObject event(String name, long endsIn, int detailCate, int mainCate, boolean top) throws Exception {
		AVObject a = new AVObject("ECActivityNew");
		a.put("name", name);
		a.put("thumb", file("thumb.png"));
		a.put("beginDate", String.valueOf(now - 3600));
		a.put("endDate", String.valueOf(now + endsIn));
		a.put("detailCate", detailCate);
		a.put("mainCate", mainCate);
		a.put("topSetAble", top);
		a.save();
		return a;
	}

	private static String name(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void eventListsOpenTheEventPage() throws Exception {
		event("漫画展", 86400, 0, 0, false);
		AVObject pinned = event("动漫节", 7 * 86400, 0, 0, true);
		event("已结束", -60, 0, 0, false);
		FragmentActivity host = host(0, new ConsultFragment());
		ListView list = (ListView) host.findViewById(R.id.consult_list);
		// The ended event is left out. The pinned event (topSetAble true) is expected first,
		// although it ends six days later than the other.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("动漫节", name(list, 0, R.id.mText_marketName));
		// showMore is tapped both before and after a row tap, and each tap must start MoreSponsor.
		host.findViewById(R.id.showMore).performClick();
		assertEquals(MoreSponsor.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_image).performClick();
		Intent show = shadowOf(host).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(pinned.getObjectId(), show.getStringExtra("aid"));
		host.findViewById(R.id.showMore).performClick();
		assertEquals(MoreSponsor.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// This event's begin and end both lie an hour back. NewConsultFragment at index 1 is
		// expected to list all four saved events, ended ones included, with this last-saved one
		// first.
		AVObject fresh = event("新活动", -3600, 0, 0, false);
		host = host(1, new NewConsultFragment());
		list = (ListView) host.findViewById(R.id.rotate_header_grid_view);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("新活动", name(list, 0, R.id.textView));
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageView).performClick();
		assertEquals(fresh.getObjectId(), shadowOf(host).getNextStartedActivity().getStringExtra("aid"));
	}

	@Test
	public void eventTabsPickByCategoryAndIndex() throws Exception {
		event("市集", 86400, 0, 0, false);
		event("艺术展", 86400, 1, 0, false);
		event("主会场", 86400, 0, 1, false);
		FragmentActivity host = host(0, new ConsultFragment());
		ListView list = (ListView) host.findViewById(R.id.consult_list);
		assertEquals(View.VISIBLE, host.findViewById(R.id.mlinear_titleBar).getVisibility());
		// By default only the event with both categories 0 is listed. The Arts tab switches to the
		// detailCate 1 event, and the Event tab shows two rows, as many as there are mainCate 0
		// events.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("市集", name(list, 0, R.id.mText_marketName));
		host.findViewById(R.id.mlv_Arts).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("艺术展", name(list, 0, R.id.mText_marketName));
		host.findViewById(R.id.mlv_Event).performClick();
		idle();
		assertEquals(2, list.getAdapter().getCount());

		host = host(1, new ConsultFragment());
		list = (ListView) host.findViewById(R.id.consult_list);
		// At index 1 the category bar is hidden and only the mainCate 1 event is listed.
		assertEquals(View.GONE, host.findViewById(R.id.mlinear_titleBar).getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("主会场", name(list, 0, R.id.mText_marketName));
	}
}
