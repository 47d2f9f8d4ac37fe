/*
 * Checks the photo picker without real media. A content provider is registered under the
 * MediaStore authority, and it answers every query with two fixed image paths. The test starts
 * PhotoShowAllActivity and ticks one grid cell. It then presses the title bar's last button and
 * reads back the "data" list of paths the picker returns. AVOSCloud.reset() and the provider
 * registration run before each test, so the picker always sees the same two rows.
 */
package com.obbevik.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowAllActivityTest {

	/** The device's image store holding two images, newest first. */
	public static class Images extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * The projection, selection, arguments and sort order are all ignored, and every call
		 * returns a new cursor holding the same two rows. The cursor has only the DATA column, so
		 * the picker can read nothing else from it. Because b.jpg is added first, grid position 1
		 * is a.jpg.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/sdcard/DCIM/b.jpg" });
			c.addRow(new Object[] { "/sdcard/DCIM/a.jpg" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// This is registered before the activity is built, so the picker's first query already
		// reaches Images.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Images());
	}

	/** The picker lists the device's images; the one ticked comes back as "data". */
	@Test
	public void pickOnePhoto() throws Exception {
		// The "count" extra is passed as 0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowAllActivity.class).putExtra("count", 0);
		Activity picker = Robolectric.buildActivity(PhotoShowAllActivity.class, intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.photoShowGrid);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is a.jpg. No view is passed, so the picker must act on the position and id
		// alone.
		grid.performItemClick(null, 1, 1);
		ViewGroup bar = (ViewGroup) picker.findViewById(R.id.photoShowBar);
		// The confirm button is taken to be the bar's last child. The picker returns RESULT_OK
		// with only the ticked path.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<?> data = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("data");
		assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), data);
	}
}
