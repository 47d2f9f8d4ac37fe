/*
 * Drives the app's start path under Robolectric. The launcher activity is built first, and the
 * intent it starts is fed to a fresh IndexActivity. The tip dialog that activity starts is then
 * built and tapped. Each step takes its intent from the previous activity's shadow, so the order
 * of the getNextStartedActivity calls matters. A second IndexActivity built from the same intent
 * checks that the tip is remembered across launches.
 */
package com.obbevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbevik.R;
import com.obbevik.fragment.TransactionFragment01;
import com.obbevik.ui.dialog.DialogTipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		AVOSCloud.reset();
	}

	/** The launcher screen opens the home screen on the trade tab; the first-run tip shows once. */
	@Test
	public void startOpensTradeTabAndTipOnce() {
		// Image loading must already be set up before any activity is built, because nothing in
		// this test sets it up.
		assertTrue(ImageLoader.getInstance().isInited());
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		// Both extras default to 0 here, so a missing extra fails the check rather than passing by
		// chance.
		assertEquals(1, next.getIntExtra("index", 0));
		assertEquals(6, next.getIntExtra("BrandShop", 0));
		assertTrue(home.isFinishing());

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		Route.idle();
		assertEquals("闲置交易", ((TextView) index.findViewById(R.id.tv_title)).getText().toString());
		Fragment shown = index.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(shown instanceof TransactionFragment01 && shown.isVisible());
		Intent tip = shadowOf(index).getNextStartedActivity();
		assertEquals(DialogTipActivity.class.getName(), tip.getComponent().getClassName());

		Activity dialog = Robolectric.buildActivity(DialogTipActivity.class, tip).setup().get();
		dialog.findViewById(R.id.dialogTipLayout).performClick();
		assertTrue(dialog.isFinishing());

		// 第二次启动不再提示
		IndexActivity again = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		Route.idle();
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
