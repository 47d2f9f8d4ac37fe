/*
 * Tests OrderPreview, the mall checkout screen. start() passes a one-line cart through the "data"
 * extra. confirmAndAskToPay() adds an address through ListAddressActivity, types a note, submits
 * the order and picks a payment method until WXPayEntryActivity is started. pay() builds that
 * activity from the intent and hands its result back to the preview; the static
 * WXPayEntryActivity.payResult decides the outcome. tearDown puts payResult back to "cancel" so a
 * later test does not start from a paid result. The tests check the saved order, stock, message,
 * SMS and push that follow, or that nothing is saved without an address.
 */
package com.obbevik.ui;

import static com.obbevik.ui.Route.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.server.ServiceServer;
import com.obbevik.wxapi.WXPayEntryActivity;
import com.valderio.consult.model.ShopCartModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderPreviewTest {
	private AVObject store, goods, cart;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		// ServiceServer.pushes is a static list and is cleared here; otherwise the paid test's
		// wait for a push could pass on one left from an earlier test.
		ServiceServer.start();
		ServiceServer.pushes.clear();
		AVUser seller = MallData.user("seller");
		// The paid test checks that the seller push query contains this id.
		seller.put("sellerInstallationId", "inst-seller");
		seller.save();
		MallData.user("buyer");
		store = new AVObject("ECStore");
		store.put("name", "小店");
		store.put("owner", seller);
		// The phone number the paid test expects as the SMS recipient.
		store.put("contactPhone", "13800000000");
		store.save();
		goods = new AVObject("ECGoods");
		goods.put("name", "杯子");
		// Stock 10: paying for the cart's quantity of 2 must leave 8, while an unpaid order leaves
		// it at 10.
		goods.put("goodsNum", 10);
		goods.save();
		cart = new AVObject("ECCommodity");
		cart.put("goods", goods);
		cart.put("store", store);
		cart.put("goodNum", 2);
		cart.save();
	}

	@After
	public void tearDown() {
		WXPayEntryActivity.payResult = "cancel";
	}

	private OrderPreview start() {
		ShopCartModel model = new ShopCartModel();
		model.setObjectId(cart.getObjectId());
		model.setStoreId(store.getObjectId());
		model.setGoodsId(goods.getObjectId());
		model.setGoodsName("杯子");
		model.setShopName("小店");
		// Cart price 20.00 × count 2 + post 5.00 gives the 45.00 shown as the total and the order
		// total of 45.0; the 30.00 sell price does not enter it.
		model.setCartPrice("20.00");
		model.setCartsellPrice("30.00");
		model.setPostPrice("5.00");
		model.setCartcount(2);
		ArrayList<ShopCartModel> data = new ArrayList<ShopCartModel>();
		data.add(model);
		Intent intent = new Intent().putExtra("data", data);
		OrderPreview preview = Robolectric.buildActivity(OrderPreview.class, intent).setup().get();
		// Lets work queued while the screen was created run before the test reads the total.
		Route.idle();
		return preview;
	}

	/** Picks a new address in ListAddressActivity, types a note, creates the order and pays (unpaid by the stand-in). */
	private Intent confirmAndAskToPay(final OrderPreview preview) throws Exception {
		preview.findViewById(R.id.addAddress).performClick();
		// The preview starts the address list for a result. The same intent is later passed to
		// receiveResult so the reply matches that request.
		Intent toList = shadowOf(preview).getNextStartedActivityForResult().intent;
		ListAddressActivity list = Robolectric.buildActivity(ListAddressActivity.class, toList).setup().get();
		list.findViewById(R.id.selectRegion).performClick();
		// The region picker is answered directly with RESULT_OK and province, city and county
		// extras, as if the picker had returned them.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("province", "上海市").putExtra("city", "上海市").putExtra("county", "黄浦区"));
		((EditText) list.findViewById(R.id.postContact)).setText("张三");
		((EditText) list.findViewById(R.id.postMobile)).setText("13900000000");
		((EditText) list.findViewById(R.id.postAddr)).setText("南京路1号");
		list.findViewById(R.id.addAddressBtn).performClick();
		Route.idle();
		ListView addresses = (ListView) list.findViewById(R.id.addressList);
		assertEquals(1, addresses.getAdapter().getCount());
		// Clicking the single saved address sets the list's result. Activities built separately by
		// Robolectric do not deliver results to each other, so the next line hands it to the
		// preview by hand.
		addresses.performItemClick(null, 0, 0);
		shadowOf(preview).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("收货人：张三", ((TextView) preview.findViewById(R.id.postMan)).getText().toString());
		// The address line joins province, city, county and street with no separator.
		assertEquals("收货地址：上海市上海市黄浦区南京路1号", ((TextView) preview.findViewById(R.id.textAddress)).getText().toString());

		ListView showList = (ListView) preview.findViewById(R.id.showList);
		View row = showList.getAdapter().getView(0, null, showList);
		((EditText) row.findViewById(R.id.item_order_common)).setText("请包装好");
		preview.findViewById(R.id.commitGoods).performClick();
		// Submitting creates the order and then shows the payment-choice dialog; the wait lasts
		// until that dialog is showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.mPayWeiXin).performClick();
		final Intent[] toPay = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the loop keeps the first
		// WXPayEntryActivity intent seen and skips any other starts.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(preview).getNextStartedActivity();
				toPay[0] = next != null && next.getComponent().getClassName().endsWith("WXPayEntryActivity") ? next : toPay[0];
				return toPay[0] != null;
			}
		});
		return toPay[0];
	}

	private void pay(OrderPreview preview, Intent toPay) {
		WXPayEntryActivity stand = Robolectric.buildActivity(WXPayEntryActivity.class, toPay).setup().get();
		// The payment activity's result code and data go back to the preview against the same
		// intent, so the preview handles the outcome that payResult chose.
		shadowOf(preview).receiveResult(toPay, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
		Route.idle();
	}

	@Test
	public void confirmOrderAndPayUnpaid() throws Exception {
		OrderPreview preview = start();
		assertEquals("45.00", ((TextView) preview.findViewById(R.id.priceNum)).getText().toString());
		Intent toPay = confirmAndAskToPay(preview);
		assertTrue(toPay.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
		// The charge extra is a string that must contain the amount in cents: 45.00 becomes 4500.
		assertTrue(toPay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("4500"));

		List<AVObject> orders = new AVQuery<AVObject>("ECOrder").find();
		assertEquals(1, orders.size());
		assertEquals("请包装好", orders.get(0).getString("note"));
		assertEquals(45.0, orders.get(0).getDouble("total"), 0.001);

		pay(preview, toPay);
		// After an unpaid result the preview starts nothing, the order stays unpaid and stock
		// stays at 10.
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertFalse(new AVQuery<AVObject>("ECOrder").find().get(0).getBoolean("payInfo"));
		assertEquals(10, new AVQuery<AVObject>("ECGoods").find().get(0).getInt("goodsNum"));
	}

	/** The paid path, which only a test's own call to the stand-in may take: stock, paid flag, seller notices. */
	@Test
	public void paidOrderReducesStockAndNotifiesSeller() throws Exception {
		OrderPreview preview = start();
		Intent toPay = confirmAndAskToPay(preview);
		WXPayEntryActivity.payResult = "success";
		pay(preview, toPay);
		// The seller push is the last effect awaited; the checks on the next screen, paid flag,
		// stock, message and SMS follow it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ServiceServer.pushes.size() > 0;
			}
		});
		assertEquals(PayMomentActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new AVQuery<AVObject>("ECOrder").find().get(0).getBoolean("payInfo"));
		// 10 in stock minus the cart quantity of 2 leaves 8.
		assertEquals(8, new AVQuery<AVObject>("ECGoods").find().get(0).getInt("goodsNum"));
		AVObject message = new AVQuery<AVObject>("ECMessage").find().get(0);
		assertEquals(store.getObjectId(), message.getAVObject("store").getObjectId());
		// Each sent SMS is an array whose index 0 is the phone number and index 1 the template
		// name.
		assertEquals("Goods_Buy", AVOSCloud.sentSms.get(0)[1]);
		assertEquals("13800000000", AVOSCloud.sentSms.get(0)[0]);
		assertTrue(ServiceServer.pushes.get(0).getString("cql").contains("inst-seller"));
	}

	@Test
	public void noAddressIsRefused() throws Exception {
		OrderPreview preview = start();
		preview.findViewById(R.id.commitGoods).performClick();
		// The refusal comes before any save, so no ECOrder exists.
		assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new AVQuery<AVObject>("ECOrder").count());
	}
}
