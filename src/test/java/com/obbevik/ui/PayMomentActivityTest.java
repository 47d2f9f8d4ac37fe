/*
 * Robolectric tests of the order screen. setUp seeds a seller's ECStore with 100 in residualCash
 * and one ECPostCompany, and helpers build ECOrder objects that each hold one ECCommodity.
 * PayMomentActivity opens on the tab named by its item extra. The tests drive each tab's row
 * buttons to cancel, track, confirm receipt, request refunds and pay, then check adapter counts,
 * toasts, started intents and the stored objects read back with AVQuery. Lists load
 * asynchronously, so helpers wait through Route.waitFor until the list holds a new adapter, and
 * the static WXPayEntryActivity.payResult is reset to "cancel" after each test.
 */
package com.obbevik.ui;

import static com.obbevik.ui.Route.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.server.ServiceServer;
import com.obbevik.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayMomentActivityTest {
	/**
	 * Shared with order(): every order it builds belongs to this one store and to buyer.
	 */
	private AVObject store, company;
	private AVUser buyer;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		// The second test calls ServiceServer.start again and uses its return value as the base
		// address in the obbevik.services property.
		ServiceServer.start();
		AVUser seller = MallData.user("seller");
		buyer = MallData.user("buyer");
		store = new AVObject("ECStore");
		store.put("name", "小店");
		store.put("owner", seller);
		// Starting cash. Confirming receipt of two orders of 25 each is expected to raise it to
		// 150.
		store.put("residualCash", 100.0);
		store.save();
		company = new AVObject("ECPostCompany");
		company.put("companyName", "顺丰");
		company.put("companyTag", "shunfeng");
		company.save();
	}

	private AVObject order(String num, int status, boolean payInfo) throws Exception {
		AVObject goods = new AVObject("ECGoods");
		goods.put("name", "杯子" + num);
		goods.put("sellPrice", 30.0);
		goods.put("goodsNum", 5);
		goods.save();
		AVObject commodity = new AVObject("ECCommodity");
		commodity.put("goods", goods);
		commodity.put("store", store);
		commodity.put("goodNum", 1);
		// 20 for the item plus 5 postage gives the 25 stored as realPayMoney below.
		commodity.put("price", 20.0);
		commodity.put("postMoney", 5.0);
		commodity.save();
		AVObject order = new AVObject("ECOrder");
		order.put("owner", buyer);
		order.put("store", store);
		order.put("orderType", 1);
		order.put("orderNum", num);
		order.put("status", status);
		order.put("payInfo", payInfo);
		order.put("realPayMoney", 25.0);
		order.put("commodities", Arrays.asList(commodity));
		order.save();
		return order;
	}

	/**
	 * Waits until the list's adapter is set and is not before, the adapter from the previous load.
	 * Pass null for a screen's first load.
	 */
	private static ListAdapter loaded(final PayMomentActivity screen, final ListAdapter before) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.lv_one);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter() != before;
			}
		});
		return list.getAdapter();
	}

	/**
	 * Builds a new row for position from the current adapter with no convertView, so its buttons
	 * carry that row's listeners.
	 */
	private static View row(PayMomentActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.lv_one);
		return list.getAdapter().getView(position, null, list);
	}

	/** Opens the parcel tracking and waits for its lines; the first (latest) line. */
	private static View tracked(Intent track, final int lines) throws Exception {
		final FlowInfoActivity flow = Robolectric.buildActivity(FlowInfoActivity.class, track).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly lines entries, not just any, so the caller sees the whole
				// trace.
				return ((LinearLayout) flow.findViewById(R.id.mListView)).getChildCount() == lines;
			}
		});
		return ((LinearLayout) flow.findViewById(R.id.mListView)).getChildAt(0);
	}

	private static void confirm() {
		// Taps the positive button of the most recent AlertDialog and idles before the caller
		// checks stored data.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Route.idle();
	}

	private static PayMomentActivity start() {
		// As the "我的订单" entry of the "我" tab starts it.
		return Robolectric.buildActivity(PayMomentActivity.class, new Intent().putExtra("item", 0)).setup().get();
	}

	@Test
	public void myOrdersTabsCancelTrackConfirmAndRefund() throws Exception {
		// The statuses are 0, 1, 2 and 1. Only the first order is unpaid, and only the shipped one
		// gets a carrier and a parcel number.
		AVObject unpaid = order("1001", 0, false);
		AVObject shipped = order("1002", 1, true);
		shipped.put("postCompany", company);
		shipped.put("postNumber", "SF1");
		shipped.save();
		AVObject done = order("1003", 2, true);
		order("1004", 1, true);
		PayMomentActivity screen = start();
		ListAdapter all = loaded(screen, null);
		assertEquals(4, all.getCount());

		// The second tab lists the status 0 order. Its row's second button, once confirmed,
		// deletes that order from ECOrder.
		screen.findViewById(R.id.tv_tab_2).performClick();
		ListAdapter unpaidTab = loaded(screen, all);
		assertEquals(1, unpaidTab.getCount());
		row(screen, 0).findViewById(R.id.two).performClick();
		confirm();
		assertEquals(0, new AVQuery<AVObject>("ECOrder").whereEqualTo("objectId", unpaid.getObjectId()).count());

		screen.findViewById(R.id.tv_tab_3).performClick();
		// Two status 1 orders are listed. The first row is the shipped one, and its second button
		// starts tracking with its parcel number.
		ListAdapter receiveTab = loaded(screen, unpaidTab);
		assertEquals(2, receiveTab.getCount());
		View shippedRow = row(screen, 0);
		shippedRow.findViewById(R.id.two).performClick();
		Intent track = shadowOf(screen).getNextStartedActivity();
		assertEquals("SF1", track.getStringExtra("postNumber"));
		View line = tracked(track, 1);
		assertEquals("顺丰已揽收，运单号 SF1", ((TextView) line.findViewById(R.id.content)).getText().toString());
		// The line's time is expected to be the shipped order's updatedAt, formatted with this
		// pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(shipped.getDate("updatedAt")),
				((TextView) line.findViewById(R.id.time)).getText().toString());

		// Confirming receipt moves the shipped order to status 2, and the row at position 0 is
		// then confirmed again. The two confirmed payments of 25 take the store from 100 to 150.
		shippedRow.findViewById(R.id.three).performClick();
		confirm();
		assertEquals(2, new AVQuery<AVObject>("ECOrder").whereEqualTo("objectId", shipped.getObjectId()).find().get(0).getInt("status"));
		row(screen, 0).findViewById(R.id.three).performClick();
		confirm();
		assertEquals(150.0, new AVQuery<AVObject>("ECStore").find().get(0).getDouble("residualCash"), 0.001);
		// The seller has no install id: no notice, and PushUtils does not query the order again and again.
		assertEquals(0, new AVQuery<AVObject>("ECMessage").count());

		screen.findViewById(R.id.tv_tab_4).performClick();
		ListAdapter doneTab = loaded(screen, receiveTab);
		// The finished tab holds the three status 2 orders. Its second row is the done order,
		// whose third button starts ReturnGoodsActivity for a result, with the store and order
		// ids.
		assertEquals(3, doneTab.getCount());
		row(screen, 0).findViewById(R.id.two).performClick();
		assertEquals("已签收", ((TextView) tracked(shadowOf(screen).getNextStartedActivity(), 2).findViewById(R.id.content)).getText().toString());
		row(screen, 1).findViewById(R.id.three).performClick();
		Intent refund = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(store.getObjectId(), refund.getStringExtra("storeId"));
		assertEquals(done.getObjectId(), refund.getStringExtra("orderId"));
		ReturnGoodsActivity returns = Robolectric.buildActivity(ReturnGoodsActivity.class, refund).setup().get();
		((EditText) returns.findViewById(R.id.mReturn_reason)).setText("不想要了");
		((EditText) returns.findViewById(R.id.mReturn_price)).setText("25");
		returns.findViewById(R.id.mComment_comit).performClick();
		Route.idle();
		assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
		// The refund request keeps the entered 25 and moves the order to status 3.
		AVObject request = new AVQuery<AVObject>("ECOrderReturn").include("order").find().get(0);
		assertEquals(25.0, request.getDouble("returnTotal"), 0.001);
		assertEquals(3, request.getAVObject("order").getInt("status"));
		returns.onBackPressed();
		// The refund screen's result is handed back as if that screen had returned, and the
		// finished tab is expected to reload with one row.
		shadowOf(screen).receiveResult(refund, shadowOf(returns).getResultCode(), shadowOf(returns).getResultIntent());
		assertEquals(1, loaded(screen, doneTab).getCount());
	}

	@After
	public void tearDown() {
		// payResult is static, so without this reset a test that sets "success" would carry it
		// into every test run after it.
		WXPayEntryActivity.payResult = "cancel";
	}

	/** Pays through the stand-in; the intent that started it, which carries the charge. */
	private static Intent payWithStandIn(final PayMomentActivity screen, View row) throws Exception {
		// The third button opens a payment Dialog, in which mPayAli picks the method.
		row.findViewById(R.id.three).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.mPayAli).performClick();
		final Intent[] toPay = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(screen).getNextStartedActivity();
				// Each getNextStartedActivity call takes one intent off the queue, so a match is
				// kept once found and any other intents are passed over.
				toPay[0] = next != null && next.getComponent().getClassName().endsWith("WXPayEntryActivity") ? next : toPay[0];
				return toPay[0] != null;
			}
		});
		// The payment activity is built from the captured intent, and its result code and intent
		// are fed back to the screen as a finished payment.
		WXPayEntryActivity stand = Robolectric.buildActivity(WXPayEntryActivity.class, toPay[0]).setup().get();
		shadowOf(screen).receiveResult(toPay[0], shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
		return toPay[0];
	}

	@Test
	public void payingSoldGoodsUnshippedAndUnknownParcelsAndEmptyOrBadRefund() throws Exception {
		AVObject unpaid = order("2001", 0, false);
		unpaid.put("realPayMoney", 19.99);
		unpaid.save();
		// A second-hand item already marked sold and owned by the seller. The seller logs in only
		// to become its owner, then the buyer logs back in.
		JYGoodsModel camera = new JYGoodsModel();
		camera.setName("旧相机");
		camera.setCostPrice(300.0);
		camera.setOwner(AVUser.logIn("seller", "123456"));
		camera.setSold(true);
		camera.setBanner(MallData.file("cam.jpg"));
		camera.save();
		AVUser.logIn("buyer", "123456");
		AVObject commodity = new AVObject("ECCommodity");
		commodity.put("jyGoods", camera);
		commodity.save();
		AVObject used = new AVObject("ECOrder");
		used.put("owner", buyer);
		used.put("soldUser", camera.getOwner());
		used.put("orderType", 2);
		used.put("status", 0);
		used.put("payInfo", false);
		used.put("commodities", Arrays.asList(commodity));
		used.save();
		PayMomentActivity screen = Robolectric.buildActivity(PayMomentActivity.class, new Intent().putExtra("item", 1)).setup().get();
		ListAdapter unpaidTab = loaded(screen, null);
		// Item extra 1 opens the unpaid tab with both unpaid orders. Paying for the sold item's
		// order, at position 1, is refused with a toast.
		assertEquals(2, unpaidTab.getCount());
		row(screen, 1).findViewById(R.id.three).performClick();
		Route.idle();
		assertEquals("该商品已经卖掉！", ShadowToast.getTextOfLatestToast());

		// a payment request the service refuses, or one with no user logged in, is reported
		String services = ServiceServer.start();
		// The appended path gives the payment request an address the service refuses, so the
		// failure toast is awaited.
		System.setProperty("obbevik.services", services + "/none?");
		row(screen, 0).findViewById(R.id.three).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mPayAli).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		System.setProperty("obbevik.services", services);
		// Clearing toasts lets the next assertion see only the logged-out attempt's toast, which
		// appears at once without a wait.
		ShadowToast.reset();
		AVUser.logOut();
		row(screen, 0).findViewById(R.id.three).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mPayAli).performClick();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		AVUser.logIn("buyer", "123456");

		Intent charged = payWithStandIn(screen, row(screen, 0));
		// 19.99 is charged as 1999 cents, not the 1998 that 19.99 * 100 truncates to
		assertEquals(1999, new JSONObject(charged.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE")).getInt("amount"));
		// The payment result is expected to come back as "cancel" here: it is shown as a toast,
		// and the order stays unpaid.
		assertEquals("cancel", ShadowToast.getTextOfLatestToast());
		assertTrue(!new AVQuery<AVObject>("ECOrder").whereEqualTo("objectId", unpaid.getObjectId()).find().get(0).getBoolean("payInfo"));

		WXPayEntryActivity.payResult = "success";
		payWithStandIn(screen, row(screen, 0));
		ListAdapter receiveTab = loaded(screen, unpaidTab);
		assertEquals(1, receiveTab.getCount());
		assertTrue(new AVQuery<AVObject>("ECOrder").whereEqualTo("objectId", unpaid.getObjectId()).find().get(0).getBoolean("payInfo"));
		// Paid with "success", the order moves to the receive tab and payInfo is set. The only
		// ECGoods in stock drops from 5 to 4 for the single unit bought.
		assertEquals(4, new AVQuery<AVObject>("ECGoods").find().get(0).getInt("goodsNum"));
		// This order has no parcel number, so tracking shows a toast and starts no screen.
		row(screen, 0).findViewById(R.id.two).performClick();
		assertEquals("未发货，还没有物流信息", ShadowToast.getTextOfLatestToast());

		// The tracking lookup cannot resolve the parcel number "NONE", and the screen is expected
		// to show a failure status once any text appears.
		final FlowInfoActivity flow = Robolectric.buildActivity(FlowInfoActivity.class, new Intent().putExtra("companyName", "顺丰")
				.putExtra("companyTag", "shunfeng").putExtra("orderNum", "2001").putExtra("postNumber", "NONE")).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) flow.findViewById(R.id.postStatus)).getText().length() > 0;
			}
		});
		assertEquals("物流状态：查询失败", ((TextView) flow.findViewById(R.id.postStatus)).getText().toString());

		ReturnGoodsActivity returns = Robolectric.buildActivity(ReturnGoodsActivity.class, new Intent().putExtra("status", 2)
				.putExtra("orderType", 1).putExtra("orderId", unpaid.getObjectId())).setup().get();
		// A request with no price is refused with a toast, and "." is refused as a malformed
		// number. No ECOrderReturn is saved in either case.
		returns.findViewById(R.id.mComment_comit).performClick();
		assertEquals("退款价格不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) returns.findViewById(R.id.mReturn_price)).setText(".");
		returns.findViewById(R.id.mComment_comit).performClick();
		assertEquals("退款价格格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new AVQuery<AVObject>("ECOrderReturn").count());
	}
}
