/*
 * Tests editing an existing listing through the three edit screens. The path starts at the index,
 * goes through the "me" tab and the user's goods list, then through photos, then title and
 * category, then prices and location. It relies on the screen and input helpers of
 * PublishActivity01Test. The checks are that each step shows the saved values, and that the final
 * save keeps unchanged fields and stores the edited name, the new price and the new photo order.
 * answer() hands each later screen's result back to the one before it, so the first edit screen
 * finishes.
 */
package com.obbevik.ui.publish;

import static com.obbevik.ui.MallData.user;
import static com.obbevik.ui.publish.PublishActivity01Test.answer;
import static com.obbevik.ui.publish.PublishActivity01Test.cate;
import static com.obbevik.ui.publish.PublishActivity01Test.click;
import static com.obbevik.ui.publish.PublishActivity01Test.open;
import static com.obbevik.ui.publish.PublishActivity01Test.pickPhotos;
import static com.obbevik.ui.publish.PublishActivity01Test.row;
import static com.obbevik.ui.publish.PublishActivity01Test.text;
import static com.obbevik.ui.publish.PublishActivity01Test.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.IndexActivity;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;
import com.obbevik.ui.transaction.TransMeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditPublishActivity01Test {

	@Before
	public void setUp() {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
	}

	@Test
	public void editMyListing() throws Exception {
		// The category row whose object id the listing refers to. The saved listing must still
		// carry this id after editing.
		AVObject books = cate("图书", 1);
		JYGoodsModel goods = new JYGoodsModel();
		goods.setOwner(user("me"));
		goods.setName("旧书");
		goods.setContent("九成新");
		// Recency true is the case shown as "全新" on the second screen.
		goods.setRecency(true);
		goods.setGoodType(2);
		goods.setMainCate("图书");
		goods.setCateObjectId(books.getObjectId());
		goods.setPrice(12.5);
		goods.setCostPrice(30.0);
		goods.setPostMoney(5.0);
		goods.setProvince("广东");
		goods.setCity("深圳");
		goods.setDistinct("南山区");
		goods.setSold(false);
		goods.setPolishDate(new Date());
		AVFile first = MallData.file("goods.jpg");
		// Two images from the same file name. Only their object ids tell them apart in the checks
		// at the end.
		AVFile second = MallData.file("goods.jpg");
		goods.setImages(Arrays.asList(first, second));
		goods.save();

		IndexActivity index = Route.launch().get();
		click(index, R.id.index_me);
		TransMeActivity page = (TransMeActivity) Route.open(index, R.id.meHome);
		click(page, R.id.one);
		// The first row of the user's goods list opens the edit flow for this listing.
		row(page, R.id.listViewGoods, 0).findViewById(R.id.editTextGoods).performClick();
		EditPublishActivity01 edit1 = open(page, EditPublishActivity01.class);
		// Deletes the first photo. The saved list at the end starts with the second one, which
		// shows the remaining image moves to row 0 and becomes the banner.
		row(edit1, R.id.showPhotos, 0).findViewById(R.id.deleteGoods).performClick();
		row(edit1, R.id.showPhotos, 1).findViewById(R.id.showGoods).performClick();
		// Supplies one new photo through the picker, which makes the saved list two images long
		// again.
		pickPhotos(edit1, 1);
		click(edit1, R.id.nextStep);

		EditPublishActivity02 edit2 = open(edit1, EditPublishActivity02.class);
		// Title, category name and recency label are filled in from the stored listing.
		assertEquals("旧书 图书 全新", text(edit2, R.id.editTitle) + " " + text(edit2, R.id.showCateCommit) + " " + text(edit2, R.id.selectNew));
		type(edit2, R.id.editTitle, "旧书两本");
		click(edit2, R.id.nextStep);

		EditPublishActivity03 edit3 = open(edit2, EditPublishActivity03.class);
		// Prices are shown with two decimals, and the location joins province, city and district
		// with no separator.
		assertEquals("12.50 30.00 5.00 广东深圳南山区", text(edit3, R.id.sellPrice) + " " + text(edit3, R.id.buyPrice) + " "
				+ text(edit3, R.id.postPrice) + " " + text(edit3, R.id.selectLocation));
		type(edit3, R.id.sellPrice, "10");
		click(edit3, R.id.nextStep);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// Results are passed back from the last screen to the first. Only after both steps does
		// the first edit screen finish.
		answer(edit2, edit3);
		answer(edit1, edit2);
		assertTrue(edit1.isFinishing());

		JYGoodsModel saved = AVQuery.<JYGoodsModel>getQuery("JYGoods").find().get(0);
		// Only the name and price changed; cost, postage, goods type, category and province are
		// stored as they were.
		assertEquals("旧书两本 10.0 30.0 5.0 2 图书 " + books.getObjectId() + " 广东",
				saved.getName() + " " + saved.getPrice() + " " + saved.getCostPrice() + " " + saved.getPostMoney() + " "
						+ saved.getGoodType() + " " + saved.getMainCate() + " " + saved.getCateObjectId() + " " + saved.getProvince());
		List<AVFile> images = saved.getImages();
		assertEquals(2, images.size());
		assertEquals(second.getObjectId(), images.get(0).getObjectId());
		// The banner follows the first image of the new list: the kept second image.
		assertEquals(second.getObjectId(), saved.getBanner().getObjectId());
	}
}
