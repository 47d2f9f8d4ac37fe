/*
 * Shows the signed-in user's shopping cart: it fetches unconfirmed ECCommodity records that have a
 * store, turns each into a ShopCartModel, and groups them by store into NewCartItem rows that
 * CartAdapter draws in a GridView. Four pieces of state work together: strList holds the flat
 * models, cartObjects the raw records, cartItems the store groups, and selectMap maps each record
 * id to its checked flag. Checkbox, quantity and delete actions update selectMap or the server and
 * then recompute the total through getSelectedMoney. The commit button passes the selected models
 * to OrderPreview, and loadData runs again whenever the screen restarts.
 */
package com.obbevik.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.item.NewCartItem;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartActivity extends BaseActivity implements OnClickListener {
	private Button commitGoods;
	private TextView priceNum;
	private LinearLayout linearAll, shopTopbanner;
	private CheckBox selectAll;
	private CartAdapter adapter;
	private TitleRelativeLayout titleCartBar;
	/**
	 * Maps cart record objectId to its selection flag; loadData puts an entry for each record it
	 * sees, and callers unbox it directly, so a model in strList without an entry would throw.
	 */
	private Map<String, Boolean> selectMap;
	/**
	 * Store groups built by sortList from strList; adapters are always constructed over this list.
	 */
	ArrayList<NewCartItem> cartItems;
	private GridView mNewShop;
	/**
	 * Raw records from the last non-empty load, kept so quantity edits and deletes can act on the
	 * server object behind a model.
	 */
	private List<AVObject> cartObjects;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcart);
		selectMap = new HashMap<String, Boolean>();
		commitGoods = (Button) findViewById(R.id.commitGoods);
		priceNum = (TextView) findViewById(R.id.priceNum);
		linearAll = (LinearLayout) findViewById(R.id.linearAll);
		selectAll = (CheckBox) findViewById(R.id.selectAll);
		titleCartBar = (TitleRelativeLayout) findViewById(R.id.titleCartBar);
		shopTopbanner = (LinearLayout) findViewById(R.id.shopTopbanner);
		commitGoods.setOnClickListener(this);
		titleCartBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNewShop = (GridView) findViewById(R.id.mCartNewShop);
		// Select-all works on the flat model list rather than the groups, then refreshes the grid
		// so each row re-reads selectMap; it is a click listener, so the programmatic setChecked
		// calls elsewhere do not trigger it.
		selectAll.setOnClickListener(new OnClickListener() {
           
			@Override
			public void onClick(View v) {
				// Before the first load finishes there is nothing to select.
				if (strList == null) {
					return;
				}
				int count = strList.size();
				if (selectAll.isChecked()) {
					for (int i = 0; i < count; i++) {
						selectMap.put(strList.get(i).getObjectId(), true);
					}
					// With everything selected the total is the whole cart, e.g. 10.00 x 2 plus
					// 5.50 x 1 gives 25.5.
					priceNum.setText(StringUtils.setDoublePrice(getSum(strList)));
				} else {
					for (int i = 0; i < count; i++) {
						selectMap.put(strList.get(i).getObjectId(), false);
					}
					priceNum.setText("0.0");
				}
				if (adapter == null) {
					adapter = new CartAdapter(getApplication(), cartItems);
					mNewShop.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}
		});
		loadData();
		// The prompt view is added beside the grid in its parent and registered with setEmptyView,
		// so the grid switches to it whenever the adapter has no store groups.
		View emptyView = LayoutInflater.from(getApplication()).inflate(
				R.layout.promptshopcart, null);
		shopTopbanner.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		((ViewGroup) mNewShop.getParent()).addView(emptyView, params);
		Button shopCartGo = (Button) emptyView.findViewById(R.id.shopCartGo);
		shopCartGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("index", 1);
				// Expects the launching intent to carry extras; incoming index 1 maps to BrandShop
				// 6, index 0 to 5, and any other value sends no BrandShop extra.
				if (getIntent().getExtras().getInt("index") == 1) {
					intent.putExtra("BrandShop", 6);

				} else if (getIntent().getExtras().getInt("index") == 0) {
					intent.putExtra("BrandShop", 5);
				}

				intent.setClass(getApplication(), IndexActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

			}

		});
		mNewShop.setEmptyView(emptyView);
	}

	private ArrayList<String> list = new ArrayList<String>();

	private ArrayList<ShopCartModel> strList;

	private void loadData() {
		// Restricts the query to the current user's unconfirmed records that have a store, and
		// includes goods, owner and store so the nested objects arrive filled in and need no extra
		// fetch.
		AVQuery<AVObject> query = AVQuery.getQuery("ECCommodity");
		query.whereEqualTo("owner", AVUser.getCurrentUser());
		query.whereEqualTo("isConfirm", false);
		query.whereExists("store");
		query.include("goods");
		query.include("owner");
		query.include("store");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// An error after an earlier load keeps the shown list, selection and total.
				// Every other result starts from an empty list, no selection and a total of 0.0.
				if (e != null && strList != null) {
					MainUtils.showToast(getApplication(), e.getLocalizedMessage());
					return;
				}
				strList = new ArrayList<ShopCartModel>();
				selectMap = new HashMap<String, Boolean>();
				selectAll.setChecked(false);
				priceNum.setText("0.0");
				if (e == null && avObjects != null && avObjects.size() > 0) {
					// Only a non-empty result replaces cartObjects; models are built one per
					// record, and records without a usable store are skipped below.
					cartObjects = avObjects;
					for (AVObject avObject : avObjects) {

						// The top banner is shown as soon as the result holds at least one record.
						shopTopbanner.setVisibility(View.VISIBLE);
						if (avObject != null) {
							ShopCartModel sModel = new ShopCartModel();

							if (avObject.getAVObject("goods") != null
									&& avObject.getAVObject("goods")
											.getAVFile("goodsBanner") != null) {
								sModel.setCartBanner(avObject
										.getAVObject("goods")
										.getAVFile("goodsBanner").getUrl());
							}
							sModel.setObjectId(avObject.getObjectId());
							if (avObject.getAVObject("goods") != null) {
								sModel.setGoodsName(avObject
										.getAVObject("goods").getString("name"));
							}
							// Prices are stored as formatted strings and parsed back by getSum, so
							// the model holds text rather than numbers.
							sModel.setCartPrice(StringUtils
									.setDoublePrice(avObject
											.getDouble("price")));
							if (avObject.getAVObject("goods") != null) {
								sModel.setCartsellPrice(StringUtils
										.setDoublePrice(avObject.getAVObject("goods")
												.getDouble("sellPrice")));
								sModel.setGoodsId(avObject.getAVObject("goods")
										.getObjectId());
							}
							selectMap.put(avObject.getObjectId(), false);
							sModel.setCartcount(avObject.getInt("goodNum"));
							// A record only becomes a visible model when its included store has a
							// non-empty objectId, because sortList groups by that id.
							if (avObject.getAVObject("store") != null
									&& !TextUtils.isEmpty(avObject.getAVObject(
											"store").getObjectId())) {

								sModel.setStoreId(avObject.getAVObject("store")
										.getObjectId());
								sModel.setCartCate(avObject
										.getString("cateInfo"));
								sModel.setPostPrice(StringUtils.setDoublePrice(avObject
										.getDouble("postMoney")));
								sModel.setShopName(avObject.getAVObject("store")
										.getString("name"));
								strList.add(sModel);
							}
						}
					}

					// A new adapter is set rather than notified because sortList replaces
					// cartItems with a new list.
					sortList(strList);
					adapter = new CartAdapter(getApplication(), cartItems);
					mNewShop.setAdapter(adapter);

				} else {
					// An empty result with no error still sets an adapter over empty groups so the
					// empty prompt appears; a first-load error only shows the toast and leaves no
					// adapter.
					if (e == null) {
						sortList(strList);
						adapter = new CartAdapter(getApplication(), cartItems);
						mNewShop.setAdapter(adapter);
					}
					if (e != null) {

						MainUtils.showToast(getApplication(), e.getLocalizedMessage());
					}

				}

			}
		});

	}

	/**
	 * Adds price times quantity for each model, parsing the stored price string; an empty list
	 * gives 0.0, and e.g. "12.50" x 3 contributes 37.5.
	 */
	private Double getSum(ArrayList<ShopCartModel> strList) {
		Double sum = (double) 0;
		for (ShopCartModel shopCartModel : strList) {
			sum = sum
					+ Double.parseDouble(shopCartModel.getCartPrice())
					* shopCartModel.getCartcount();
		}
		return sum;
	}

	
	/**
	 * Totals only the models whose selectMap flag is true; each quantity, checkbox and delete
	 * callback uses it to refresh priceNum.
	 */
	public double getSelectedMoney() {
		ArrayList<ShopCartModel> mlist = new ArrayList<ShopCartModel>();
		for (ShopCartModel sm : strList) {
			if (selectMap.get(sm.getObjectId())) {
				mlist.add(sm);
			}
		}
		return getSum(mlist);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		// Collects the selected models in strList order; with none selected it shows a prompt
		// toast and does not navigate.
		case R.id.commitGoods:
			ArrayList<ShopCartModel> mlist = new ArrayList<ShopCartModel>();
			for (ShopCartModel sm : strList) {
				if (selectMap.get(sm.getObjectId())) {
					mlist.add(sm);
				}
			}
			if (mlist.size() > 0) {
				intent.putExtra("data", mlist);
				intent.setClass(this, OrderPreview.class);
				startActivity(intent);
			} else {
				MainUtils.showToast(getApplication(), "请选择商品");
			}
			break;

		}

	}

	/**
	 * 整理ArrayList,将相同店家的商品排在一起
	 */

	private ArrayList<NewCartItem> sortList(ArrayList<ShopCartModel> strList) {
		// Groups models by storeId, keeping stores in first-seen order and models in their
		// original order, e.g. stores A, B, A give [A: m1, m3] and [B: m2]; it rebuilds the
		// cartItems field as well as returning it.
		cartItems = new ArrayList<NewCartItem>();
		for (ShopCartModel goodsInfo : strList) {
			NewCartItem cartItem = contain(cartItems, goodsInfo.getStoreId());
			if (cartItem != null) {
				cartItem.addShopCartModel(goodsInfo);
				continue;
			}
			cartItem = new NewCartItem();
			cartItem.addShopCartModel(goodsInfo);
			cartItem.setShopName(goodsInfo.getShopName());
			cartItem.setObjectId(goodsInfo.getStoreId());
			cartItems.add(cartItem);
		}
		return cartItems;
	}

	/**
	 * Linear search for the group whose objectId equals the given store id; returns null for an
	 * empty list or no match, which tells sortList to start a new group.
	 */
	private NewCartItem contain(ArrayList<NewCartItem> items, String iduName) {
		if (items == null || items.size() == 0)
			return null;
		for (NewCartItem cartItem : items) {
			if (cartItem.getObjectId().equals(iduName)) {
				return cartItem;
			}
		}
		return null;
	}

	/**
	 * 按objectId查找购物车中对应的AVObject
	 */
	private AVObject findCartObject(String objectId) {
		// Returns null before any non-empty load or after the record was deleted, and callers then
		// ignore the click.
		if (cartObjects == null)
			return null;
		for (AVObject cartObject : cartObjects) {
			if (cartObject != null && cartObject.getObjectId().equals(objectId)) {
				return cartObject;
			}
		}
		return null;
	}

	/**
	 * Walks strList by index for as many entries as selectMap holds, so it assumes both have one
	 * entry per model in matching order; an empty map gives true.
	 */
	private boolean isCheckAll() {
		int sum = selectMap.size();
		for (int i = 0; i < sum; i++) {
			ShopCartModel item = strList.get(i);
			if (selectMap.get(item.getObjectId()) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only if every model in the group at groupPosition is selected; a group left with no
	 * models also gives true, while no groups at all gives false.
	 */
	private boolean isItemCheckAll(int groupPosition) {
		if (cartItems == null || cartItems.size() <= 0)
			return false;
		NewCartItem cartItem = cartItems.get(groupPosition);
		ArrayList<ShopCartModel> sumShopName = cartItem.getCartModels();
		int size = sumShopName.size();
		for (int j = 0; j < size; j++) {
			ShopCartModel model = sumShopName.get(j);
			if (!selectMap.get(model.getObjectId())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Reloads from the server each time the screen comes back after being stopped, which also
	 * clears the selection and the total.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadData();
	}

	/**
	 * Draws one row per store group, with a header (store name, edit toggle, group checkbox) and
	 * one inflated goods view per model.
	 */
	private class CartAdapter extends TedoBaseAdapter<NewCartItem> {

		public CartAdapter(Context context, ArrayList<NewCartItem> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			final NewCartItem cartItem = list.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflate
						.inflate(R.layout.item_shopcart, null);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				holder.editCart = (TextView) convertView
						.findViewById(R.id.editCart);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				holder.linearGoods = (LinearLayout) convertView
						.findViewById(R.id.descGoods);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.shopName.setText(list.get(position).getShopName());
			// Goods views are rebuilt on every bind, so a recycled row never keeps views or
			// listeners from another group.
			holder.linearGoods.removeAllViews();
			final ArrayList<ShopCartModel> models = cartItem.getCartModels();

			for (final ShopCartModel model : models) {
				View view = mInflate.inflate(
						R.layout.item_cart_goods, null);
				holder.linearGoods.addView(view);
				ImageView image = (ImageView) view.findViewById(R.id.showGoods);
				TextView name = (TextView) view.findViewById(R.id.item_shopcart_Name);
				TextView price = (TextView) view
						.findViewById(R.id.item_shopcart_Price);
				TextView sellprice = (TextView) view
						.findViewById(R.id.item_shopcart_sellPrice);

				final TextView count = (TextView) view.findViewById(R.id.item_shopcart_Count);
				TextView cate = (TextView) view.findViewById(R.id.item_shopcart_Cate);
				// Strikes through the sell price so it reads as the struck-out price next to the
				// cart price.
				sellprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				LinearLayout iten_shopcart_center = (LinearLayout) view
						.findViewById(R.id.iten_shopcart_center);
				LinearLayout iten_shopcart_Button = (LinearLayout) view
						.findViewById(R.id.iten_shopcart_Button);
				LinearLayout iten_shopcart_top = (LinearLayout) view
						.findViewById(R.id.iten_shopcart_top);
				TextView mText_Subtract_count = (TextView) view.findViewById(R.id.mText_Subtract_count);
				TextView mText_Add_count = (TextView) view.findViewById(R.id.mText_Add_count);
				final TextView mText_Count = (TextView) view.findViewById(R.id.mText_Count);
				Button item_delete_Button = (Button) view.findViewById(R.id.item_delete_Button);

				mText_Count.setText("" + model.getCartcount());

				// The server delete comes first; the local lists, selectMap and total change only
				// after it succeeds, and the grid then gets a fresh adapter over cartItems.
				item_delete_Button
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								final AVObject avObject = findCartObject(model.getObjectId());
								if (avObject == null) {
									return;
								}
								avObject.deleteInBackground(new DeleteCallback() {

									@Override
									public void done(AVException e) {
										if (e == null) {
											// The model is removed from its group, strList and
											// selectMap so later sums and the isCheckAll indexing
											// see the same set; a store that loses its last item
											// keeps an empty group until the next load.
											cartObjects.remove(avObject);
											list.get(position).getCartModels()
													.remove(model);
											strList.remove(model);
											selectMap.remove(model.getObjectId());
											priceNum.setText(StringUtils.setDoublePrice(getSelectedMoney()));

											adapter = new CartAdapter(
													getApplication(), cartItems);
											mNewShop.setAdapter(adapter);
											adapter.notifyDataSetChanged();
											MainUtils.showToast(getApplication(), "删除成功！");

										} else {

											MainUtils.showToast(getApplication(), e.getLocalizedMessage());
										}
									}
								});

							}
						});

				mText_Subtract_count.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int num = model.getCartcount();
						// The quantity does not go below 1: at 1 the same value is saved again,
						// and 3 saves as 2.
						if (num > 1) {
							num--;
						}
						final int finalNum = num;
						AVObject cartObject = findCartObject(model.getObjectId());
						if (cartObject == null) {
							return;
						}
						cartObject.put("goodNum", num);
						cartObject.saveInBackground(new SaveCallback() {

							@Override
							public void done(AVException e) {
								if (e == null) {
									// The model, both count labels and the total change only after the
									// save succeeds, so a failed save leaves the old quantity shown.
									model.setCartcount(finalNum);
									count.setText("X" + finalNum);
									mText_Count.setText("" + finalNum);
									priceNum.setText(StringUtils.setDoublePrice(getSelectedMoney()));

								}

							}
						});

					}
				});

				// The plus button has no upper bound and follows the same save-then-update order
				// as the minus button, e.g. 2 becomes 3 only once the save succeeds.
				mText_Add_count.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						int num = model.getCartcount();
						num++;
						final int finalNum = num;
						AVObject cartObject = findCartObject(model.getObjectId());
						if (cartObject == null) {
							return;
						}
						cartObject.put("goodNum", num);
						cartObject.saveInBackground(new SaveCallback() {

							@Override
							public void done(AVException e) {
								if (e == null) {
									model.setCartcount(finalNum);
									count.setText("X" + finalNum);
									mText_Count.setText("" + finalNum);
									priceNum.setText(StringUtils.setDoublePrice(getSelectedMoney()));

								}
							}
						});
					}
				});

				final CheckBox checkOne = (CheckBox) view.findViewById(R.id.checkOne);
				// The saved state is applied before the listener is attached, so this initial
				// setChecked does not write back into selectMap or the total.
				if (selectMap.get(model.getObjectId())) {
					checkOne.setChecked(true);
				} else {
					checkOne.setChecked(false);
				}
				final ViewHolder view2 = holder;
				// Checking an item may tick the group and select-all boxes once every item is
				// checked; unchecking always clears both, and the total is recomputed in either
				// case.
				checkOne.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked) {
							selectMap.put(model.getObjectId(), true);

							if (isItemCheckAll(position)) {

								view2.checkBox.setChecked(true);

							}
							if (isCheckAll()) {
								selectAll.setChecked(true);
							}
						} else {
							selectMap.put(model.getObjectId(), false);
							view2.checkBox.setChecked(false);
							selectAll.setChecked(false);
						}

						priceNum.setText(StringUtils.setDoublePrice(getSelectedMoney()));
					}

				});

				name.setText(model.getGoodsName());
				price.setText("￥" + model.getCartPrice());
				sellprice.setText("￥" + model.getCartsellPrice());
				MainUtils.showImage(image, model.getCartBanner(), true);

				count.setText("X" + model.getCartcount());
				cate.setText(model.getCartCate());
			}

			// An 8dp spacer is appended after the goods views, so linearGoods holds models.size()
			// goods views followed by this one, and the loops below only visit the goods views.
			View vv = new View(getApplication());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, MainUtils.dp2px(getApplication(), 8));
			vv.setBackgroundColor(Color.parseColor("#f2f6f3"));
			holder.linearGoods.addView(vv, params);
			final ViewHolder holder2 = holder;

			// Toggles by the header's current label: in edit mode each goods view shows its
			// quantity and delete controls and hides its top and price sections, and the other
			// mode reverses this.
			holder.editCart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int size = models.size();
					if (holder2.editCart.getText().equals("编辑")) {
						for (int i = 0; i < size; i++) {
							View view = holder2.linearGoods.getChildAt(i);

							view.findViewById(R.id.iten_shopcart_center)
									.setVisibility(View.VISIBLE);
							view.findViewById(R.id.iten_shopcart_Button)
									.setVisibility(View.VISIBLE);
							view.findViewById(R.id.iten_shopcart_top)
									.setVisibility(View.GONE);
							view.findViewById(R.id.item_shopcart_price)
									.setVisibility(View.GONE);

						}
						holder2.editCart.setText("完成");
					} else if (holder2.editCart.getText().equals("完成")) {

						for (int i = 0; i < size; i++) {
							View view = holder2.linearGoods.getChildAt(i);
							view.findViewById(R.id.iten_shopcart_center)
									.setVisibility(View.GONE);
							view.findViewById(R.id.iten_shopcart_Button)
									.setVisibility(View.GONE);
							view.findViewById(R.id.iten_shopcart_top)
									.setVisibility(View.VISIBLE);
							view.findViewById(R.id.item_shopcart_price)
									.setVisibility(View.VISIBLE);

						}
						holder2.editCart.setText("编辑");
					}

				}
			});

			// The group box mirrors whether every item in the group is selected whenever the row
			// is bound.
			if (isItemCheckAll(position)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// A click listener rather than a checked-change listener, so the item listener's
			// setChecked on this box does not cascade; each child setChecked that changes state
			// fires that child's listener, which updates selectMap and the total.
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int size = models.size();
					if (holder2.checkBox.isChecked()) {
						for (int i = 0; i < size; i++) {
							View view = holder2.linearGoods.getChildAt(i);
							final CheckBox checkOne = (CheckBox) view
									.findViewById(R.id.checkOne);
							checkOne.setChecked(true);

						}
					} else {
						for (int i = 0; i < size; i++) {
							View view = holder2.linearGoods.getChildAt(i);
							final CheckBox checkOne = (CheckBox) view
									.findViewById(R.id.checkOne);
							checkOne.setChecked(false);

						}
					}

				}
			});

			return convertView;

		}

	}

	/**
	 * Header views are looked up once per inflated row and reused through the view tag.
	 */
	private static class ViewHolder {
		TextView name, item_shopcart_Cate, sellprice, price,
				count, editCart, shopName, mText_Subtract_count, mText_Add_count, mText_Count;
		Button item_delete_Button;
		ImageView image;
		LinearLayout linearGoods, item_shopcart_price, iten_shopcart_Button,
				iten_shopcart_top, iten_shopcart_center;
		CheckBox checkBox;

	}

}
