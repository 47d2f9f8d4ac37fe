/*
 * Tests PropImageView by hosting it in a FrameLayout, feeding it synthetic touch events and
 * checking its size and bitmap scale afterward. The touch helper builds each single- or
 * multi-pointer MotionEvent from flat coordinate pairs.
 */
package com.obbevik.view;

import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropImageViewTest {

	private static MotionEvent touch(int action, float... xy) {
		// xy holds x,y pairs, so an odd trailing value is ignored; each pointer's id is its index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now, and the meta, button, device, edge, source
		// and flags values are zero with precision 1.
		return MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The handle, at (110, 280), is dragged and the view grows with it; a second finger zooms it. */
	@Test
	public void dragGrowsTheViewAndTwoFingersZoom() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		PropImageView prop = new PropImageView(activity);
		frame.addView(prop);
		activity.setContentView(frame);
		idle();
		prop.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 110, 280));
		// The handle moves 200 right and 100 down from its press point.
		prop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 310, 380));
		prop.onTouchEvent(touch(MotionEvent.ACTION_UP, 310, 380));
		prop.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
		idle();
		assertEquals(310, prop.getWidth());
		assertEquals(390, prop.getHeight());

		prop.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 310, 380));
		// Pointer index 1 shifted into the action marks the second finger as the one going down.
		prop.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 310, 380, 410, 380));
		// The finger gap widens from 100 to 150, a ratio of 1.5, which the assertion expects as
		// the scale.
		prop.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 310, 380, 460, 380));
		assertEquals(1.5f, prop.getScale(prop.moveBmp), 0.01f);
	}
}
