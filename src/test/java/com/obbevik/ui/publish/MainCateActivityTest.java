/*
 * Checks category picking in the publish flow against a backend seeded with two JYCate rows.
 * MainCateOneActivity opens MainCateActivity, and the chosen row comes back to it as "dataId".
 * MainCateOneActivity then passes it on as its own result. DetailCateActivity is checked on its
 * own, driven only by its start extras. The helpers come from PublishActivity01Test.
 */
package com.obbevik.ui.publish;

import static com.obbevik.ui.publish.PublishActivity01Test.answer;
import static com.obbevik.ui.publish.PublishActivity01Test.cate;
import static com.obbevik.ui.publish.PublishActivity01Test.click;
import static com.obbevik.ui.publish.PublishActivity01Test.open;
import static com.obbevik.ui.publish.PublishActivity01Test.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainCateActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so the category list holds only the two rows this test saves.
		AVOSCloud.reset();
	}

	@Test
	public void pickCategory() throws Exception {
		cate("图书", 1);
		// Sort 2 is listed first, so row 0 is "手办" and row 1 is "图书". Its object id is what row 0
		// must return.
		String figures = cate("手办", 2).getObjectId();
		MainCateOneActivity groups = Robolectric.buildActivity(MainCateOneActivity.class).setup().get();
		// Tapping tideAdd before a group is chosen only shows a toast and starts nothing.
		click(groups, R.id.tideAdd);
		assertEquals("请选择 动漫一族", ShadowToast.getTextOfLatestToast());
		click(groups, R.id.AnimationAdd);
		MainCateActivity cates = open(groups, MainCateActivity.class);
		assertEquals("图书", ((TextView) row(cates, R.id.listMainCate, 1).findViewById(R.id.cityName)).getText().toString());
		// Row 0 carries sort 2, so this tap must set the id of the "手办" row, not of the first
		// category saved.
		row(cates, R.id.listMainCate, 0).findViewById(R.id.mCityCommit).performClick();
		assertEquals(figures, shadowOf(cates).getResultIntent().getStringExtra("dataId"));
		// answer() fails unless the category screen has already finished, so the tap above must
		// also close it.
		answer(groups, cates);
		Intent picked = shadowOf(groups).getResultIntent();
		assertEquals(400, shadowOf(groups).getResultCode());
		// Name and type are joined into one string so a single assertion checks both. The type 2
		// equals the picked row's sort.
		assertEquals("手办 2", picked.getStringExtra("mainCate") + " " + picked.getIntExtra("cateType", 0));

		// The list shown is exactly "dataCate" in order, so row 1 is "漫画".
		Intent details = new Intent().putExtra("cateName", "图书").putExtra("dataCate", new ArrayList<String>(Arrays.asList("小说", "漫画")));
		DetailCateActivity detail = Robolectric.buildActivity(DetailCateActivity.class, details).setup().get();
		row(detail, R.id.listDetailCate, 1).findViewById(R.id.mCityCommit).performClick();
		assertEquals(400, shadowOf(detail).getResultCode());
		assertEquals("漫画", shadowOf(detail).getResultIntent().getStringExtra("data"));
	}
}
