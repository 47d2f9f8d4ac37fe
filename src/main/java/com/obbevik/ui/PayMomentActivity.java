/*
 * Shows the signed-in user's orders from the "ECOrder" class in five status tabs and lets the user
 * act on each order. A tab choice, from the "item" extra in onCreate or from a tab click, calls
 * loadData with a status filter. loadData queries in the background, fetches each order's
 * commodities off the main thread, builds OrderModel rows and hands them to OrderAdapter. The
 * adapter draws one block per order and wires the footer buttons by status label; those labels
 * come from getStatusString, so the two must stay in step. Paying goes through showPayDialog,
 * which stores orderObject and orderModel for onActivityResult to finish the order, and a return
 * from ReturnGoodsActivity reopens the fifth tab.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.OrderUtils;
import com.obbevik.common.PushUtils;
import com.obbevik.common.StringUtils;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.NewCartItem;
import com.obbevik.item.OrderModel;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PayMomentActivity extends BaseActivity implements OnClickListener {
	private LayoutInflater mInflater;
	private ListView mListView;
	private TextView nameView;
	private TextView mTV1, mTV2, mTV3, mTV4, mTV5;
	private static final int PAGER_NUMBER = 5;
	private ImageView mImage;

	/**
	 * Width of one tab and of the indicator line: the screen width divided by 5, set in initView.
	 * Indicator offsets are always itemWidth times a tab index.
	 */
	private int itemWidth;
	private int width;
	/**
	 * The order being paid: set together with orderModel by the pay buttons in showPayDialog and
	 * read in onActivityResult when the payment result comes back. It stays null until a pay
	 * button has been pressed.
	 */
	private AVObject orderObject;
	/**
	 * Tab index the indicator currently sits at, and the start point of the next
	 * TranslateAnimation. It is updated right after each animation is built, so the next move
	 * starts from the right place.
	 */
	private int currIndex = 0;
	private TitleRelativeLayout titleMyOrder;
	private boolean isAddEmpty = true;
	private Dialog dialog;
	/**
	 * The list owned by the most recent loadData call. Query callbacks compare their own list
	 * against it to drop the results of a load that has since been replaced.
	 */
	private ArrayList<OrderModel> mOrderModels = new ArrayList<OrderModel>();
	private OrderModel orderModel;
	/**
	 * Initial tab index, read from the launch intent in onCreate.
	 */
	private int item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_payment);
		mInflater = LayoutInflater.from(getApplicationContext());
		initView();
		// getExtras() must be non-null, so this screen has to be started with a bundle. "item" 0
		// to 4 selects the first to fifth tab, and any other value loads nothing until a tab is
		// clicked. Each branch mirrors the matching case in onClick.
		item = getIntent().getExtras().getInt("item", 0);
		if (item == 0) {
			// 404 is the sentinel that loadData reads as "no status filter", so the first tab
			// lists every order of the current user and payInfo is ignored. No animation is needed
			// because the indicator already starts at index 0.
			loadData(new int[] { 404 }, true);
		} else if (item == 1) {
			setmTVBackbrand();
			mTV2.setTextColor(getResources().getColor(R.color.pay_red));
			mTV2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Second tab: status 0 orders whose payInfo is false, the only combination
			// getStatusString labels "待付款".
			loadData(new int[] { 0 }, false);
			// Example: with itemWidth 216 and currIndex 0, item 1 slides the indicator from 0 to
			// 216 px.
			Animation animation = new TranslateAnimation(itemWidth * currIndex,
					itemWidth * item, 0, 0);
			currIndex = item;
			// 将此属性设置为true可以使得图片停在动画结束时的位置
			animation.setFillAfter(true);
			// 设置动画时间，单位毫秒
			animation.setDuration(300);
			// 将动画效果添加到一个ImageView上
			mImage.startAnimation(animation);

		} else if (item == 2) {
			setmTVBackbrand();
			mTV3.setTextColor(getResources().getColor(R.color.pay_red));
			mTV3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Third tab: status 0 or 1 with payInfo true; getStatusString labels both "待收货".
			loadData(new int[] { 0, 1 }, true);
			Animation animation = new TranslateAnimation(itemWidth * currIndex,
					itemWidth * item, 0, 0);
			currIndex = item;
			// 将此属性设置为true可以使得图片停在动画结束时的位置
			animation.setFillAfter(true);
			// 设置动画时间，单位毫秒
			animation.setDuration(300);
			// 将动画效果添加到一个ImageView上
			mImage.startAnimation(animation);

		} else if (item == 3) {
			setmTVBackbrand();
			mTV4.setTextColor(getResources().getColor(R.color.pay_red));
			mTV4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Fourth tab: status 2 with payInfo true, labelled "交易成功".
			loadData(new int[] { 2 }, true);
			Animation animation = new TranslateAnimation(itemWidth * currIndex,
					itemWidth * item, 0, 0);
			currIndex = item;
			// 将此属性设置为true可以使得图片停在动画结束时的位置
			animation.setFillAfter(true);
			// 设置动画时间，单位毫秒
			animation.setDuration(300);
			// 将动画效果添加到一个ImageView上
			mImage.startAnimation(animation);

		} else if (item == 4) {
			setmTVBackbrand();
			mTV5.setTextColor(getResources().getColor(R.color.pay_red));
			mTV5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Fifth tab: statuses 3 to 8, which getStatusString splits into "退货中" (3 to 6) and
			// "退款成功" (7 to 8).
			loadData(new int[] { 3, 4, 5, 6, 7, 8 }, true);
			Animation animation = new TranslateAnimation(itemWidth * currIndex,
					itemWidth * item, 0, 0);
			currIndex = item;
			// 将此属性设置为true可以使得图片停在动画结束时的位置
			animation.setFillAfter(true);
			// 设置动画时间，单位毫秒
			animation.setDuration(300);
			// 将动画效果添加到一个ImageView上
			mImage.startAnimation(animation);
		}

		// Tapping the title bar only closes this screen.
		titleMyOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The empty view is inflated and added to the list's parent as a sibling, starting GONE.
		// setEmptyView below then shows it whenever the adapter is empty and hides the list. The
		// params are LinearLayout's, so the list's parent is expected to be a LinearLayout.
		View emptyView = LayoutInflater.from(getApplication()).inflate(
				R.layout.promptorder, null);
		emptyView.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		((ViewGroup) mListView.getParent())
				.addView(emptyView, params);

		Button orderShopping = (Button) emptyView
				.findViewById(R.id.orderShopping);
		// The empty view's button also just closes the screen.
		orderShopping.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		mListView.setEmptyView(emptyView);
	}

	/**
	 * 从服务器获取数据
	 * 
	 * @param status
	 */
	private void loadData(int[] status, Boolean payInfo) {
		// Every call opens its own progress dialog, and every callback path dismisses it,
		// including the paths for replaced loads.
		final Dialog dialog = CommonMethod.showMyDialog(this);
		dialog.show();
		// A fresh list is made for each call and published in mOrderModels before the query
		// starts. Results are shown only while this list is still the current one, so a quick tab
		// switch cannot overwrite the newer tab with older data.
		final ArrayList<OrderModel> models = new ArrayList<OrderModel>();
		mOrderModels = models;
		AVQuery query = AVQuery.getQuery("ECOrder");
		query.include("owner");
		query.include("soldUser");
		// Only orders owned by the signed-in user are listed, so AVUser.getCurrentUser() is
		// expected to be set before this screen opens.
		query.whereEqualTo("owner", AVUser.getCurrentUser());
		// Example: status {0, 1} with payInfo true becomes whereContainedIn("status", [0, 1]) plus
		// whereEqualTo("payInfo", true). {404} adds neither condition.
		if (status[0] != 404) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int temp : status) {
				list.add(temp);
			}
			query.whereContainedIn("status", list);
			query.whereEqualTo("payInfo", payInfo);
		}

		// include brings the pointed-to objects back with each order, so their fields can be read
		// without separate fetches. Commodities are still fetched one by one below.
		query.include("postCompany");
		query.include("store");
		query.include("store.owner");
		query.include("commodities");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(final List<AVObject> list, AVException e) {

				// A non-empty result is converted on an AsyncTask because the loop calls the
				// blocking fetch(). An empty result or an error falls through to the else branch.
				if (e == null && list != null && list.size() > 0) {
					new AsyncTask<Void, Void, Exception>() {
						@Override
						protected Exception doInBackground(Void... params) {
							// Any exception ends the whole conversion. The returned error becomes
							// a toast and no adapter is set, so orders converted before the
							// failure are not shown.
							Exception error = null;
							try {
								for (AVObject object : list) {
									OrderModel orderModel = new OrderModel();
									List<AVObject> shopObjects = object
											.getList("commodities");
									// The status label and the footer layout are chosen from the
									// same status and payInfo pair, so a row's label always
									// matches its footer buttons.
									orderModel.setStatus(getStatusString(
											object.getInt("status"),
											object.getBoolean("payInfo")));
									orderModel.setFooter(getFooter(
											object.getInt("status"),
											object.getBoolean("payInfo")));
									orderModel.setOrderStatus(object
											.getInt("status"));
									orderModel.setCreateDate(object
											.getCreatedAt());
									orderModel.setRealPayMoney(object
											.getDouble("realPayMoney"));
									orderModel.setStoreAVObject(object
											.getAVObject("store"));
									orderModel.setOrderNum(object
											.getString("orderNum"));
									if (object.getObjectId() != null) {
										orderModel
												.setOrderId(object.getObjectId());
									}

									// Courier fields are filled only when postCompany is set. The
									// logistics buttons in the adapter test getCompanyObject for
									// null to choose between opening FlowInfoActivity and showing
									// a toast.
									if (object.getAVObject("postCompany") != null) {
										orderModel.setCompanyObject(object
												.getAVObject("postCompany"));
										orderModel.setCompanyName(object
												.getAVObject("postCompany")
												.getString("companyName"));
										orderModel.setCompanyTag(object
												.getAVObject("postCompany")
												.getString("companyTag"));
										orderModel.setPostNumber(object
												.getString("postNumber"));
									}
									orderModel.setOrderObject(object);
									ArrayList<ShopCartModel> shopModels = new ArrayList<ShopCartModel>();
									for (AVObject shopObject : shopObjects) {
										// Commodity entries that are null or have no object id are
										// skipped silently. An order can therefore end up with
										// fewer models than commodities, or with none.
										if (shopObject != null
												&& !TextUtils.isEmpty(shopObject
														.getObjectId())) {
											// fetch() loads the commodity's fields synchronously;
											// this is acceptable here only because doInBackground
											// runs off the main thread.
											shopObject.fetch();
											ShopCartModel sModel = new ShopCartModel();
											// An order with a store is type 1 and one without a
											// store is type 2 (jyGoods). The type later decides
											// which account is credited on receipt and which
											// extras go to ReturnGoodsActivity.
											if (object.getAVObject("store") != null) {
												orderModel.setOrderType(1);
												AVObject goodsObject = shopObject
														.getAVObject("goods");
												if (goodsObject == null
														|| TextUtils
																.isEmpty(goodsObject
																		.getObjectId())) {
													// Type 1 commodities whose goods or store pointer is
													// missing are skipped with continue. Their
													// ShopCartModel is created but never added.
													continue;
												}
												goodsObject.fetch();
												AVObject storeObject = shopObject
														.getAVObject("store");
												if (storeObject == null
														|| TextUtils
																.isEmpty(storeObject
																		.getObjectId())) {
													continue;
												}
												storeObject.fetch();
												if (goodsObject
														.getAVFile("goodsBanner") != null) {
													sModel.setCartBanner(goodsObject
															.getAVFile(
																	"goodsBanner")
															.getUrl());
												}
												sModel.setGoodsName(goodsObject
														.getString("name"));
												sModel.setCartsellPrice(StringUtils
														.setDoublePrice(goodsObject
																.getDouble("sellPrice")));
												if (goodsObject.getObjectId() != null) {
													sModel.setGoodsId(goodsObject
															.getObjectId());
												}
												sModel.setCartcount(shopObject
														.getInt("goodNum"));
												if (storeObject.getObjectId() != null) {
													sModel.setStoreId(storeObject
															.getObjectId());
												}
												sModel.setShopName(storeObject
														.getString("name"));
											}else{
												// For type 2 commodities, the price shown as the
												// sell price is the goods' costPrice, the shop name
												// is the owner's nickName, and the count is fixed at
												// 1. The owner's id becomes the order's userId,
												// which is later passed to ReturnGoodsActivity.
												JYGoodsModel goodsObject=(JYGoodsModel)shopObject.getAVObject("jyGoods");
												goodsObject.fetch("jyGoods");
												orderModel.setOrderType(2);
												orderModel.setUserId(goodsObject.getOwner().getObjectId());
												sModel.setGoodsName(goodsObject.getName());
												sModel.setCartsellPrice(StringUtils.setDoublePrice(goodsObject.getDouble("costPrice")));
												sModel.setShopName(goodsObject.getAVObject("owner").fetch().getString("nickName"));
												sModel.setCartcount(1);
												if (goodsObject.getBanner() != null) {
													sModel.setCartBanner(goodsObject.getBanner().getUrl());
												}
												if (goodsObject.getObjectId() != null) {
													sModel.setGoodsId(goodsObject.getObjectId());
												}
											}
											// These fields come from the commodity itself for both
											// order types. The price values pass through
											// StringUtils.setDoublePrice before they are stored as
											// strings.
											if (shopObject.getObjectId() != null) {
												sModel.setObjectId(shopObject
														.getObjectId());
											}
											sModel.setCartCate(shopObject
													.getString("cateInfo"));
											sModel.setPostPrice(StringUtils
													.setDoublePrice(shopObject
															.getDouble("postMoney")));
											sModel.setCartPrice(StringUtils
													.setDoublePrice(shopObject
															.getDouble("price")));
											shopModels.add(sModel);
										}
									}
									// Models keeps the flat list used for drawing rows and totals;
									// CartModels holds the same entries grouped by store through
									// sortList.
									orderModel.setModels(shopModels);
									orderModel.setCartModels(sortList(shopModels));
									models.add(orderModel);

								}
							} catch (Exception e) {
								error = e;
							}
							return error;
						}

						@Override
						protected void onPostExecute(Exception e) {
							super.onPostExecute(e);
							dialog.dismiss();
							// A result whose list is no longer mOrderModels belongs to a replaced
							// call. It is dropped after the dialog closes.
							if (models != mOrderModels) {
								return;
							}
							if (e == null) {
								mListView.setAdapter(new OrderAdapter(
										getApplication(), models));
							} else {
								MainUtils.showToast(getApplication(),
										e.getMessage());
							}
						}
					}.execute();
				} else {
					// An error only shows its message. An empty result still sets an adapter over
					// the empty list so the empty view appears, but only for the current call.
					dialog.dismiss();
					if (e != null) {
						MainUtils.showToast(getApplication(),
								e.getLocalizedMessage());
					}
					if (e == null && models == mOrderModels) {
						mListView.setAdapter(new OrderAdapter(getApplication(),
								models));
					}
				}
			}
		});
	}

	/**
	 * 重新拼装一下数组
	 * 
	 * @param strList
	 * @return
	 */
	private ArrayList<NewCartItem> sortList(ArrayList<ShopCartModel> strList) {
		// Groups the models by store id, keeping the order in which each store first appears.
		// Example: store ids A, B, A give two items, A holding the first and third model and B
		// holding the second. Each new group takes its shop name from its first model and uses the
		// store id as its object id, which is why getCartModels().get(0).getObjectId() is sent as
		// "storeId" later.
		ArrayList<NewCartItem> cartItems = new ArrayList<NewCartItem>();
		for (ShopCartModel model : strList) {
			NewCartItem contains = contain(cartItems, model.getStoreId());
			if (contains != null) {
				contains.addShopCartModel(model);
			} else {
				NewCartItem cartItem = new NewCartItem();
				cartItem.addShopCartModel(model);
				cartItem.setShopName(model.getShopName());
				cartItem.setObjectId(model.getStoreId());
				cartItems.add(cartItem);
			}
		}
		return cartItems;
	}

	/**
	 * 判断是否包含
	 * 
	 * @param cartItems
	 * @param objectId
	 * @return
	 */
	private NewCartItem contain(ArrayList<NewCartItem> cartItems,
			String objectId) {
		// Linear search. TextUtils.equals treats two nulls as equal, so models without a store id,
		// such as every type 2 model, fall into a single group.
		if (cartItems == null || cartItems.size() == 0) {
			return null;
		}
		for (NewCartItem item : cartItems) {
			if (TextUtils.equals(item.getObjectId(), objectId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		// Example: a 1080 px wide display gives 216 px per tab. Integer division drops any
		// remainder, so the five tabs can sum to slightly less than the width.
		itemWidth = width / 5;
		dialog = CommonMethod.showMyDialog(this);
		mTV1 = (TextView) this.findViewById(R.id.tv_tab_1);
		mTV2 = (TextView) this.findViewById(R.id.tv_tab_2);
		mTV3 = (TextView) this.findViewById(R.id.tv_tab_3);
		mTV4 = (TextView) this.findViewById(R.id.tv_tab_4);
		mTV5 = (TextView) this.findViewById(R.id.tv_tab_5);
		mListView = (ListView) this.findViewById(R.id.lv_one);
		titleMyOrder = (TitleRelativeLayout) this
				.findViewById(R.id.titleMyOrder);
		mTV1.setOnClickListener(this);
		mTV2.setOnClickListener(this);
		mTV3.setOnClickListener(this);
		mTV4.setOnClickListener(this);
		mTV5.setOnClickListener(this);
		mImage = (ImageView) this.findViewById(R.id.iv_bottom_line);
		// 重新定义滚动条的宽度
		LayoutParams lp = (LayoutParams) mImage.getLayoutParams();
		// The indicator is resized to one tab width, so translating it by itemWidth times an index
		// lands it under that tab. This cast requires the indicator's parent to be a LinearLayout.
		lp.width = itemWidth;
		mImage.setLayoutParams(lp);
	}

	/**
	 * The public View parameter matches the form Android uses for click handlers named in layout
	 * XML.
	 */
	public void finishActivity(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// item defaults to 0. Only the five tabs register this listener in initView, so every
		// click reaches one of the cases.
		int item = 0;
		switch (v.getId()) {
		case R.id.tv_tab_1:
			item = 0;
			setmTVBackbrand();
			mTV1.setTextColor(getResources().getColor(R.color.pay_red));
			mTV1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// Each case resets all tab colours, highlights the clicked tab, clears its compound
			// drawables and reloads with the same filter onCreate uses for that index.
			loadData(new int[] { 404 }, true);
			break;
		case R.id.tv_tab_2:
			item = 1;
			setmTVBackbrand();
			mTV2.setTextColor(getResources().getColor(R.color.pay_red));
			mTV2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			loadData(new int[] { 0 }, false);
			break;
		case R.id.tv_tab_3:
			item = 2;
			setmTVBackbrand();
			mTV3.setTextColor(getResources().getColor(R.color.pay_red));
			mTV3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			loadData(new int[] { 0, 1 }, true);
			break;
		case R.id.tv_tab_4:
			item = 3;
			setmTVBackbrand();
			mTV4.setTextColor(getResources().getColor(R.color.pay_red));
			mTV4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			loadData(new int[] { 2 }, true);
			break;
		case R.id.tv_tab_5:
			item = 4;
			setmTVBackbrand();
			mTV5.setTextColor(getResources().getColor(R.color.pay_red));
			mTV5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			loadData(new int[] { 3, 4, 5, 6, 7, 8 }, true);
			break;
		default:
			break;
		}
		// The indicator slides from the current tab to the clicked one. Example: currIndex 1 to
		// item 4 with itemWidth 216 moves it from 216 to 864 px. setFillAfter keeps it at the end
		// point instead of letting it jump back.
		Animation animation = new TranslateAnimation(itemWidth * currIndex,
				itemWidth * item, 0, 0);
		currIndex = item;
		// 将此属性设置为true可以使得图片停在动画结束时的位置
		animation.setFillAfter(true);
		// 设置动画时间，单位毫秒
		animation.setDuration(300);
		// 将动画效果添加到一个ImageView上
		mImage.startAnimation(animation);
	}

	/**
	 * 计算总额
	 * 
	 * @param cartModels
	 */
	private Double getSum(ArrayList<ShopCartModel> cartModels) {
		// Adds price times count over the models; an empty list gives 0. Example: "12.50" × 2 plus
		// "3.00" × 1 gives 28.0. A price string that is not a number throws NumberFormatException.
		double sum = 0;

		for (ShopCartModel model : cartModels) {
			sum += Double.parseDouble(model.getCartPrice())
					* model.getCartcount();
		}
		return sum;
	}

	/**
	 * 设置状态
	 */
	public void setmTVBackbrand() {
		// Only text colours are reset to black. Compound drawables cleared on a tab are not
		// restored here.
		mTV1.setTextColor(getResources().getColor(R.color.black));
		mTV2.setTextColor(getResources().getColor(R.color.black));
		mTV3.setTextColor(getResources().getColor(R.color.black));
		mTV4.setTextColor(getResources().getColor(R.color.black));
		mTV5.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Renders the OrderModel list it is given. Its listeners change that same list and then set a
	 * new adapter over it after a delete or a status change.
	 */
	private class OrderAdapter extends TedoBaseAdapter<OrderModel> {

		public OrderAdapter(Context context, List list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			// Builds a new vertical LinearLayout on every call and ignores convertView, so rows
			// are never recycled. Children are added in this order: header with status and shop
			// name, one content row per model, a summary footer, the status footer, then a
			// divider.
			final OrderModel mOrder = list.get(position);
			LinearLayout mll = new LinearLayout(getApplicationContext());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mll.setLayoutParams(params);
			mll.setOrientation(LinearLayout.VERTICAL);
			View headerView = mInflater.inflate(R.layout.item_payment_header,
					null);
			TextView textStatus = (TextView) headerView
					.findViewById(R.id.item_order_Status);
			textStatus.setText(list.get(position).getStatus());
			mll.addView(headerView);

			// An order with no models gets only the header, the status footer and the divider. Its
			// shop name keeps the text from the inflated layout.
			if (list.get(position).getModels() != null
					&& list.get(position).getModels().size() > 0) {

				ArrayList<ShopCartModel> cartModels = list.get(position).getModels();

				TextView mTextView = (TextView) headerView
						.findViewById(R.id.item_order_shopName);
				// The header shows the first model's shop name, even when models come from several
				// stores.
				mTextView.setText(cartModels.get(0).getShopName());

				for (int i = 0; i < cartModels.size(); i++) {

					ShopCartModel model = cartModels.get(i);
					View mView = mInflater
							.inflate(R.layout.item_payment_content, null);

					ImageView img = (ImageView) mView
							.findViewById(R.id.showGoods);
					nameView = (TextView) mView
							.findViewById(R.id.item_order_Name);
					TextView attribute = (TextView) mView
							.findViewById(R.id.item_order_Attribute);
					TextView mPrice = (TextView) mView
							.findViewById(R.id.item_order_Price);
					TextView singlePrice = (TextView) mView
							.findViewById(R.id.item_order_sellPrice);
					TextView mCount = (TextView) mView
							.findViewById(R.id.item_order_Count);
					// The sell price is drawn struck through, beside the paid price.
					singlePrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					mCount.setText(model.getCartcount() + "");
					nameView.setText(model.getGoodsName());
					mPrice.setText("￥" + model.getCartPrice());
					singlePrice.setText("￥" + model.getCartsellPrice());
					MainUtils.showImage(img, model.getCartBanner(), true);
					attribute.setText(model.getCartCate());
					mll.addView(mView);

				}

				View footerView = mInflater.inflate(
						R.layout.item_payment_footer, null);
				TextView mAllPrice = (TextView) footerView
						.findViewById(R.id.item_order_allPrice);
				TextView cartTextView = (TextView) footerView
						.findViewById(R.id.goodsNum);
				// The count is the number of model rows, not the sum of their counts. The total
				// comes from OrderUtils.getTotalFromShop over the same models.
				cartTextView.setText("共 " + cartModels.size() + " 件商品");
				mAllPrice
						.setText("￥"
								+ StringUtils.setDoublePrice(OrderUtils
										.getTotalFromShop(list.get(position)
												.getModels()).doubleValue()));
				mll.addView(footerView);
			}

			// The layout id from getFooter decides which of the buttons one, two and three exist.
			// The branches below look them up by id, so each footer layout must hold the ids its
			// branch uses.
			View footer = mInflater.inflate(list.get(position).getFooter(),
					null);
			mll.addView(footer);

			// The branches compare against the labels built by getStatusString. Orders labelled
			// "交易关闭" get no listeners.
			if (list.get(position).getStatus().equals("待收货")) {
				// Logistics: opens FlowInfoActivity only when the order has a courier company,
				// passing the courier fields and the model list; otherwise it shows a toast.
				footer.findViewById(R.id.two).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (list.get(position).getCompanyObject() != null) {
									Intent intent = new Intent();
									intent.setClass(PayMomentActivity.this,
											FlowInfoActivity.class);
									intent.putExtra("companyName", list
											.get(position).getCompanyName());
									intent.putExtra("companyTag", list
											.get(position).getCompanyTag());
									intent.putExtra("data", list.get(position)
											.getModels());
									intent.putExtra("orderNum", list
											.get(position).getOrderNum());
									intent.putExtra("postNumber", list
											.get(position).getPostNumber());
									startActivity(intent);
								} else {
									MainUtils.showToast(getApplication(),
											"未发货，还没有物流信息");
								}
							}
						});

				// Confirming receipt asks first, then sets status to 2 and saves. Money is
				// credited and the row removed only after the save succeeds.
				footer.findViewById(R.id.three).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										PayMomentActivity.this);
								builder.setMessage("确认要确定收货吗？");
								builder.setTitle("提示");
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												final AVObject object = list
														.get(position)
														.getOrderObject();
												object.put("status", 2);
												object.saveInBackground(new SaveCallback() {
													@Override
													public void done(
															AVException e) {
														if (e == null) {
															// Type 2 orders credit realPayMoney to the order's
															// soldUser and push a message to that user. Type 1
															// orders credit the store object and pass the saved
															// order to PushUtils.commitGoods.
															if(list.get(position).getOrderType()==2){//如此为极影商品将款打给卖家
																//增加金额
																OrderUtils.addMoney(list.get(position).getOrderObject().getAVUser("soldUser"), list.get(position).getRealPayMoney());
																String[] alertAndTi=PushUtils.getAlter(list.get(position).getOrderObject(),2,mOrderModels.get(position).getModels().get(0).getGoodsName(),null,null);
																PushUtils.pushOrderMessage(list.get(position).getOrderObject().getAVUser("soldUser"), alertAndTi);
															}else{
																// 增加金额
																OrderUtils
																		.addMoney(
																				list.get(position)
																						.getStoreAVObject(),
																				list.get(position)
																						.getRealPayMoney());
																PushUtils
																		.commitGoods(object);
															}
															// The row is removed from the adapter's list and a
															// new adapter is set so the list redraws. On a
															// failed save nothing changes on screen.
															list.remove(list
																	.get(position));
															mListView
																	.setAdapter(new OrderAdapter(
																			getApplication(),
																			list));

														}
													}
												});

											}
										});

								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						});

			} else if (list.get(position).getStatus().equals("待付款")) {
				// Cancelling an unpaid order deletes the order object after confirmation. The row
				// is removed only when the delete succeeds.
				footer.findViewById(R.id.two).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										PayMomentActivity.this);
								builder.setMessage("确认要取消订单？");
								builder.setTitle("提示");
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												list.get(position)
														.getOrderObject()
														.deleteInBackground(
																new DeleteCallback() {
																	@Override
																	public void done(
																			AVException e) {
																		if (e == null) {
																			list.remove(list
																					.get(position));
																			mListView
																					.setAdapter(new OrderAdapter(
																							getApplication(),
																							list));
																		}
																	}
																});
											}
										});

								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						});

				// For type 2 orders the first model's goods are looked up again before paying; a
				// sold or missing item gets a toast instead of the pay dialog. Type 1 orders open
				// the pay dialog directly.
				footer.findViewById(R.id.three).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(list.get(position).getOrderType()==2){
									AVQuery query=AVQuery.getQuery("JYGoods");
									query.whereEqualTo("objectId", list.get(position).getModels().get(0).getGoodsId());
									query.findInBackground(new FindCallback<JYGoodsModel>() {

										@Override
										public void done(List<JYGoodsModel> list, AVException e) {
											// Inside this callback, list is the query result and
											// shadows the adapter's list; only its first match is
											// checked.
											if(e==null && list != null && !list.isEmpty()){
												JYGoodsModel goodsModel=list.get(0);
												if(goodsModel.getSold()){
													MainUtils.showToast(getApplication(),
															"该商品已经卖掉！");
												}else{
													showPayDialog(mOrder);
												}
											}else if(e!=null){
												MainUtils.showToast(getApplication(),
														e.getMessage());
											}else{
												MainUtils.showToast(getApplication(),
														"该商品已不存在！");
											}
										}
									});
								}else{
									showPayDialog(mOrder);
								}
							}
						});
			} else if (list.get(position).getStatus().equals("交易成功")) {

				// Deleting a finished order uses the same confirm-then-delete flow as cancelling
				// an unpaid one.
				footer.findViewById(R.id.one).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										PayMomentActivity.this);
								builder.setMessage("确认要删除订单？");
								builder.setTitle("提示");
								builder.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												list.get(position)
														.getOrderObject()
														.deleteInBackground(
																new DeleteCallback() {
																	@Override
																	public void done(
																			AVException e) {
																		if (e == null) {
																			list.remove(list
																					.get(position));
																			mListView
																					.setAdapter(new OrderAdapter(
																							getApplication(),
																							list));
																		}
																	}
																});
											}
										});

								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
						});

				// The same logistics jump as for "待收货", but without the "data" extra.
				footer.findViewById(R.id.two).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (list.get(position).getCompanyObject() != null) {
									Intent intent = new Intent();
									intent.setClass(PayMomentActivity.this,
											FlowInfoActivity.class);
									intent.putExtra("companyName", list
											.get(position).getCompanyName());
									intent.putExtra("companyTag", list
											.get(position).getCompanyTag());
									intent.putExtra("orderNum", list
											.get(position).getOrderNum());
									intent.putExtra("postNumber", list
											.get(position).getPostNumber());
									startActivity(intent);
								} else {
									MainUtils.showToast(getApplication(),
											"未发货，还没有没有物流信息");
								}
							}
						});

				footer.findViewById(R.id.three).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Starts ReturnGoodsActivity with request code 200; a 400 result
								// moves this screen to the fifth tab in onActivityResult. Type 2
								// sends the seller's userId and type 1 sends the first store
								// group's id as "storeId". Both send the first model's goods name
								// and the numeric status.
								if(list.get(position).getOrderType()==2){
									Intent intent = new Intent();
									intent.putExtra("orderId", list.get(position)
											.getOrderId());
									intent.putExtra("orderType", 2);
									intent.putExtra("goodsName",
											list.get(position).getModels().get(0).getGoodsName());
									intent.putExtra("userId", list.get(position).getUserId());
									intent.putExtra("status", (int) list
											.get(position).getOrderStatus());
									intent.setClass(PayMomentActivity.this,
											ReturnGoodsActivity.class);
									startActivityForResult(intent, 200);
								}else{
									Intent intent = new Intent();
									intent.putExtra("orderId", list.get(position)
											.getOrderId());
									intent.putExtra("orderType", 1);
									intent.putExtra("storeId", list.get(position)
											.getCartModels().get(0).getObjectId());
									intent.putExtra("goodsName",
											list.get(position).getModels().get(0).getGoodsName());
									intent.putExtra("status", (int) list
											.get(position).getOrderStatus());
									intent.setClass(PayMomentActivity.this,
											ReturnGoodsActivity.class);
									startActivityForResult(intent, 200);
								}
							}
						});

			} else if (list.get(position).getStatus().equals("退货中")) {
				// Orders in return ("退货中") and refunded orders ("退款成功") share the return footer.
				// Button three reopens ReturnGoodsActivity with the same extras as the
				// finished-order case.
				Button three = (Button) footer.findViewById(R.id.three);
				three.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(list.get(position).getOrderType()==2){
							Intent intent = new Intent();
							intent.putExtra("orderId", list.get(position)
									.getOrderId());
							intent.putExtra("userId", list.get(position).getUserId());
							intent.putExtra("status", (int) list.get(position)
									.getOrderStatus());
							intent.putExtra("orderType", 2);
							intent.putExtra("goodsName",list.get(position).getModels().get(0).getGoodsName());
							intent.setClass(PayMomentActivity.this,
									ReturnGoodsActivity.class);
							startActivityForResult(intent, 200);
						}else{
							Intent intent = new Intent();
							intent.putExtra("orderId", list.get(position)
									.getOrderId());
							intent.putExtra("orderType", 1);
							intent.putExtra("storeId", list.get(position)
									.getCartModels().get(0).getObjectId());
							intent.putExtra("goodsName",list.get(position).getModels().get(0).getGoodsName());
							intent.putExtra("status", (int) list.get(position)
									.getOrderStatus());
							intent.setClass(PayMomentActivity.this,
									ReturnGoodsActivity.class);
							startActivityForResult(intent, 200);
						}
					}
				});
			} else if (list.get(position).getStatus().equals("退款成功")) {
				Button three = (Button) footer.findViewById(R.id.three);
				three.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(list.get(position).getOrderType()==2){
							Intent intent = new Intent();
							intent.putExtra("orderId", list.get(position)
									.getOrderId());
							intent.putExtra("userId", list.get(position).getUserId());
							intent.putExtra("status", (int) list.get(position)
									.getOrderStatus());
							intent.putExtra("orderType", 2);
							intent.putExtra("goodsName",list.get(position).getModels().get(0).getGoodsName());
							intent.setClass(PayMomentActivity.this,
									ReturnGoodsActivity.class);
							startActivityForResult(intent, 200);
						}else{
							Intent intent = new Intent();
							intent.putExtra("orderId", list.get(position)
									.getOrderId());
							intent.putExtra("orderType", 1);
							intent.putExtra("goodsName",list.get(position).getModels().get(0).getGoodsName());
							intent.putExtra("storeId", list.get(position)
									.getCartModels().get(0).getObjectId());
							intent.putExtra("status", (int) list.get(position)
									.getOrderStatus());
							intent.setClass(PayMomentActivity.this,
									ReturnGoodsActivity.class);
							startActivityForResult(intent, 200);
						}
					
					}
				});
			}
			// An 8 dp divider in a fixed colour separates one order block from the next.
			View divider = new View(getApplication());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, MainUtils.dp2px(getApplication(),
							8));
			divider.setBackgroundColor(Color.parseColor("#f2f6f3"));
			mll.addView(divider, lp);
			return mll;
		}
	}

	/**
	 * Maps status and payInfo to the label shown in the header, which the adapter also uses to
	 * pick listeners. Status 0 depends on info: true gives "待收货" and false gives "待付款". Status 1
	 * gives "待收货", 2 gives "交易成功", 3 to 6 give "退货中", 7 and 8 give "退款成功", and anything else gives
	 * "交易关闭". info is unboxed, so a null Boolean would throw.
	 */
	private String getStatusString(int status, Boolean info) {
		String str = "";
		if (status == 0) {
			if (info) {
				str = "待收货";
			} else {
				str = "待付款";
			}
		} else if (status == 1) {
			str = "待收货";
		} else if (status == 2) {
			str = "交易成功";
		} else if (status == 3 || status == 4 || status == 5 || status == 6) {
			str = "退货中";
		} else if (status == 7 || status == 8) {
			str = "退款成功";
		} else {
			str = "交易关闭";
		}

		return str;
	}

	/**
	 * Uses the same branches as getStatusString but returns the footer layout. Statuses 3 to 8
	 * share one layout, so "退货中" and "退款成功" rows get the same buttons.
	 */
	private int getFooter(int status, Boolean info) {
		int view;
		if (status == 0) {
			if (info) {
				view = R.layout.item_order_footer_wait_receive;
			} else {
				view = R.layout.item_order_footer_wait_pay;
			}
		} else if (status == 1) {
			view = R.layout.item_order_footer_wait_receive;
		} else if (status == 2) {
			view = R.layout.item_order_footer_success;
		} else if (status == 3 || status == 4 || status == 5 || status == 6) {
			view = R.layout.item_order_footer_return;
		} else if (status == 7 || status == 8) {
			view = R.layout.item_order_footer_return;
		} else {
			view = R.layout.item_order_footer_close;
		}

		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付页面返回处理
		if (requestCode == 1) {
			// Payment result: a pay button in showPayDialog must already have set orderObject and
			// orderModel, and data must carry a "pay_result" string in its extras.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				// On "success" the order is processed in this order. First a notice is sent: type
				// 2 pushes to soldUser and type 1 calls sendGoods. Then payInfo is marked true and
				// saved without waiting, and stock is reduced through OrderUtils.reduceGoodsNum.
				// Finally the third tab is highlighted and reloaded so the paid order shows there.
				if (result.equals("success")) {
					//推送消息
					if(orderObject.getInt("orderType")==2){
						String[] alertAndTi=PushUtils.getAlter(orderObject,0,orderModel.getModels().get(0).getGoodsName(),null,null);
						PushUtils.pushOrderMessage(orderObject.getAVUser("soldUser"), alertAndTi);
					}else{
						PushUtils.sendGoods(orderObject);
					}
					setmTVBackbrand();
					orderObject.put("payInfo", true);
					orderObject.saveInBackground();
					OrderUtils.reduceGoodsNum(orderObject.getInt("orderType"),orderModel.getModels(),orderObject);
					mTV3.setTextColor(getResources().getColor(R.color.pay_red));
					mTV3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					loadData(new int[] { 0, 1 }, true);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// 交易取消
				Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
			} else if (resultCode == 2) {
				// Result code 2 is reported as an invalid credential.
				Toast.makeText(this, "An invalid Credential was submitted.",
						Toast.LENGTH_SHORT).show();
			}
			// 退换货返回处理
		} else if (requestCode == 200 && resultCode == 400) {
			// The return screen finished with 400: switch to the fifth tab, reload the return and
			// refund orders, and move the indicator there, setting currIndex to 4.
			setmTVBackbrand();
			mTV5.setTextColor(getResources().getColor(R.color.pay_red));
			mTV5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			loadData(new int[] { 3, 4, 5, 6, 7, 8 }, true);
			Animation animation = new TranslateAnimation(itemWidth * currIndex,
					itemWidth * 4, 0, 0);
			currIndex = 4;
			// 将此属性设置为true可以使得图片停在动画结束时的位置
			animation.setFillAfter(true);
			// 设置动画时间，单位毫秒
			animation.setDuration(300);
			// 将动画效果添加到一个ImageView上
			mImage.startAnimation(animation);
		}
	}

	/**
	 * Both pay buttons store the order for onActivityResult, then call OrderUtils.pay. mPayAli
	 * passes 0 and mPayWeiXin passes 1, along with the amount in cents, the first goods name, the
	 * order number and the creation time in seconds as a string.
	 */
	private void showPayDialog(final OrderModel orderModel) {
		final Dialog dialog = new Dialog(PayMomentActivity.this,
				R.style.Translucent_NoTitle);
		View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.dialog_pay, null);
		dialog.setContentView(view);
		dialog.findViewById(R.id.mPayAli).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						orderObject = orderModel.getOrderObject();
						PayMomentActivity.this.orderModel = orderModel;
						// Example: if setDoublePricetoDouble yields 12.34, the product is
						// 1233.9999999999998 and Math.round gives 1234. A creation time of
						// 1234567890123 ms is sent as "1234567890".
						OrderUtils
								.pay(PayMomentActivity.this,
										0,
										(int) Math.round(StringUtils
												.setDoublePricetoDouble(orderModel
														.getRealPayMoney()) * 100),
										orderModel.getModels().get(0)
												.getGoodsName(), orderModel
												.getOrderNum(), orderModel
												.getCreateDate().getTime()
												/ 1000 + "");

					}
				});
		dialog.findViewById(R.id.mPayWeiXin).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						orderObject = orderModel.getOrderObject();
						PayMomentActivity.this.orderModel = orderModel;
						OrderUtils
								.pay(PayMomentActivity.this,
										1,
										(int) Math.round(StringUtils
												.setDoublePricetoDouble(orderModel
														.getRealPayMoney()) * 100),
										orderModel.getModels().get(0)
												.getGoodsName(), orderModel
												.getOrderNum(), orderModel
												.getCreateDate().getTime()
												/ 1000 + "");

					}
				});
		dialog.findViewById(R.id.mPayCancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// Tapping outside the dialog or on the cancel button only closes it; no order state
		// changes.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
