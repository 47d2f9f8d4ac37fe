/*
 * Hosts TransactionFragment in the index screen's content area and checks its feed and its
 * same-city grid. The goods helper saves unsold JYGoods records of a chosen type. Background loads
 * run directly on the calling thread. The show helper returns the fragment's root view for
 * lookups.
 */
package com.obbevik.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.CommentActivityTest;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Date;

/** The older trade screen, hosted where the app hosts its newer version: the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TransactionFragmentTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/** An unsold goods item of the given type with one photo. */
	static AVObject goods(AVUser owner, String name, int goodType) throws Exception {
		AVObject g = new AVObject("JYGoods");
		g.put("owner", owner);
		g.put("name", name);
		g.put("price", 30);
		g.put("costPrice", 50);
		g.put("sold", false);
		g.put("goodType", goodType);
		g.put("polishDate", new Date());
		g.put("images", Arrays.asList(MallData.file("a.png")));
		g.save();
		return g;
	}

	/** Shows the fragment in the home screen's content area. */
	static View show(Fragment fragment) {
		// The fragment is added beside whatever the index screen already shows in R.id.content.
		// Route.idle() runs before the view is read.
		IndexActivity index = Route.launch().get();
		index.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		Route.idle();
		return fragment.getView();
	}

	@Test
	public void feedAndSameCityGridShowTheUnsoldGoods() throws Exception {
		AVUser owner = MallData.user("卖家");
		goods(owner, "旧书", 2);
		// The sold flag is set on this item after its save and never saved again. With 已售 saved as
		// sold, the feed count of 2 matches 旧书 and this item.
		goods(owner, "手办", 2).put("sold", true);
		AVObject sold = goods(owner, "已售", 2);
		sold.put("sold", true);
		sold.save();
		View root = show(new TransactionFragment());
		ListView feed = (ListView) root.findViewById(R.id.listView);
		assertEquals(2, feed.getAdapter().getCount());
		// A stored price of 30 is shown as "￥30.00" in the first row.
		assertEquals("￥30.00", CommentActivityTest.text(feed.getAdapter().getView(0, null, feed), R.id.itemDynamicPrice));

		// The view with id two shows sameCityLinear, whose category grid holds 2 entries.
		root.findViewById(R.id.two).performClick();
		Route.idle();
		assertEquals(View.VISIBLE, root.findViewById(R.id.sameCityLinear).getVisibility());
		assertEquals(2, ((GridView) root.findViewById(R.id.cateFilterGrid)).getAdapter().getCount());
	}
}
