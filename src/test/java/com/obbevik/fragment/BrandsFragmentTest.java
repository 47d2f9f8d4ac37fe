/*
 * Robolectric tests that save ECStore and ECTopStore objects, then read the adapters of two lists
 * directly. One is the featured list on IndexActivity tab 3; the other is the store directory,
 * shown on tab 5 or by a BrandsFragment added to a bare FragmentActivity. They check row counts,
 * sort letters and order, text filtering, side bar selection, and the storeId extra of the intent
 * that a row click starts. setUp makes paused AsyncTasks run inline through a direct executor, so
 * background work finishes on the test thread. The last test swaps in an executor that holds
 * tasks, so it can choose when a reload completes.
 */
package com.obbevik.fragment;

import static com.obbevik.ui.MallData.file;
import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.ApexZhangActivity;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.MyStoreActivity;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;


@RunWith(RobolectricTestRunner.class)
public class BrandsFragmentTest {

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** No logo: the image loader's threads would show it after a short test has ended, in the next test's start. */
	private static AVObject store(String name, int storeType, boolean certified) throws Exception {
		AVObject store = new AVObject("ECStore");
		store.put("name", name);
		store.put("storeType", storeType);
		store.put("isCertificated", certified);
		// Saving gives the store an objectId, which the tests later compare with the storeId extra
		// of started intents.
		store.save();
		return store;
	}

	/**
	 * Selects the tab, lets queued work run, and returns the window's decor view so findViewById
	 * reaches views of whichever fragment the tab shows.
	 */
	private static View tab(IndexActivity index, int tab) {
		index.setTabSelection(tab);
		idle();
		return index.getWindow().getDecorView();
	}

	@Test
	public void featuredStoresAndBrandDirectory() throws Exception {
		// Only the top store has storeType 1, and one of the four storeType 2 stores is not
		// certified. The directory below is expected to list just the three certified storeType 2
		// stores.
		AVObject top = store("精选漫控店", 1, true);
		AVObject featured = new AVObject("ECTopStore");
		featured.put("type", 2);
		featured.put("store", top);
		featured.put("banner", file("banner.png"));
		featured.put("isImage", true);
		featured.put("image", file("zhang.png"));
		featured.save();
		AVObject bei = store("北京动漫", 2, true);
		store("阿狸小铺", 2, true);
		store("7号店", 2, true);
		store("未认证店", 2, false);

		IndexActivity index = Route.launch().get();
		ListView featuredList = (ListView) tab(index, 3).findViewById(R.id.featurdslistView);
		assertEquals(1, featuredList.getAdapter().getCount());
		// getView with a null convertView builds a new row, so the clicks below go through the
		// listeners that getView sets.
		View row = featuredList.getAdapter().getView(0, null, featuredList);
		row.findViewById(R.id.item_featurrds).performClick();
		Intent store = shadowOf(index).getNextStartedActivity();
		// One click can start more than one activity, so intents are taken off the queue until the
		// MyStoreActivity one turns up.
		while (!MyStoreActivity.class.getName().equals(store.getComponent().getClassName())) {
			store = shadowOf(index).getNextStartedActivity();
		}
		assertEquals(top.getObjectId(), store.getStringExtra("storeId"));
		// isImage is true on this entry, so the row's image button is expected to show. Its click
		// starts ApexZhangActivity, which is built from that intent and must finish once its image
		// is tapped.
		assertEquals(View.VISIBLE, row.findViewById(R.id.isImageBack).getVisibility());
		row.findViewById(R.id.isImageBack).performClick();
		ApexZhangActivity zhang = Robolectric.buildActivity(ApexZhangActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
		zhang.findViewById(R.id.mImageZhang).performClick();
		assertTrue(zhang.isFinishing());

		View brands = tab(index, 5);
		ListView list = (ListView) brands.findViewById(R.id.lv_local);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The directory carries section letters: the first row shows "A", and the name that begins
		// with a digit sorts last, at position 2.
		assertEquals("A", ((TextView) first.findViewById(R.id.sortLetter)).getText().toString());
		assertEquals("阿狸小铺", ((TextView) first.findViewById(R.id.sortName)).getText().toString());
		assertEquals("7号店", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.sortName)).getText().toString());

