/*
 * Builds two activities under Robolectric, each starting from an empty in-memory store. It checks
 * that OriginalityActivity shows its sortGoods view and finishes when its title bar is clicked. It
 * also checks that TsCity_ShopActivity turns the tapped price tab white, greys it again when
 * another tab is tapped, and finishes from its back view.
 */
package com.valderio.consult.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two goods-grid shells nothing starts: they show their bars and close from them. */
@RunWith(RobolectricTestRunner.class)
public class OriginalityActivityTest {

	@Before
	public void setUp() {
		// Empties the stored objects, files, pushes and SMS log so nothing from an earlier test
		// reaches these screens.
		AVOSCloud.reset();
	}

	@Test
	public void originalityShowsItsGridAndClosesFromTheTitle() {
		Activity screen = Robolectric.buildActivity(OriginalityActivity.class).setup().get();
		assertTrue(screen.findViewById(R.id.sortGoods).isShown());
		screen.findViewById(R.id.mtitleBar).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cityShopHighlightsTheTappedPriceTab() {
		Activity screen = Robolectric.buildActivity(TsCity_ShopActivity.class).setup().get();
		TextView second = (TextView) screen.findViewById(R.id.textPrice02);
		second.performClick();
		assertEquals(Color.WHITE, second.getCurrentTextColor());
		screen.findViewById(R.id.textPrice03).performClick();
		// Tapping textPrice03 must turn textPrice02 back to the grey #adadad, so only the tapped
		// tab stays white.
		assertEquals(Color.parseColor("#adadad"), second.getCurrentTextColor());
		screen.findViewById(R.id.back_city).performClick();
		assertTrue(screen.isFinishing());
	}
}
