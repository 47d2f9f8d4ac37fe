/*
 * Exercises the goods page: its details and comments, adding to the cart with a chosen spec,
 * collecting and un-collecting, buying now, and the links to the cart, sharing, the store and
 * comments. setUp saves one goods with a single spec that has one option, plus its store. open()
 * builds the page for both ids, and pickSpec() goes through the spec dialog that both the cart and
 * buy-now buttons open.
 */
package com.obbevik.ui;

import static com.obbevik.ui.Route.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	private AVObject store, goods;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		store = new AVObject("ECStore");
		store.put("name", "漫控店");
		store.put("logo", MallData.file("logo.png"));
		store.save();
		AVObject red = new AVObject("ECSpecOption");
		red.put("name", "红");
		// The option adds 2.0 to the price, so a cart row with it is expected at sellPrice 10.0 +
		// 2.0 = 12.0.
		red.put("priceChange", 2.0);
		red.put("goodsNum", 5);
		AVObject spec = new AVObject("ECSpec");
		spec.put("name", "颜色");
		spec.put("options", Arrays.asList(red));
		AVObject text = new AVObject("ECDetail");
		text.put("content", "手办一个");
		goods = new AVObject("ECGoods");
		goods.put("name", "初音手办");
		goods.put("price", 20.0);
		// The page is expected to show sellPrice (10.0) as "￥10.00", not price (20.0).
		goods.put("sellPrice", 10.0);
		goods.put("goodsNum", 3);
		goods.put("postPrice", 5.0);
		goods.put("goodsBanner", MallData.file("banner.png"));
		goods.put("specifications", Arrays.asList(spec));
		goods.put("detailInfo_2", Arrays.asList(text));
		goods.put("store", store);
		goods.save();
	}

	private ShopActivity open() {
		Intent intent = new Intent().putExtra("gid", goods.getObjectId()).putExtra("storeId", store.getObjectId());
		ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the spec sheet with the given button and picks the first option of the first spec. */
	private static Dialog pickSpec(ShopActivity activity, int button, boolean pick) {
		activity.findViewById(button).performClick();
		// The spec sheet is taken as the latest dialog shown, so the button must open a dialog or
		// this reads an older one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView specs = (ListView) dialog.findViewById(R.id.listSpec);
		View row = specs.getAdapter().getView(0, null, specs);
		if (pick) {
			((android.view.ViewGroup) row.findViewById(R.id.linearDetail)).getChildAt(0).performClick();
		}
		dialog.findViewById(R.id.item_scroller_commit).performClick();
		// Idles after the commit so the cart save and the page update have run before the caller
		// checks them.
		idle();
		return dialog;
	}

	private static List<AVObject> cart() throws Exception {
		// Every ECCommodity row, since this test makes no cart rows other than its own.
		return AVQuery.getQuery("ECCommodity").find();
	}

	@Test
	public void goodsDetailAddToCartCollectBuyNowAndComments() throws Exception {
		// Signed in first, so the cart and buy buttons go to the spec sheet instead of the login
		// screen.
		MallData.user("buyer");
		AVObject comment = new AVObject("ECComment");
		comment.put("itemId", goods.getObjectId());
		comment.put("content", "很好看");
		comment.save();

		ShopActivity activity = open();
		assertEquals("初音手办", ((TextView) activity.findViewById(R.id.mshop_Text_Name)).getText().toString());
		assertEquals("￥10.00", ((TextView) activity.findViewById(R.id.mshop_Text_price)).getText().toString());
		assertEquals(1, ((ListView) activity.findViewById(R.id.ShopcommentList)).getAdapter().getCount());

		// add to cart with the spec "红" (+2)
		pickSpec(activity, R.id.addCart, true);
		AVObject row = cart().get(0);
		assertEquals(12.0, row.getDouble("price"), 0.001);
		assertEquals("红", row.getString("cateInfo"));
		// The cart badge counts the one cart row just added.
		assertEquals("1", ((TextView) activity.findViewById(R.id.no_pay_num)).getText().toString());

		// collect, then un-collect: the user's collect row stays, without the goods
		activity.findViewById(R.id.collectGood).performClick();
		idle();
		assertEquals(1, AVQuery.getQuery("ECCollectInfo_2").whereEqualTo("goods", goods).count());
		activity.findViewById(R.id.collectGood).performClick();
		idle();
		assertEquals(0, AVQuery.getQuery("ECCollectInfo_2").whereEqualTo("goods", goods).count());
		// Un-collecting drops only the goods from the user's collect row; the row itself stays, so
		// the class still holds one.
		assertEquals(1, AVQuery.getQuery("ECCollectInfo_2").count());

		// buy now leads to the order preview with the new cart row
		pickSpec(activity, R.id.commitShop, true);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderPreview.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra("data"));
		// Buy now also makes a cart row, giving two in all.
		assertEquals(2, cart().size());

		activity.findViewById(R.id.mshowCart).performClick();
		assertEquals(ShopCartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.mstoreShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.storeLogo).performClick();
		assertEquals(store.getObjectId(), shadowOf(activity).getNextStartedActivity().getStringExtra("storeId"));
		activity.findViewById(R.id.addComment).performClick();
		Intent toComment = shadowOf(activity).getNextStartedActivity();
		assertEquals(goods.getObjectId(), toComment.getStringExtra("commentId"));
		comment = new AVObject("ECComment");
		comment.put("itemId", goods.getObjectId());
		comment.save();
		// A second comment is saved before result code 400 is delivered, so the list reload after
		// it shows two.
		shadowOf(activity).receiveResult(toComment, 400, new Intent());
		idle();
		assertEquals(2, ((ListView) activity.findViewById(R.id.ShopcommentList)).getAdapter().getCount());
		activity.findViewById(R.id.mBuyerMsg).performClick();
		// The buyer-messages entry opens the full comment list, which is started and checked to
		// hold the same two comments.
		assertEquals(2, ((ListView) Route.start(shadowOf(activity).getNextStartedActivity()).findViewById(R.id.listCommentall)).getAdapter().getCount());
	}

	@Test
	public void specMustBeChosenAndUserLoggedIn() throws Exception {
		ShopActivity activity = open();
		activity.findViewById(R.id.addCart).performClick();
		// With no user, the cart button opens login before any spec sheet.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MallData.user("buyer");
		pickSpec(activity, R.id.addCart, false);
		assertEquals("请选择规格！", ShadowToast.getTextOfLatestToast());
		// Without an option chosen, the commit shows a toast and saves no cart row.
		assertEquals(0, cart().size());
	}
}