		((EditText) brands.findViewById(R.id.filter_edit)).setText("bei");
		// The Latin filter text "bei" is expected to leave exactly one row, the store held in bei,
		// whose name is written in Chinese characters.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(bei.getObjectId(), shadowOf(index).getNextStartedActivity().getStringExtra("storeId"));
	}

	@Test
	public void storeTypeByIndexFilterBySubstringAndSideBarJump() throws Exception {
		store("阿狸小铺", 1, true);
		store("北京动漫", 1, true);
		store("北海漫画", 1, true);
		store("成都漫展", 1, true);
		store("店铺二", 2, true);
		// With index 0 the fragment is expected to list the four storeType 1 stores and leave out
		// the storeType 2 one.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class, new Intent().putExtra("index", 0)).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BrandsFragment()).commit();
		idle();
		ListView list = (ListView) host.findViewById(R.id.lv_local);
		assertEquals(4, list.getAdapter().getCount());

		EditText filter = (EditText) host.findViewById(R.id.filter_edit);
		// Filtering is by substring: three of the four names contain this character, "xyz" matches
		// none, and an empty filter brings all four back.
		filter.setText("漫");
		assertEquals(3, list.getAdapter().getCount());
		filter.setText("xyz");
		assertEquals(0, list.getAdapter().getCount());
		filter.setText("");
		assertEquals(4, list.getAdapter().getCount());

		View sideBar = host.findViewById(R.id.sideBar);
		// The side bar is split into 27 equal slots, and 2.5 slots down is the middle of the third
		// slot. That slot is expected to be "C" and to select position 3, the first store after
		// the three sorted before it.
		float y = sideBar.getHeight() * 2.5f / 27;
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at x 5, inside the bar, is enough for the letter to show and the
		// list to jump.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("C", ((TextView) host.findViewById(R.id.dialog)).getText().toString());
		assertEquals(3, list.getSelectedItemPosition());
	}

	@Test
	public void featuredRowsKeepTheirOwnStoreAcrossRecyclingReloadsAndLeaving() throws Exception {
		AVObject withImage = new AVObject("ECTopStore");
		withImage.put("type", 2);
		withImage.put("sort", 2);
		withImage.put("store", store("甲店", 1, true));
		withImage.put("isImage", true);
		withImage.save();
		AVObject plainStore = store("乙店", 1, true);
		AVObject plain = new AVObject("ECTopStore");
		plain.put("type", 2);
		plain.put("sort", 1);
		plain.put("store", plainStore);
		plain.save();
		ActivityController<IndexActivity> controller = Route.launch();
		IndexActivity index = controller.get();
		ListView list = (ListView) tab(index, 3).findViewById(R.id.featurdslistView);
		// Passing the row built for position 0 as convertView recycles it for position 1, the
		// entry with sort 1 and no isImage. The recycled row must hide the image button and open
		// its own store.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.GONE, row.findViewById(R.id.isImageBack).getVisibility());
		// Earlier clicks left intents queued; clearing them makes the next intent the one from
		// this click.
		shadowOf(index).clearNextStartedActivities();
		row.findViewById(R.id.item_featurrds).performClick();
		assertEquals(plainStore.getObjectId(), shadowOf(index).getNextStartedActivity().getStringExtra("storeId"));

		final List<Runnable> held = new ArrayList<>();
		// From here AsyncTasks are queued in held instead of run, so each reload finishes only
		// when the test runs its task.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				held.add(command);
			}
		});
		plain.delete();
		Fragment featured = index.getSupportFragmentManager().findFragmentById(R.id.content);
		// Detaching and attaching the featured fragment makes it load again. That load's task
		// waits in held, while the plain entry is already deleted.
		index.getSupportFragmentManager().beginTransaction().detach(featured).attach(featured).commit();
		idle();
		// Running the held load alone must leave the shown rows as they were: position 1 still
		// opens the deleted entry's store. Only after idle does the adapter drop to one row.
		held.remove(0).run();
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_featurrds).performClick();
		assertEquals(plainStore.getObjectId(), shadowOf(index).getNextStartedActivity().getStringExtra("storeId"));
		idle();
		assertEquals(1, list.getAdapter().getCount());

		// A second reload is queued, then the activity is destroyed before its task runs. Running
		// that task late and idling must not throw.
		index.getSupportFragmentManager().beginTransaction().detach(featured).attach(featured).commit();
		idle();
		controller.pause().stop().destroy();
		held.remove(0).run();
		idle();
	}
}
