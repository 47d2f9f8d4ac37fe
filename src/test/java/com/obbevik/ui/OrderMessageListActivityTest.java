/*
 * Drives the seller side of second-hand orders against stored records. setUp saves a buyer with an
 * installation id, the buyer's post address, a seller, two courier companies and the seller's cash
 * record. sold() builds goods, commodity and order for a given status, and returnRequest() adds a
 * return request to one. Each test logs the seller in, opens a row of OrderMessageListActivity,
 * and with next() builds the ship or return screen that the click started. It then queries the
 * stored orders, return requests, pushes and cash. In both tests the row index follows the order
 * in which sold() was called.
 */
package com.obbevik.ui;

import static com.obbevik.ui.Route.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.withdraw.OrderReturnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class OrderMessageListActivityTest {
	private AVUser seller, buyer;
	private AVObject postInfo;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		// Robolectric then runs AsyncTask background work on the calling thread, so saves and
		// queries the screens start are done before later steps read them.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		buyer = MallData.user("buyer");
		// The push assertions look for this id in the push query, which is how they tell that the
		// notice went to the buyer.
		buyer.put("tedoInstallationId", "inst-buyer");
		buyer.save();
		postInfo = new AVObject("ECPostInfo");
		postInfo.put("owner", buyer);
		postInfo.put("postContact", "张三");
		postInfo.put("postProvince", "上海市");
		postInfo.put("postCity", "上海市");
		postInfo.put("postZone", "黄浦区");
		postInfo.put("postAddr", "南京路1号");
		postInfo.save();
		seller = MallData.user("seller");
		seller.put("nickName", "老王");
		seller.save();
		// Two companies give the picker a second entry; choosing wheel item 1 must put the second
		// name on the shipped order.
		for (String name : new String[] { "顺丰", "圆通" }) {
			AVObject company = new AVObject("ECPostCompany");
			company.put("companyName", name);
			company.put("companyTag", name);
			company.save();
		}
		AVObject cash = new AVObject("JYUserCash");
		cash.put("user", seller);
		// Starting balance 100: refunding the 30 return leaves 70, while only agreeing to a return
		// keeps it at 100.
		cash.put("residualCash", 100.0);
		cash.save();
	}

	/** A sold second-hand item and its order (the seller is the current user). */
	private AVObject sold(String name, int status) throws Exception {
		JYGoodsModel goods = new JYGoodsModel();
		goods.setName(name);
		goods.setPrice(30.0);
		goods.setCostPrice(50.0);
		goods.setPostMoney(0.0);
		goods.setOwner(seller);
		goods.setBanner(MallData.file("a.jpg"));
		AVObject commodity = new AVObject("ECCommodity");
		commodity.put("jyGoods", goods);
		commodity.save();
		AVObject order = new AVObject("ECOrder");
		order.put("owner", buyer);
		order.put("soldUser", seller);
		order.put("postInfo", postInfo);
		// The order number is "N" plus the status, so the status-0 order reads "N0", the text the
		// ship screen is waited on for.
		order.put("orderType", 2);
		order.put("orderNum", "N" + status);
		order.put("status", status);
		order.put("payInfo", true);
		order.put("realPayMoney", 30.0);
		order.put("total", 30.0);
		order.put("commodities", Arrays.asList(commodity));
		order.save();
		goods.setSold(true);
		goods.put("order", order);
		goods.save();
		return order;
	}

	private AVObject returnRequest(AVObject order) throws Exception {
		AVObject request = new AVObject("ECOrderReturn");
		request.put("order", order);
		// A status-5 order gets return status 2 and any other gets 0. The tests expect these to
		// show the agree-to-refund and agree-to-return buttons respectively.
		request.put("returnStatus", order.getInt("status") == 5 ? 2 : 0);
		request.put("returnContent", "坏了");
		request.put("returnTotal", 30.0);
		// Takes the first stored courier company, so the companies saved in setUp must exist
		// before any return request.
		request.put("returnPostCom", new AVQuery<AVObject>("ECPostCompany").find().get(0));
		request.put("returnPostNumber", "SF9");
		request.save();
		return request;
	}

	/**
	 * Builds a fresh list screen on every call, waits until its adapter is set, builds the row
	 * view at the position straight from the adapter and clicks its deal button. The row is
	 * returned so its title can be checked.
	 */
	private View openRow(int position) throws Exception {
		final OrderMessageListActivity list = Robolectric.buildActivity(OrderMessageListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.messageList);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null;
			}
		});
		View row = rows.getAdapter().getView(position, null, rows);
		row.findViewById(R.id.dealOrder).performClick();
		return row;
	}

	/**
	 * Reads the next activity started through the application, checks its class, and builds it
	 * from that same intent so it gets the extras the list passed. If nothing was started, intent
	 * is null and the call throws.
	 */
	private static <T extends android.app.Activity> T next(Class<T> type) {
		Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Waits until the view, assumed to be a TextView, shows exactly the given text.
	 */
	private static void waitText(final View view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) view).getText().toString());
			}
		});
	}

	@Test
	public void sellerShipsAnOrderAndRefundsAReturn() throws Exception {
		AVObject toShip = sold("旧相机", 0);
		AVObject returned = sold("旧手表", 5);
		returnRequest(returned);
		AVUser.logIn("seller", "123456");

		View row = openRow(0);
		assertEquals("等待发货", ((TextView) row.findViewById(R.id.title)).getText().toString());
		OrderDealActivity deal = next(OrderDealActivity.class);
		waitText(deal.findViewById(R.id.orderNum), "N0");
		assertEquals("张三", ((TextView) deal.findViewById(R.id.postMan)).getText().toString());
		EditText company = (EditText) deal.findViewById(R.id.postCompany);
		// An ACTION_UP touch at (0, 0) is dispatched on the company field; the latest dialog then
		// holds the wheel from which item 1 is chosen.
		long now = android.os.SystemClock.uptimeMillis();
		company.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelOne)).setCurrentItem(1);
		// Setting the wheel's item writes the name into the field at once, with no confirm step in
		// between.
		assertEquals("圆通", company.getText().toString());
		((EditText) deal.findViewById(R.id.postNum)).setText("YT1");
		deal.findViewById(R.id.commit).performClick();
		Route.idle();
		assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
		// Besides the toast, a successful shipment must leave the deal screen with result code
		// 400.
		assertEquals(400, shadowOf(deal).getResultCode());
		// include("postCompany") loads the linked company with the order, so its name can be read
		// directly.
		AVObject shipped = new AVQuery<AVObject>("ECOrder").include("postCompany").whereEqualTo("objectId", toShip.getObjectId()).find().get(0);
		assertEquals(1, shipped.getInt("status"));
		assertEquals("YT1", shipped.getString("postNumber"));
		assertEquals("圆通", shipped.getAVObject("postCompany").getString("companyName"));
		assertTrue(AVPush.sent.get(0).getString("cql").contains("inst-buyer"));

		// Row 1 is the status-5 order, created second, whose deal button opens the return-handling
		// screen.
		openRow(1);
		OrderReturnActivity handle = next(OrderReturnActivity.class);
		waitText(handle.findViewById(R.id.agreeReturn), "同意退款");
		handle.findViewById(R.id.agreeReturn).performClick();
		// The refund is finished once a second push exists, the first having come from shipping;
		// the status and cash checks run only after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AVPush.sent.size() == 2;
			}
		});
		assertEquals(6, new AVQuery<AVObject>("ECOrder").whereEqualTo("objectId", returned.getObjectId()).find().get(0).getInt("status"));
		assertEquals(3, new AVQuery<AVObject>("ECOrderReturn").find().get(0).getInt("returnStatus"));
		// 100 in the cash record minus the 30 return total leaves 70.
		assertEquals(70.0, new AVQuery<AVObject>("JYUserCash").find().get(0).getDouble("residualCash"), 0.001);
	}

	@Test
	public void shippingNeedsCourierAndNumberAndAReturnIsAgreedFirst() throws Exception {
		AVObject asked = sold("旧手表", 3);
		returnRequest(asked);
		AVObject toShip = sold("旧相机", 0);
		AVUser.logIn("seller", "123456");

		// Here row 1 is the order to ship, because the return-requested order was created first.
		openRow(1);
		OrderDealActivity deal = next(OrderDealActivity.class);
		waitText(deal.findViewById(R.id.orderNum), "N0");
		// Committing with neither field set must stop at the courier toast; after a courier is
		// chosen, it stops at the tracking-number toast.
		deal.findViewById(R.id.commit).performClick();
		assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
		long now = android.os.SystemClock.uptimeMillis();
		deal.findViewById(R.id.postCompany).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelOne)).setCurrentItem(1);
		deal.findViewById(R.id.commit).performClick();
		assertEquals("请设置快递号", ShadowToast.getTextOfLatestToast());
		// Status still 0 shows that neither refused commit saved anything.
		assertEquals(0, new AVQuery<AVObject>("ECOrder").whereEqualTo("objectId", toShip.getObjectId()).find().get(0).getInt("status"));

		openRow(0);
		OrderReturnActivity handle = next(OrderReturnActivity.class);
		waitText(handle.findViewById(R.id.agreeReturn), "同意退货");
		handle.findViewById(R.id.agreeReturn).performClick();
		// Only one push is expected, since nothing was shipped in this test.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AVPush.sent.size() == 1;
			}
		});
		assertEquals(4, new AVQuery<AVObject>("ECOrder").whereEqualTo("objectId", asked.getObjectId()).find().get(0).getInt("status"));
		assertEquals(1, new AVQuery<AVObject>("ECOrderReturn").find().get(0).getInt("returnStatus"));
		// Agreeing to a return moves no money: order status 4, return status 1 and the cash still
		// at 100.
		assertEquals(100.0, new AVQuery<AVObject>("JYUserCash").find().get(0).getDouble("residualCash"), 0.001);
	}
}
