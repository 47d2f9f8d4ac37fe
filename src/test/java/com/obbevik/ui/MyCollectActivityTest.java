/*
 * Walks the collections screen reached from the me tab. One collection row links posts, goods and
 * activities through three relations, and each tab button must list its own relation. The test
 * then uses the edit mode from the title bar to delete goods. After each delete it checks both the
 * list and the stored relations.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.obbevik.R;
import com.obbevik.ui.publishposts.PostsPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	/**
	 * Saves one row of any class with the given name key. sellPrice and content are added whatever
	 * the class, so this one helper serves posts, goods and activities.
	 */
	static AVObject row(String cls, String key, String name) throws Exception {
		AVObject o = new AVObject(cls);
		o.put(key, name);
		o.put("sellPrice", 12.5);
		o.put("content", name + "介绍");
		o.save();
		return o;
	}

	static View item(ListView list, int position) {
		// Builds a new row view on each call, so clicks land on that view, not on the one shown on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void collectionsOfEachTabAreShownAndOneGoodsIsRemoved() throws Exception {
		AVObject collect = new AVObject("ECCollectInfo_2");
		collect.put("user", MallData.user("买家"));
		// Saved first so the collection exists as a row, then saved again after the relations are
		// added.
		collect.save();
		AVObject post = row("SQPosts", "title", "手办分享");
		collect.getRelation("posts").add(post);
		collect.getRelation("goods").add(row("ECGoods", "name", "徽章"));
		collect.getRelation("goods").add(row("ECGoods", "name", "挂件"));
		collect.getRelation("activityNew").add(row("ECActivityNew", "name", "漫展"));
		collect.save();

		Activity index = Route.launch().get();
		index.findViewById(R.id.index_me).performClick();
		Route.idle();
		Activity screen = Route.open(index, R.id.meCollect);
		ListView list = (ListView) screen.findViewById(R.id.mlv_shop);
		// The posts tab is the one shown first, holding the single collected post.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("手办分享", CommentActivityTest.text(item(list, 0), R.id.mshop_name));
		item(list, 0).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(PostsPlayActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post.getObjectId(), open.getStringExtra("objectId"));

		screen.findViewById(R.id.mBtn_huodong).performClick();
		Route.idle();
		assertEquals("漫展", CommentActivityTest.text(item(list, 0), R.id.mshop_name));

		screen.findViewById(R.id.mBtn_chanpin).performClick();
		Route.idle();
		assertEquals(2, list.getAdapter().getCount());
		// Clears earlier intents so that the null below proves the goods row itself starts
		// nothing.
		shadowOf(screen).clearNextStartedActivities();
		item(list, 0).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());

		ViewGroup title = (ViewGroup) screen.findViewById(R.id.title_bar);
		// The title bar's last child is tapped to enter edit mode, where each row has a select
		// box.
		title.getChildAt(title.getChildCount() - 1).performClick();
		item(list, 0).findViewById(R.id.select).performClick();
		// Deletes the first goods row, which leaves the other goods row and both other relations
		// untouched.
		screen.findViewById(R.id.delete_shop).performClick();
		Route.idle();
		assertEquals(1, list.getAdapter().getCount());
		AVObject stored = AVQuery.getQuery("ECCollectInfo_2").find().get(0);
		assertEquals("挂件", stored.getRelation("goods").getQuery().find().get(0).getString("name"));
		assertEquals(1, stored.getRelation("goods").getQuery().find().size());
		assertEquals(1, stored.getRelation("posts").getQuery().find().size());
		assertEquals(1, stored.getRelation("activityNew").getQuery().find().size());

		title.getChildAt(title.getChildCount() - 1).performClick();
		// Select all followed by delete must empty the goods relation.
		screen.findViewById(R.id.selectAll).performClick();
		screen.findViewById(R.id.delete_shop).performClick();
		Route.idle();
		assertEquals(0, stored.getRelation("goods").getQuery().find().size());
	}
}
