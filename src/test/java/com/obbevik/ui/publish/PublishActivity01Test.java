/*
 * Drives the whole three-step goods publishing flow through Robolectric, then reads back the saved
 * JYGoods row. Static helpers start screens from the intents their callers recorded and relay
 * results back the way the system would. They also answer the photo and region pickers, and they
 * are reused by MainCateActivityTest. With the direct AsyncTask executor and idle() after each
 * step, background saves finish before the next assertion. Order matters: open() pops the caller's
 * next started intent, so every screen must be opened in the order it was started.
 */
package com.obbevik.ui.publish;

import static com.obbevik.ui.MallData.user;
import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.EmptyAVFile;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.HomeActivity;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.OneEjectActivity;
import com.obbevik.ui.Route;
import com.obbevik.ui.SelectLocation01;
import com.obbevik.ui.SelectLocation03;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PublishActivity01Test {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		// The direct executor makes AsyncTask work run on the calling thread. Without it, saves
		// and loads would still be pending when the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	/**
	 * Saves a JYCate with a name, sort value and logo file, so the row has an object id when it is
	 * returned. Tests compare that id with the ids the screens send back.
	 */
	static AVObject cate(String name, int sort) throws Exception {
		AVObject c = new AVObject("JYCate");
		c.put("cateName", name);
		c.put("sort", sort);
		c.put("cateLogo", MallData.file("logo.png"));
		c.save();
		return c;
	}

	/** Creates the screen the caller started last, as the system would. */
	static <T extends Activity> T open(Activity caller, Class<T> c) {
		// This removes the intent from the caller's queue, so a second open() on the same caller
		// gets the next started screen, or null.
		Intent i = shadowOf(caller).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The screen is built with the recorded intent, so it sees the extras its caller put in.
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void answer(Activity caller, Activity callee) {
		// A screen that set a result but never called finish() fails here instead of silently
		// passing its result back.
		assertTrue(callee.isFinishing());
		// The callee's own start intent serves as the request, so the caller matches the result to
		// the request it made.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** Answers the photo picker the caller started with n new photo files. */
	static void pickPhotos(Activity caller, int n) throws Exception {
		// The picker is never created; its reply is faked right after checking that the caller
		// asked for it.
		Intent request = shadowOf(caller).getNextStartedActivity();
		assertEquals(PhotoShowAllActivity.class.getName(), request.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Real empty temp files are used, so code that checks or uploads the paths finds
			// existing files.
			paths.add(File.createTempFile("photo", ".jpg").getAbsolutePath());
		}
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", paths));
		idle();
	}

	/** The view of one row of a list or grid. */
	static View row(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// A null convertView makes the adapter build a fresh row. Taps on it reach the adapter's
		// listeners, not the list's.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// idle() lets work posted by the click finish before the caller checks anything.
		idle();
	}

	/**
	 * Unlike click(), this does not call idle(), because setting text posts no work the tests wait
	 * on.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The three indexes are positions in the region lists; (2, 1, 2) gives "广东深圳南山区" below.
	 */
	static void pickRegion(Activity caller, int province, int city, int county) {
		SelectLocation01 region = open(caller, SelectLocation01.class);
		ListView list = (ListView) region.findViewById(R.id.listRegion);
		// The same list is tapped twice, first at the province position and then at the city
		// position. Only then is the county screen started.
		list.performItemClick(null, province, province);
		list.performItemClick(null, city, city);
		SelectLocation03 counties = open(region, SelectLocation03.class);
		row(counties, R.id.listLocation, county).findViewById(R.id.mCityCommit).performClick();
		// Results go back from the inside out: first county to region, then region to caller.
		answer(region, counties);
		answer(caller, region);
	}

	@Test
	public void publishFromIndex() throws Exception {
		AVUser me = user("me");
		AVObject books = cate("图书", 1);
		cate("手办", 2);
		// Launching HomeActivity starts IndexActivity, which is built from the intent it recorded.
		IndexActivity index = open(Robolectric.buildActivity(HomeActivity.class).setup().get(), IndexActivity.class);
		click(index, R.id.index_addRelease);
		OneEjectActivity terms = open(index, OneEjectActivity.class);
		click(terms, R.id.lvBack);
		PublishActivity01 step1 = open(terms, PublishActivity01.class);
		click(step1, R.id.selectPhoto);
		pickPhotos(step1, 2);
		// Row 1 is the second photo, so the viewer opens on "2/2".
		row(step1, R.id.showPhotos, 1).findViewById(R.id.showGoods).performClick();
		ViewPagerActivity viewer = open(step1, ViewPagerActivity.class);
		assertEquals("2/2", text(viewer, R.id.photosIndex));
		// Tapping the banner here makes the second image the banner, as the last assertion checks.
		click(viewer, R.id.photosBanner);
		answer(step1, viewer);
		click(step1, R.id.nextStep);

		PublishActivity02 step2 = open(step1, PublishActivity02.class);
		type(step2, R.id.editTitle, "旧书");
		type(step2, R.id.editContent, "九成新");
		click(step2, R.id.selectNew);
		// The choice made in the dialog that selectNew opens is what the saved row later reports
		// as recency false.
		ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		click(step2, R.id.selectCate);
		MainCateActivity cates = open(step2, MainCateActivity.class);
		// Row 1 is "图书", because the higher sort is listed first.
		row(cates, R.id.listMainCate, 1).findViewById(R.id.mCityCommit).performClick();
		answer(step2, cates);
		assertEquals("图书", text(step2, R.id.showCateCommit));
		click(step2, R.id.nextStep);

		PublishActivity03 step3 = open(step2, PublishActivity03.class);
		type(step3, R.id.sellPrice, "12.5");
		click(step3, R.id.llLocation);
		pickRegion(step3, 2, 1, 2);
		assertEquals("广东深圳南山区", text(step3, R.id.selectLocation));
		click(step3, R.id.nextStep);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// After a successful publish, step 3 starts IndexActivity.
		assertEquals(IndexActivity.class.getName(), shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
		// Results are relayed back down the chain. After them step 1 must be finishing too, so no
		// publish screen stays open.
		answer(step2, step3);
		answer(step1, step2);
		assertTrue(step1.isFinishing());

		JYGoodsModel goods = AVQuery.<JYGoodsModel>getQuery("JYGoods").find().get(0);
		// The fields are joined into one string so a single assertion checks all nine. The
		// category id must be that of the "图书" row.
		assertEquals("旧书 九成新 false 2 图书 " + books.getObjectId() + " 广东 深圳 南山区",
				goods.getName() + " " + goods.getContent() + " " + goods.getRecency() + " " + goods.getGoodType() + " "
						+ goods.getMainCate() + " " + goods.getCateObjectId() + " " + goods.getProvince() + " "
						+ goods.getCity() + " " + goods.getDistinct());
		// The price typed in is stored as both price and cost price. Postage stays 0.0 because
		// none was entered.
		assertEquals("12.5 12.5 0.0", goods.getPrice() + " " + goods.getCostPrice() + " " + goods.getPostMoney());
		assertEquals(me.getObjectId(), goods.getOwner().getObjectId());
		assertEquals(2, goods.getImages().size());
		// The banner is the image that was second in the grid, not the first.
		assertEquals(goods.getImages().get(1).getObjectId(), goods.getBanner().getObjectId());
	}

	@Test
	public void publishMistakes() throws Exception {
		user("me");
		PublishActivity01 step1 = Robolectric.buildActivity(PublishActivity01.class).setup().get();
		// With no photos, the next step is refused with a toast and no screen is started.
		click(step1, R.id.nextStep);
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step1).getNextStartedActivity());
		click(step1, R.id.selectPhoto);
		pickPhotos(step1, 10);
		GridView grid = (GridView) step1.findViewById(R.id.showPhotos);
		assertEquals(10, grid.getAdapter().getCount());
		// Delete is tapped on row 3 of the ten. The grid still reports a tenth item, which is
		// compared with a fixed string that is not one of the photo paths.
		row(step1, R.id.showPhotos, 3).findViewById(R.id.deleteGoods).performClick();
		assertEquals("2130837756", grid.getAdapter().getItem(9));

		// Step 2 is built directly with an empty file list. The same intent is reused for step 3.
		Intent next = new Intent(step1, PublishActivity02.class).putExtra("files", new ArrayList<EmptyAVFile>());
		PublishActivity02 step2 = Robolectric.buildActivity(PublishActivity02.class, next).setup().get();
		click(step2, R.id.nextStep);
		assertEquals("乖，给宝贝取个响亮的名字！", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.editTitle, "旧书");
		type(step2, R.id.editContent, "九成新");
		click(step2, R.id.nextStep);
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		// Both refusals above happen before any screen is started.
		assertNull(shadowOf(step2).getNextStartedActivity());

		PublishActivity03 step3 = Robolectric.buildActivity(PublishActivity03.class, next).setup().get();
		click(step3, R.id.nextStep);
		assertEquals("请填写想要出售的价格", ShadowToast.getTextOfLatestToast());
		type(step3, R.id.sellPrice, "8");
		click(step3, R.id.nextStep);
		assertEquals("请选择位置", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts saved a goods row.
		assertEquals(0, AVQuery.getQuery("JYGoods").count());
	}
}
