/*
 * Shows a checkout preview for the cart entries passed in the launching intent, groups them by
 * store, lets the user pick a delivery address, creates the orders on a remote endpoint and then
 * starts payment. onCreate starts a background lookup of the default address. It then groups the
 * models with sortList, which fills cartItems and one empty note per store, and binds CartAdapter;
 * the adapter writes edited notes back into notes by position. Tapping submit posts the grouped
 * cart, loads the returned ECOrder objects into orderObjects and opens the pay dialog.
 * onActivityResult handles both a picked address and the payment result.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.obbevik.R;
import com.obbevik.common.NetUtils;
import com.obbevik.common.OrderUtils;
import com.obbevik.common.PushUtils;
import com.obbevik.common.StringUtils;
import com.obbevik.item.NewCartItem;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.AddressModel;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPreview extends BaseActivity implements OnClickListener {
	private TitleRelativeLayout titleBar;
	// 商品列表
	private ListView showList;
	// 底部 物流显示布局
	private LinearLayout managerAddress;
	// 收货地址和电话文本框
	private TextView textAddress, textPhone, postMan;
	// 提交按钮
	private Button commitGoods;
	/**
	 * Shown until an address is known; after that it is hidden and managerAddress is shown
	 * instead.
	 */
	private LinearLayout addAddress;
	/**
	 * objectId of the chosen ECPostInfo address; submit refuses to run while this is null or
	 * empty.
	 */
	private String addressId;
	/**
	 * Request body for order creation, rebuilt on the worker thread on each attempt.
	 */
	JSONObject jsonObject;
	private String str;
	private String temp;
	/**
	 * One note per store group, kept at the same index as cartItems; sortList adds an empty string
	 * for each new group and the note fields overwrite it.
	 */
	private ArrayList<String> notes = new ArrayList<String>();
	// 总额
	private TextView priceNum;
	// 传递过来的订单对象
	private ArrayList<ShopCartModel> models;
	/**
	 * Orders returned by the server; once non-empty, further submit taps skip creation and go
	 * straight to the pay dialog.
	 */
	private ArrayList<AVObject> orderObjects;
	/**
	 * Store groups shown in the list; sortList replaces this field with a new list.
	 */
	private ArrayList<NewCartItem> cartItems = new ArrayList<NewCartItem>();
	// 订单编号
	private String orderId;
	//订单类型
	private int orderType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_preview);
		titleBar = (TitleRelativeLayout) findViewById(R.id.titleBar);
		showList = (ListView) findViewById(R.id.showList);
		managerAddress = (LinearLayout) findViewById(R.id.managerAddress);
		textAddress = (TextView) findViewById(R.id.textAddress);
		textPhone = (TextView) findViewById(R.id.textPhone);
		postMan = (TextView) findViewById(R.id.postMan);
		commitGoods = (Button) findViewById(R.id.commitGoods);
		addAddress = (LinearLayout) findViewById(R.id.addAddress);
		priceNum = (TextView) findViewById(R.id.priceNum);
		managerAddress.setOnClickListener(this);
		commitGoods.setOnClickListener(this);
		addAddress.setOnClickListener(this);
		titleBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The address query answers later on the main thread, so the address views may fill in
		// after the list is already shown.
		loadData();
		models = (ArrayList<ShopCartModel>) getIntent().getExtras().get("data");
		// sortList must run before the adapter is created because it swaps cartItems for a new
		// list; an adapter bound earlier would hold the old empty list.
		priceNum.setText(StringUtils.setDoublePrice(OrderUtils.getTotal(sortList(models))));
		showList.setAdapter(new CartAdapter(getApplication(), cartItems));
	}

	private void loadData() {
		// Falls back to type 1 when the extra is absent.
		orderType = getIntent().getExtras().getInt("orderType", 1);
		AVQuery<AVObject> query = AVQuery.getQuery("ECPostInfo");
		query.whereEqualTo("owner", AVUser.getCurrentUser());
		query.whereEqualTo("isDefault", true);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException avException) {
				// Acts only on a non-empty result; if several default addresses match, each pass
				// overwrites the fields, so the last one wins.
				if (avException == null && avObjects != null && avObjects.size() > 0) {
					for (AVObject avObject : avObjects) {
						addressId = avObject.getObjectId();
						postMan.setText("收货人：" + avObject.getString("postContact"));
						textPhone.setText(avObject.getString("postMobile"));
						textAddress.setText("收货地址：" + avObject.getString("postProvince") + avObject.getString("postCity")
								+ avObject.getString("postZone") + avObject.getString("postAddr"));
						addAddress.setVisibility(View.GONE);
						managerAddress.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both the address panel and the add prompt open the address list with request code 0; the
		// choice comes back through onActivityResult.
		case R.id.managerAddress:
			intent.setClass(this, ListAddressActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.addAddress:
			intent.setClass(this, ListAddressActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.commitGoods:
			if (addressId != null && !TextUtils.isEmpty(addressId)) {
				// Reusing already created orders keeps repeated taps from creating the same orders
				// again.
				if (orderObjects != null && orderObjects.size() > 0) {
					showPayDialog();
				} else {
					// Disabled while the request runs to block double submits; onPostExecute
					// enables it again.
					commitGoods.setEnabled(false);
					new AsyncTask<Void, Void, Exception>() {
						// Filled on the worker thread and handed to orderObjects only in
						// onPostExecute, on the main thread.
						private final ArrayList<AVObject> created = new ArrayList<AVObject>();

						@Override
						protected Exception doInBackground(Void... params) {
							Exception e = null;
							try {
								jsonObject = new JSONObject();
								jsonObject.put("postInfo", addressId);
								jsonObject.put("owner", AVUser.getCurrentUser().getObjectId());
								jsonObject.put("orderType", orderType);
								// The seller id is sent only for type 2 orders.
								if(orderType == 2){
									jsonObject.put("soldUser", getIntent().getExtras().getString("soldUser"));
								}
								// Groups are keyed "0", "1", …; each entry holds the store id
								// (type 1 only), the goods sum, the postage, the item ids and the
								// note.
								JSONObject commodities = new JSONObject();
								int i = 0;
								for (NewCartItem newCartItem : cartItems) {
									JSONObject jsonObject = new JSONObject();
									if(orderType == 1){
										jsonObject.put("store", newCartItem.getCartModels().get(0).getStoreId());
									}
									jsonObject.put("price", OrderUtils.getSum(newCartItem.getCartModels()));
									jsonObject.put("postMoney", OrderUtils.getPostMoney(newCartItem));
									JSONArray jsonArray = new JSONArray();
									for (ShopCartModel model : newCartItem.getCartModels()) {
										jsonArray.put(model.getObjectId());
									}
									jsonObject.put("commodities", jsonArray);
									// Relies on notes having the same index as cartItems, which
									// sortList guarantees.
									jsonObject.put("note", notes.get(i).trim());
									commodities.put("" + i, jsonObject);
									i++;
								}
								// Here jsonObject is the field again, because the loop's variable
								// of the same name is out of scope.
								jsonObject.put("commodities", commodities);
								temp = jsonObject.toString();
								str = NetUtils.getOrderNum("http://order.example/index.php/Store/Order/createOrder", temp);
								JSONObject jsObject = new JSONObject(str);
								// Any status other than 200 becomes an error that is handed to
								// onPostExecute.
								if (jsObject.getInt("status") != 200) {
									e = new Exception("订单生成失败");
									return e;
								}
								JSONArray jsonArray2 = jsObject.getJSONArray("data");
								for (int j = 0; j < jsonArray2.length(); j++) {
									// Each returned id becomes an ECOrder reference, and the
									// blocking fetch also loads its owner.
									AVObject avObject2 = AVObject.createWithoutData("ECOrder", jsonArray2.getString(j));
									avObject2.fetch("owner");
									created.add(avObject2);
								}
								return e;
							} catch (Exception e2) {
								e = e2;
								return e;
							}
						}

						@Override
						protected void onPostExecute(Exception result) {
							super.onPostExecute(result);
							// Assigned even when an error was returned, so any orders fetched
							// before the failure are kept.
							orderObjects = created;
							commitGoods.setEnabled(true);
							if (result == null) {
								showPayDialog();
							} else {
								MainUtils.showToast(getApplication(), result.getLocalizedMessage());
							}
						}
					}.execute();
				}
			} else {
				MainUtils.showToast(getApplication(), "请填写地址");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One row per store group: the shop name, a view for each item, and a footer with postage and
	 * a note field.
	 */
	private class CartAdapter extends TedoBaseAdapter<NewCartItem> {
		public CartAdapter(Context context, ArrayList<NewCartItem> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			final NewCartItem newCartItem = list.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflate.inflate(R.layout.item_order_preview, null);
				viewHolder.shopName = (TextView) convertView.findViewById(R.id.shopName);
				viewHolder.linearGoods = (LinearLayout) convertView.findViewById(R.id.descGoods);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.shopName.setText(list.get(position).getShopName());
			ArrayList<ShopCartModel> cartModels = newCartItem.getCartModels();
			// Recycled rows still hold the goods views of their previous group, so these are
			// cleared before rebuilding.
			viewHolder.linearGoods.removeAllViews();
			for (ShopCartModel model : cartModels) {
				View view = mInflate.inflate(R.layout.item_order_show, null);
				ImageView image = (ImageView) view.findViewById(R.id.showGoods);
				TextView name = (TextView) view.findViewById(R.id.goodsName);
				TextView price = (TextView) view.findViewById(R.id.sellPrice);
				TextView sellPrice = (TextView) view.findViewById(R.id.marketPrice);
				TextView count = (TextView) view.findViewById(R.id.buyNumber);
				TextView cateInfo = (TextView) view.findViewById(R.id.cateInfo);
				sellPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						
				// 减一
				final TextView mText_Subtract_count = (TextView) view.findViewById(R.id.subtractCount);
				// 加一
				final TextView mText_Add_count = (TextView) view.findViewById(R.id.addCount);
				// 计数
				final TextView mText_Count = (TextView) view.findViewById(R.id.textCount);
				RelativeLayout mCount = (RelativeLayout) view.findViewById(R.id.mCount);
					// The quantity stepper is hidden because the preview is read only; the
					// quantity appears as "X n" instead.
					mCount.setVisibility(View.GONE);
	
				mText_Count.setText("" + model.getCartcount());
				name.setText(model.getGoodsName());
				price.setText("￥" + model.getCartPrice());
				sellPrice.setText("￥" + model.getCartsellPrice());
				MainUtils.showImage(image, model.getCartBanner(), true);
				count.setText("X" + model.getCartcount());
				cateInfo.setText(model.getCartCate());
				viewHolder.linearGoods.addView(view);
			}
			// The footer is rebuilt on every bind and appended after the goods views.
			Double postDouble = OrderUtils.getPostMoney(list.get(position));
			View views = mInflate.inflate(R.layout.item_order_footer, null);
			TextView postPrice = (TextView) views.findViewById(R.id.postPrice);
			EditText item_order_common2 = (EditText) views.findViewById(R.id.item_order_common);
			item_order_common2.requestFocus();
			item_order_common2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// Replaces the note at this row's position, which is captured when the row is
					// bound.
					if (notes.get(position) != null) {
						notes.remove(position);
						notes.add(position, arg0.toString().trim());
					}

				}
			});
			postPrice.setText(new StringBuilder().append("￥").append(postDouble).toString());
			viewHolder.linearGoods.addView(views);

			return convertView;
		}
	}

	/**
	 * Groups models by store id and keeps the order in which stores first appear; stores A, B, A
	 * give two groups, A with two models and B with one, plus notes ["", ""].
	 */
	private ArrayList<NewCartItem> sortList(ArrayList<ShopCartModel> strList) {
		cartItems = new ArrayList<NewCartItem>();
		for (ShopCartModel model : strList) {
			NewCartItem containItem = contain(cartItems, model.getStoreId());
			if (containItem != null) {
				containItem.addShopCartModel(model);
			} else {
				NewCartItem newCartItem = new NewCartItem();
				newCartItem.addShopCartModel(model);
				newCartItem.setShopName(model.getShopName());
				newCartItem.setObjectId(model.getStoreId());
				cartItems.add(newCartItem);
				notes.add("");
			}
		}
		return cartItems;
	}

	/**
	 * Linear search by the group's objectId; returns null for an empty list or when no group
	 * matches.
	 */
	private NewCartItem contain(ArrayList<NewCartItem> cartItems, String type) {
		if (cartItems == null || cartItems.size() == 0) {
			return null;
		}
		for (NewCartItem item : cartItems) {
			if (item.getObjectId().equals(type)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 (RESULT_CANCELED) skips all handling below.
		if (resultCode != 0) {
			// An address picked in the list screen arrives as an AddressModel extra.
			if (data != null && data.getExtras().get("address") instanceof AddressModel) {
				AddressModel model = (AddressModel) data.getExtras().get("address");
				postMan.setText("收货人：" + model.getName());
				textPhone.setText(model.getPhone());
				textAddress.setText("收货地址：" + model.getAddress());
				addressId = model.getId();
				addAddress.setVisibility(View.GONE);
				managerAddress.setVisibility(View.VISIBLE);
			}

			// Request code 1 results carry a "pay_result" extra.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					String result = data.getExtras().getString("pay_result");
					if (result.equals("success")) {
						// Each order is flagged as paid and saved without waiting.
						for (AVObject avObject : orderObjects) {
							avObject.put("payInfo", true);
							avObject.saveInBackground();
						}
						// Type 2 orders use the first group and its first item's name for the push
						// text, which is sent to the seller id from the intent.
						if (orderObjects.get(0).getInt("orderType") == 2) {
							OrderUtils.reduceGoodsNum(2, cartItems.get(0).getCartModels(), orderObjects.get(0));
							String[] content = PushUtils.getAlter(orderObjects.get(0), 0, cartItems
									.get(0).getCartModels().get(0).getGoodsName(), null, null);
							PushUtils.pushOrderMessage(getIntent().getExtras().getString("soldUser"), content);
						} else {
							// Other orders reduce stock for every group and notify each order
							// separately.
							OrderUtils.reduceGoodsNum(cartItems);
							for (AVObject avObject : orderObjects) {
								PushUtils.sendGoods(avObject);
							}
						}
						// Opens PayMomentActivity with item 2 and closes the preview so it cannot
						// be paid again from here.
						Intent intent = new Intent();
						intent.putExtra("item", 2);
						intent.setClass(OrderPreview.this, PayMomentActivity.class);
						startActivity(intent);
						finish();
					} else if (result.equals("invalid")) {
						MainUtils.showToast(getApplication(), "请安装微信");
					}

				} else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
				} else if (resultCode == 2) {
					Toast.makeText(this, "An invalid Credential was submitted.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Offers channel 0, channel 1 and cancel. A single order is paid under its own orderNum and
	 * creation time; several orders are paid together under a new number from the cloud function.
	 */
	private void showPayDialog() {
		final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		View view = inflater.inflate(R.layout.dialog_pay, null);
		dialog.setContentView(view);
		// 支付宝
		view.findViewById(R.id.mPayAli).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The amount is in cents: if the group sum plus postage comes back from
				// setDoublePricetoDouble as 17.34, ×100 and Math.round give 1734.
				if (orderObjects.size() == 1) {
					double price2 = OrderUtils.getSum(cartItems.get(0).getCartModels());
					double num = OrderUtils.getPostMoney(cartItems.get(0));
					OrderUtils.pay(OrderPreview.this, 0, (int) Math.round(StringUtils.setDoublePricetoDouble(price2 + num) * 100), models.get(0)
							.getGoodsName(), orderObjects.get(0).getString("orderNum"), ""
							+ orderObjects.get(0).getCreatedAt().getTime() / 1000);
				} else if (orderObjects.size() > 1) {
					// Obtains a fresh combined order number before the orders are linked to it.
					AVCloud.callFunctionInBackground("createOrderNum", null, new FunctionCallback<Object>() {
						@Override
						public void done(final Object o, AVException e) {
							if (e == null) {

								new AsyncTask<Void, Void, Integer>() {
									@Override
									protected Integer doInBackground(Void... params) {
										try {
											// Kept in a field so that onPostExecute can pass it to
											// pay.
											orderId = o.toString();
											AVObject object = new AVObject("ECPayInfo");
											object.put("orderNumberEX", o.toString());
											object.put("order", orderObjects);
											object.save();
										} catch (Exception exception) {
											// 404 and 200 are local flags only; on 404 nothing
											// further happens.
											return 404;
										}
										return 200;
									}

									@Override
									protected void onPostExecute(Integer result) {
										super.onPostExecute(result);
										if (result == 200) {
											// Charges the total of all groups and uses the current
											// GMT0 time in seconds as the timestamp.
											OrderUtils.pay(OrderPreview.this, 0, (int) Math.round(StringUtils
													.setDoublePricetoDouble(OrderUtils.getTotal(cartItems)) * 100),
													"合并付款", orderId, ""
															+ StringUtils.getGMT0Time(new Date()).getTime() / 1000);
										}
									}
								}.execute();

							}
						}
					});
				}

			}
		});
		// 微信支付
		view.findViewById(R.id.mPayWeiXin).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (orderObjects.size() == 1) {
					double num = OrderUtils.getPostMoney(cartItems.get(0));
					double price2 = OrderUtils.getSum(cartItems.get(0).getCartModels());
					OrderUtils.pay(OrderPreview.this, 1, (int) Math.round(StringUtils.setDoublePricetoDouble(price2 + num) * 100),
							models.get(0).getGoodsName(), orderObjects.get(0).getString("orderNum"), ""
									+ orderObjects.get(0).getCreatedAt().getTime() / 1000);
				} else if (orderObjects.size() > 1) {
					// Same flow as channel 0 except for the channel, and a failed cloud call is
					// shown as a toast.
					AVCloud.callFunctionInBackground("createOrderNum", null, new FunctionCallback<Object>() {
						@Override
						public void done(final Object o, AVException e) {
							if (e == null) {

								new AsyncTask<Void, Void, Integer>() {
									@Override
									protected Integer doInBackground(Void... params) {
										try {
											orderId = o.toString();
											AVObject object = new AVObject("ECPayInfo");
											object.put("orderNumberEX", o.toString());
											object.put("order", orderObjects);
											object.save();
										} catch (Exception exception) {
											return 404;
										}
										return 200;
									}

									@Override
									protected void onPostExecute(Integer result) {
										super.onPostExecute(result);
										if (result == 200) {
											OrderUtils.pay(OrderPreview.this, 1, (int) Math.round(StringUtils
													.setDoublePricetoDouble(OrderUtils.getTotal(cartItems)) * 100),
													"合并付款", orderId, ""
															+ StringUtils.getGMT0Time(new Date()).getTime() / 1000);
										}
									}
								}.execute();

							} else {
								MainUtils.showToast(getApplication(), e.getLocalizedMessage());
							}
						}
					});
				}

			}
		});
		// 取消
		view.findViewById(R.id.mPayCancle).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Tapping outside the dialog dismisses it, just as cancel does.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Only shopName and linearGoods are assigned by CartAdapter.
	 */
	private static class ViewHolder {
		ImageView image;// 图片
		TextView name;// 商品名称
		TextView shopName;// 商店名称
		TextView price;// 售价
		TextView count;// 数量
		TextView sellprice;// 商品售价
		Button item_delete_Button;// 删除按钮
		// 选择多选框

		CheckBox checkBox;
		// 编辑操作

		TextView editCart;
		// 减一
		TextView mText_Subtract_count;
		// 加一
		TextView mText_Add_count;
		// 计数
		TextView mText_Count;
		// 包括全部的布局

		LinearLayout iten_shopcart_Button;
		// 商品描述的顶部

		LinearLayout iten_shopcart_top;
		// 编辑时候的item

		LinearLayout item_shopcart_price;
		// 编辑时能看到的数量布局

		LinearLayout iten_shopcart_center;
		// 用于添加商品描述的view

		LinearLayout linearGoods;
		// 货号
		TextView item_shopcart_Cate;

	}
}
