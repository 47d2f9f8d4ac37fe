/*
 * Shows the goods of one store in a grid and lets the user filter them by category. onCreate binds
 * the views through ini. When the launching intent carries a "storeId" extra, loadData queries
 * AVOS Cloud for that store's goods whose status is 1, stores them as NewShopModel items in
 * strList, and adds one header label per main category. Tapping a label opens getPopWindow with
 * that category's detail names, and cateAll opens it with all detail names; choosing a name
 * replaces the goods grid with the matches from getGoodsFromDetail. All filtering reads strList,
 * so it only has data after the query callback has run.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.NewShopModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends Activity implements OnClickListener {

	private GridView sortGoods;
	private TitleRelativeLayout titleBar;
	/**
	 * Overwritten for every loaded goods item, so after loading it holds the "type" of the last
	 * result.
	 */
	private int type;
	private LinearLayout showCate;
	private TextView cateAll;
	private LinearLayout linearLayout;
	private PopupWindow popupWindow;
	/**
	 * Grid inside the popup; it is created together with popupWindow and reused whenever the popup
	 * is already showing.
	 */
	GridView gridView = null;
	/**
	 * The list most recently passed to getPopWindow, compared by reference to decide whether a
	 * repeated tap closes the popup.
	 */
	ArrayList<String> localList;
	/**
	 * Every loaded goods item in query order, with the same indexes as the local types list built
	 * in loadData.
	 */
	private ArrayList<NewShopModel> strList;
	private List<CateModel> cateModels;
	private RelativeLayout progressBar;
	/**
	 * Rewritten each time the goods grid renders a row.
	 */
	private int goodType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		ini();
		showCate.setOnClickListener(this);
		// Loading only starts when a store id is supplied; otherwise strList stays null and the
		// cateAll handler returns early.
		if (getIntent().getExtras().getString("storeId", null) != null) {
			loadData();
		}
		
		titleBar.setBackgroundResource(R.color.animation_text_bg);
		titleBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		AVQuery<AVObject> querygoods = AVQuery.getQuery("ECGoods");
		querygoods.whereEqualTo("status", 1);
		// Including both category pointers means getAVObject returns fetched objects, so cateName
		// can be read without another request.
		querygoods.include("mainCate");
		querygoods.include("detailCate");
		querygoods.whereEqualTo("store", AVObject.createWithoutData("ECStore", getIntent().getExtras().getString("storeId")));
		querygoods.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				// Hidden before the result is checked, so the spinner also goes away on errors and
				// on empty results.
				progressBar.setVisibility(View.GONE);
				if (e == null) {
					if (list != null && list.size() > 0) {
						strList = new ArrayList<NewShopModel>();
						// Parallel to strList: index i holds the "type" of goods i, and the grid
						// reads it later to set the "adv" extra.
						final List<Integer> types = new ArrayList<Integer>();
						for (AVObject avObject : list) {
							NewShopModel model = new NewShopModel();
							model.setMainCate(avObject.getAVObject("mainCate").getString("cateName"));// 主目录
							model.setDetailCate(avObject.getAVObject("detailCate").getString("cateName"));// 详细目录
							model.setShopBanner(avObject.getAVFile("goodsBanner").getUrl());// 图片地址
							model.setShopName(avObject.getString("name"));// 名称
							model.setShopPrice(StringUtils.setDoublePrice(avObject.getDouble("sellPrice")));// 现价
							model.setShopId(avObject.getObjectId());// 商品id
							model.setGoodType(avObject.getInt("goodType"));
							type = avObject.getInt("type");
							types.add(type);
							model.setStoreId(avObject.getAVObject("store").getObjectId());
							strList.add(model);
						}
						// Each main category appears once, in the order it first occurs in the
						// results.
						List<CateModel> cateModels = getCateModels(strList);

						// One label per main category is appended to showCate, with 6 dp side
						// padding and a minimum width of 60 dp.
						for (int i = 0; i < cateModels.size(); i++) {
							final CateModel model = cateModels.get(i);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
							TextView textView = new TextView(getApplication());
							textView.setMinWidth(MainUtils.dp2px(getApplication(), 60));
							textView.setGravity(Gravity.CENTER);
							textView.setTextSize(16);
							textView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Passes the same list instance on every tap of this label, so
									// a second tap while the popup is open closes it.
									getPopWindow((ArrayList<String>) model.getDetailList());
								}
							});
							textView.setTextColor(getResources().getColor(R.color.pay_red));
							textView.setPadding(MainUtils.dp2px(getApplication(), 6), 0, MainUtils.dp2px(getApplication(), 6), 0);
							textView.setText(model.getMainCate());
							showCate.addView(textView, params);
						}
						// The grid position indexes both strList and types, which keeps the "adv"
						// flag matched to the right goods.
						sortGoods.setAdapter(new TedoBaseAdapter<NewShopModel>(getApplication(), strList) {

							@Override
							public View getItemView(final int position, View convertView, ViewGroup parent) {
								ViewHolder viewHolder;
								if (convertView == null) {
									viewHolder = new ViewHolder();
									convertView = mInflate.inflate(R.layout.item_flash_buy, null);
									viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
									viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
									viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
									convertView.setTag(viewHolder);
								} else {
									viewHolder = (ViewHolder) convertView.getTag();
								}
								viewHolder.name.setText(strList.get(position).getShopName());
								viewHolder.price.setText(strList.get(position).getShopPrice());
								viewHolder.image.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(CategoryActivity.this, ShopActivity.class);
										intent.putExtra("gid", strList.get(position).getShopId());
										intent.putExtra("storeId", strList.get(position).getStoreId());

										// A type of 1 opens ShopActivity with "adv" set to true;
										// any other value sends false.
										if (types.get(position) == 1) {
											intent.putExtra("adv", true);
										} else {
											intent.putExtra("adv", false);
										}
										startActivity(intent);
									}
								});
								MainUtils.showImage(viewHolder.image, strList.get(position).getShopBanner(), true);
								
								goodType = strList.get(position).getGoodType();
								if (goodType == 1) {
									titleBar.setBackgroundResource(R.color.animation_text_bg);
								}else if (goodType == 0) {
									titleBar.setBackgroundResource(R.color.animation_text_bg);
								}
								return convertView;
							}

						});
					}
				} else if (e != null) {
					MainUtils.showToast(getApplication(), e.getMessage());
				}

			}
		});
	}

	/**
	 * 获取所有主目录
	 * @return List<CateModel>
	 */
	public List<CateModel> getCateModels(final ArrayList<NewShopModel> shopModels) {
		// Groups goods by main category with a linear search per item. Example: goods (A,x),
		// (B,y), (A,x), (A,z) give [A:[x,z], B:[y]]. Every call builds new CateModel objects and
		// new detail lists.
		List<CateModel> cateModels = new ArrayList<CateModel>();
		for (NewShopModel shopModel : shopModels) {
			CateModel cateModel = getContainModel(cateModels, shopModel.getMainCate());
			if (cateModel != null) {
				cateModel.addDetail(shopModel.getDetailCate());
			} else {
				CateModel tempModel = new CateModel();
				tempModel.setMainCate(shopModel.getMainCate());
				tempModel.addDetail(shopModel.getDetailCate());
				cateModels.add(tempModel);
			}
		}
		return cateModels;
	}

	/**
	 * 查找相同mainCate的对象
	 * @param models
	 * @param mainCate
	 * @return
	 *         CateModel 返回对象，没有时返回null
	 */
	private CateModel getContainModel(List<CateModel> models, String mainCate) {

		// Returns the first model whose main category equals the given name, or null when there is
		// none or the list is empty.
		if (models == null || models.size() == 0) {
			return null;
		}

		for (CateModel model : models) {
			if (model.getMainCate().equals(mainCate)) {
				return model;
			}
		}
		return null;
	}

	/**
	 * 是否包含相同的字符串
	 * @param strList
	 * @param string
	 * @return
	 *         boolean 返回类型
	 */
	private boolean isCcontainString(List<String> strList, String string) {
		// A linear equals() scan; addDetail uses it to keep each category's detail names unique.
		for (String str : strList) {
			if (str.equals(string)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Must run after setContentView, because every lookup reads the inflated layout.
	 */
	public void ini() {
		sortGoods = (GridView) findViewById(R.id.sortGoods);
		showCate = (LinearLayout) findViewById(R.id.showCate);
		cateAll = (TextView) findViewById(R.id.cateAll);
		titleBar = (TitleRelativeLayout) findViewById(R.id.titleBar);
		progressBar = (RelativeLayout) findViewById(R.id.progressBar);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		cateAll.setOnClickListener(this);

		// A tap on linearLayout closes the popup whenever one has been created.
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null && (popupWindow != null || popupWindow.isShowing())) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only cateAll is handled here; other registered views such as showCate fall through the
		// switch without effect.
		switch (v.getId()) {
		case R.id.cateAll:
			// strList is null until the query returns at least one item.
			if (strList == null) {
				break;
			}
			List<CateModel> cateModels = getCateModels(strList);
			// Detail names are only unique within one main category, so a name used under two main
			// categories appears twice here. The list is new on every tap, so repeated cateAll
			// taps refresh the popup rather than close it.
			ArrayList<String> detailList = getAllDetail(cateModels);
			getPopWindow(detailList);
			break;

		}
	}

	private ArrayList<String> getAllDetail(final List<CateModel> cateModels) {
		ArrayList<String> detailList = new ArrayList<String>();
		for (CateModel cateModel : cateModels) {
			detailList.addAll(cateModel.getDetailList());
		}
		return detailList;
	}

	private void getPopWindow(final ArrayList<String> detailList) {

		// Reference equality makes a repeat tap with the same list instance act as a close toggle.
		if (popupWindow != null && popupWindow.isShowing() && localList != null && localList == detailList) {
			popupWindow.dismiss();
		} else {
			localList = detailList;
			// An open popup is reused: only its grid adapter is swapped for the new detail names.
			if (popupWindow != null && popupWindow.isShowing()) {
				// Each cell is a new white TextView 40 sp high that fills the grid column;
				// convertView is not reused.
				gridView.setAdapter(new TedoBaseAdapter<String>(getApplication(), detailList) {

					@Override
					public View getItemView(final int position, View convertView, ViewGroup parent) {
						TextView textView = new TextView(getApplication());
						textView.setBackgroundColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						textView.setTextSize(16);
						textView.setPadding(MainUtils.dp2px(getApplication(), 15), 0, 0, 0);
						textView.setTextColor(Color.parseColor("#333333"));
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, MainUtils.sp2px(getApplication(), 40));
						textView.setLayoutParams(params);
						textView.setText(list.get(position));
						textView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// In this branch a tapped detail name refilters the goods grid but
								// leaves the popup open. The goods opened from these rows get only
								// the "gid" and "storeId" extras.
								sortGoods.setAdapter(new TedoBaseAdapter<NewShopModel>(getApplication(), getGoodsFromDetail(list.get(position))) {

									@Override
									public View getItemView(final int inner, View convertView, ViewGroup parent) {
										ViewHolder viewHolder;
										if (convertView == null) {
											viewHolder = new ViewHolder();
											convertView = mInflate.inflate(R.layout.item_flash_buy, null);
											viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
											viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
											viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
											convertView.setTag(viewHolder);
										} else {
											viewHolder = (ViewHolder) convertView.getTag();
										}
										viewHolder.name.setText(list.get(inner).getShopName());
										viewHolder.price.setText(list.get(inner).getShopPrice());
										viewHolder.image.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(CategoryActivity.this, ShopActivity.class);
												intent.putExtra("gid", list.get(inner).getShopId());
												intent.putExtra("storeId", list.get(inner).getStoreId());
												startActivity(intent);
											}
										});
										MainUtils.showImage(viewHolder.image, list.get(inner).getShopBanner(), true);

										return convertView;
									}
								});
							}
						});
						return textView;
					}
				});
			} else {
				// showCate, passed as the constructor's content view, is replaced by popView two
				// lines later.
				popupWindow = new PopupWindow(showCate, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				View popView = LayoutInflater.from(getApplication()).inflate(R.layout.popup_category, null);

				popupWindow.setContentView(popView);
				// Kept in the field so the reuse branch above can swap its adapter.
				gridView = (GridView) popView.findViewById(R.id.cateGrid);
				gridView.setAdapter(new TedoBaseAdapter<String>(getApplication(), detailList) {

					@Override
					public View getItemView(final int position, View convertView, ViewGroup parent) {
						TextView textView = new TextView(getApplication());
						textView.setBackgroundColor(Color.WHITE);
						textView.setGravity(Gravity.CENTER_VERTICAL);
						textView.setTextSize(16);
						textView.setPadding(MainUtils.dp2px(getApplication(), 15), 0, 0, 0);
						textView.setTextColor(Color.parseColor("#333333"));
						AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, MainUtils.sp2px(getApplication(), 40));
						textView.setLayoutParams(params);
						textView.setText(list.get(position));
						textView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Closing the popup first means the next label tap creates a new
								// popup instead of reusing this one.
								popupWindow.dismiss();
								sortGoods.setAdapter(new TedoBaseAdapter<NewShopModel>(getApplication(), getGoodsFromDetail(list.get(position))) {

									@Override
									public View getItemView(final int inner, View convertView, ViewGroup parent) {
										ViewHolder viewHolder;
										if (convertView == null) {
											viewHolder = new ViewHolder();
											convertView = mInflate.inflate(R.layout.item_flash_buy, null);
											viewHolder.image = (ImageView) convertView.findViewById(R.id.item_shop_image);
											viewHolder.name = (TextView) convertView.findViewById(R.id.item_shop_name);
											viewHolder.price = (TextView) convertView.findViewById(R.id.item_shop_price);
											convertView.setTag(viewHolder);
										} else {
											viewHolder = (ViewHolder) convertView.getTag();
										}
										viewHolder.name.setText(list.get(inner).getShopName());
										viewHolder.price.setText(list.get(inner).getShopPrice());
										viewHolder.image.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(CategoryActivity.this, ShopActivity.class);
												intent.putExtra("gid", list.get(inner).getShopId());
												intent.putExtra("storeId", list.get(inner).getStoreId());
												startActivity(intent);
											}
										});
										MainUtils.showImage(viewHolder.image, list.get(inner).getShopBanner(), true);

										return convertView;
									}
								});
							}
						});
						return textView;
					}
				});
				ColorDrawable drawable = new ColorDrawable(Color.WHITE);
				popupWindow.setBackgroundDrawable(drawable);
				// Focusable lets the popup take key events, so the back key goes to it while it is
				// shown.
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(false);
				// Turns touch-modal off so that touches outside the popup's bounds reach the
				// activity underneath, such as the category labels and linearLayout.
				setPopupWindowTouchModal(popupWindow, false);
				// Anchored below showCate, shifted 50 px right and 30 px up.
				popupWindow.showAsDropDown(showCate, 50, -30);

			}
		}
	}

	/**
	 * Returns null when nothing is loaded; otherwise returns the goods whose detail category
	 * equals the name exactly, in strList order.
	 */
	private ArrayList<NewShopModel> getGoodsFromDetail(String detailCate) {
		if (strList == null || strList.size() == 0) {
			return null;
		}

		ArrayList<NewShopModel> cartModels = new ArrayList<NewShopModel>();
		for (NewShopModel CartModel : strList) {
			if (CartModel.getDetailCate().equals(detailCate)) {
				cartModels.add(CartModel);
			}
		}

		return cartModels;
	}

	/**
	 * setTouchModal is a hidden PopupWindow method, so it is reached by reflection. Any failure,
	 * such as the method being absent on a platform version, is caught and printed, and the popup
	 * keeps its default behaviour.
	 */
	public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
		if (null == popupWindow) {
			return;
		}
		Method method;
		try {
			method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the three child views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	private static class ViewHolder {
		private ImageView image;
		private TextView name;
		private TextView price;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the popup window from staying attached after the activity is gone.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * One main category and its distinct detail names in first-seen order. detailList stays null
	 * until a non-null name is added.
	 */
	private class CateModel {
		private String mainCate;
		private List<String> detailList;

		public String getMainCate() {
			return mainCate;
		}

		public void setMainCate(String mainCate) {
			this.mainCate = mainCate;
		}

		public List<String> getDetailList() {
			return detailList;
		}

		public void setDetailList(List<String> detailList) {
			this.detailList = detailList;
		}

		/**
		 * Null names are ignored and duplicate names are skipped.
		 */
		public void addDetail(String detailCate) {
			if (detailCate != null) {
				if (detailList == null) {
					detailList = new ArrayList<String>();
					detailList.add(detailCate);
				} else if (!isCcontainString(detailList, detailCate)) {
					detailList.add(detailCate);
				}
			}

		}
	}
}
