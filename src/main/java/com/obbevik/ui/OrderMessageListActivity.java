/*
 * Lists the current user's sold orders with one goods item each, and opens a follow-up screen for
 * the tapped order. onCreate sets up the title bar, then an AsyncTask queries the orders and their
 * goods off the UI thread, filling goodsModels and contentList side by side. onPostExecute gives
 * those lists to a list adapter, whose rows take their title and message text from getTitle and
 * getContent by the order's status code. A tap on a row's dealOrder view opens OrderReturnActivity
 * or OrderDealActivity, chosen by that same status.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.withdraw.OrderReturnActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderMessageListActivity extends BaseActivity {

	private ListView messageList;
	/**
	 * Filled only by the background task and read by the adapter once the task finishes; index i
	 * belongs to the same order as contentList index i.
	 */
	private List<JYGoodsModel> goodsModels = new ArrayList<JYGoodsModel>();
	private TitleRelativeLayout titleBar;
	/**
	 * Read by getItemView through contentList.get(position), so a row's position must match its
	 * index in goodsModels.
	 */
	private ArrayList<String> contentList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_message_list);
		
		messageList = (ListView) findViewById(R.id.messageList);
		
		titleBar = (TitleRelativeLayout) findViewById(R.id.titleBar);
		titleBar.setImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setText("交易信息");
		
		// AVQuery.find() blocks on the network, so both queries run in doInBackground; the views
		// are only touched in onPostExecute, which runs on the UI thread.
		new AsyncTask<Void, Void, Exception>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};
			
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					// Restricts the orders to those whose soldUser pointer is the logged-in user.
					AVQuery<AVObject> query = AVQuery.getQuery("ECOrder");
					query.whereEqualTo("soldUser", AVUser.getCurrentUser());
					List<AVObject> objects = query.find();

					for (AVObject object : objects) {

						// One goods query runs per order. include("order") and include("owner")
						// fetch the pointed objects with the goods, so the row's status and the
						// owner's nickName can be read later without another fetch.
						AVQuery<JYGoodsModel> goodsQuery = AVQuery
								.getQuery("JYGoods");
						goodsQuery.include("order");
						goodsQuery.include("owner");
						goodsQuery.whereEqualTo("order", object);
						List<JYGoodsModel> tempGoodsList = goodsQuery.find();

						// An order with no goods adds nothing to either list, which keeps the two
						// lists the same length. When several goods match, only the first is
						// shown.
						if (tempGoodsList != null && tempGoodsList.size() > 0) {
							JYGoodsModel goodsModel = tempGoodsList.get(0);
							goodsModels.add(goodsModel);
							// keep the order numbers index-aligned with goodsModels
							contentList.add(object.getString("orderNum"));
						}
					}

				} catch (Exception e) {
					// Any failure ends the loop and returns the exception. Items already added
					// stay in the lists, but no adapter is set.
					return e;
				}
				return null;
			}

			protected void onPostExecute(final Exception e) {
				super.onPostExecute(e);
				if (e == null) {
					messageList
							.setAdapter(new TedoBaseAdapter<JYGoodsModel>(
									getApplication(), goodsModels) {

								@Override
								public View getItemView(final int position,
										View convertView, ViewGroup parent) {
									final JYGoodsModel model = list.get(position);
									// Inflates a row only when there is no recycled view; a reused
									// row gets fresh text and a new click listener below.
									if (convertView == null) {
										convertView = mInflate
												.inflate(
														R.layout.item_transaction_message01,
														null);
									}

									TextView title = (TextView) ViewHolder.findViewById(
											convertView, R.id.title);
									TextView content = (TextView) ViewHolder.findViewById(
											convertView, R.id.content);
									TextView dealOrder = (TextView) ViewHolder.findViewById(
											convertView, R.id.dealOrder);

									title.setText(getTitle(model
											.getAVObject("order").getInt(
													"status")));
									// The order number comes from contentList by position.
									// getContent only puts it into the text for statuses 3 and 4.
									content.setText(getContent(
											contentList.get(position),
											model.getName(),
											model.getAVObject("order").getInt(
													"status")));
									// Statuses 0, 1 and 2 go to OrderDealActivity in the else
									// branch. Every other value goes to OrderReturnActivity, so
									// status 3 opens the return screen and status 1 opens the deal
									// screen.
									if (model.getAVObject("order").getInt("status") != 0
											&& model.getAVObject("order")
													.getInt("status") != 1
											&& model.getAVObject("order")
													.getInt("status") != 2) {
										dealOrder
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Wraps the goods in a one-element list of
														// ShopCartModel with a count of 1. The prices are
														// passed through StringUtils.setDoublePrice.
														ArrayList<ShopCartModel> data = new ArrayList<ShopCartModel>();
														ShopCartModel shopCartModel = new ShopCartModel();
														shopCartModel
																.setPostPrice(StringUtils
																		.setDoublePrice(model
																				.getPostMoney()));
														shopCartModel
																.setCartcount(1);
														shopCartModel
																.setCartPrice(StringUtils
																		.setDoublePrice(model
																				.getPrice()));
														shopCartModel
																.setGoodsName(model
																		.getName());
														shopCartModel
																.setShopName(model
																		.getOwner()
																		.getString(
																				"nickName"));
														shopCartModel
																.setCartBanner(model
																		.getBanner()
																		.getUrl());
														// storeId and goodsId both get the goods objectId.
														shopCartModel
																.setStoreId(model
																		.getObjectId());
														shopCartModel
																.setGoodsId(model
																		.getObjectId());
														shopCartModel
																.setCartsellPrice(StringUtils
																		.setDoublePrice(model
																				.getCostPrice()));
														data.add(shopCartModel);

														Intent intent = new Intent();
														intent.putExtra("data",
																data);
														intent.setClass(
																getApplication(),
																OrderReturnActivity.class);
														// Sends the order's objectId and status so the next
														// screen can act on that order.
														intent.putExtra(
																"orderId",
																list.get(
																		position)
																		.getAVObject(
																				"order")
																		.getObjectId());
														intent.putExtra(
																"status",
																model.getAVObject(
																		"order")
																		.getInt("status"));
														
														// The opened screen reports back through request
														// code 200.
														startActivityForResult(intent, 200);

													}
												});
									} else {
										// Builds the same cart payload and extras as the branch
										// above; only the target activity differs.
										dealOrder
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														ArrayList<ShopCartModel> data = new ArrayList<ShopCartModel>();
														ShopCartModel shopCartModel = new ShopCartModel();
														shopCartModel
																.setPostPrice(StringUtils
																		.setDoublePrice(model
																				.getPostMoney()));
														shopCartModel
																.setCartcount(1);
														shopCartModel
																.setCartPrice(StringUtils
																		.setDoublePrice(model
																				.getPrice()));
														shopCartModel
																.setGoodsName(model
																		.getName());
														shopCartModel
																.setShopName(model
																		.getOwner()
																		.getString(
																				"nickName"));
														shopCartModel
																.setCartBanner(model
																		.getBanner()
																		.getUrl());
														shopCartModel
																.setStoreId(model
																		.getObjectId());
														shopCartModel
																.setGoodsId(model
																		.getObjectId());
														shopCartModel
																.setCartsellPrice(StringUtils
																		.setDoublePrice(model
																				.getCostPrice()));
														data.add(shopCartModel);

														Intent intent = new Intent();
														intent.putExtra("data",
																data);
														intent.setClass(
																getApplication(),
																OrderDealActivity.class);
														intent.putExtra(
																"orderId",
																list.get(
																		position)
																		.getAVObject(
																				"order")
																		.getObjectId());
														intent.putExtra(
																"status",
																model.getAVObject(
																		"order")
																		.getInt("status"));
														
														startActivityForResult(intent, 200);

													}
												});

									}

									return convertView;
								}
							});
				} else {
					// Shows the exception's localized message as a toast; the list stays empty.
					MainUtils.showToast(getApplication(),
							e.getLocalizedMessage());
				}
			}
		}.execute();
	}

	/**
	 * Maps status codes 0 to 7 to a row title. The first three cover the sale and shipment, and
	 * the rest cover the buyer's return. Any other value yields an empty string.
	 */
	private String getTitle(int status) {
		String title = "";
		switch (status) {
		case 0:
			title = "等待发货";
			break;
		case 1:
			title = "已发货";
			break;
		case 2:
			title = "买家确认收货";
			break;
		case 3:
			title = "买家请求退货";
			break;
		case 4:
			title = "等待买家发货";
			break;
		case 5:
			title = "买家已发货";
			break;
		case 6:
			title = "等待买家确认收款";
			break;
		case 7:
			title = "交易完成";
			break;
		}
		return title;
	}

	/**
	 * Builds the row message for a status code; for example, status 4 with order number N gives a
	 * text saying the refund for order N is agreed and the buyer's shipment is awaited. Unknown
	 * codes fall to default and return an empty string.
	 */
	private String getContent(String orderNum, String goodsName, int status) { // 宝贝
																				// 状态
		String content = "";
		switch (status) {
		case 0:
			content = "您的宝贝【" + goodsName + "】已经被拍下并已经付款，请尽快安排发货";
			break;
		case 1:
			content = "您的宝贝【" + goodsName + "】已经发货，等待买家确认。";
			break;
		case 2:
			content = "您的宝贝【" + goodsName + "】已经被买家确认。钱已经打到您的账户。";
			break;
		case 3:
			content = "您的宝贝【" + goodsName + "】订单编号为" + orderNum
					+ "的顾客不满意，请求退货，跟买家协商或者直接处理。";
			break;
		case 4:
			content = "您已经同意订单编号为" + orderNum + "顾客的退款。等待买家发货中……";
			break;
		case 5:
			content = "买家已发货，等到您收货中……";
			break;
		case 6:
			content = "等待买家确认收款中……";
			break;
		case 7:
			content = "恭喜您，退货流程已经完成。欢迎您使用特逗。";
			break;

		default:
			break;
		}
		return content;
	}
	
}
