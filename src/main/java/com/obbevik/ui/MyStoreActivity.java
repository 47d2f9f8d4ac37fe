/*
 * Shows one store's page: the banner, logo, name, contact text and introduction, up to four listed
 * goods in a grid, and a toggle that adds the store to, or drops it from, the signed-in user's
 * collection record. onCreate binds the views through ini, reads the store id and name from the
 * launching intent and calls loadData. loadData runs three independent background queries that
 * fill the page and set the isCollect flag. The collect toggle in onClick then reads isCollect and
 * the storeObject loaded earlier, and flips the flag only after a save succeeds.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.StringUtils;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.NewShopModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.GridViewForScrollView;
import com.valderio.consult.view.PullScrollView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

// 我的店铺

public class MyStoreActivity extends BaseActivity implements
		PullScrollView.OnTurnListener, View.OnClickListener {

	private TitleRelativeLayout mStoreTitleBar;

	private ImageView mStoreImage, mStoreCollect;
	private CircleImageView mStoreLogo;
	private TextView mStoreName, mStorePhone, mStoreStory,
			mStoreClassification, mStoreIntroduction;
	private GridViewForScrollView mStoreListGoods;
	private LinearLayout mlinear001;
	private RelativeLayout mStoreBottom;
	/**
	 * Both come from the launching intent's extras and are passed on unchanged to the story and
	 * category screens.
	 */
	private String storeId, name;
	// 店铺详情对象
	private AVObject storeObject;

	/**
	 * True when the user's collection record already links this store. It is set by the count
	 * query in loadData and by successful saves in onClick, and it decides whether a tap collects
	 * or uncollects.
	 */
	private boolean isCollect = false;
	/**
	 * Goods shown in the grid, rebuilt on each successful goods query; grid positions index
	 * straight into it.
	 */
	private ArrayList<NewShopModel> strList;
	private int type, goodType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_store);
		// ini must run first, since the listeners below and loadData use the view fields it
		// assigns.
		ini(); 
		mStoreTitleBar
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 分享按钮
		mStoreTitleBar.addImageView(R.drawable.share_new_bkwhite,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The store id is read from the extras at tap time and appended to the
						// share address; the name extra becomes the share title.
						String share = "http://share.example/index.php/Home/Share/share/type/2/objectId/"
								+ getIntent().getExtras().getString("storeId");
						CommonMethod.tedoShare(MyStoreActivity.this, share,
								getIntent().getExtras().getString("name"));
					}
				});

		// If the intent carries no extras, getExtras returns null and the resulting exception
		// lands in the catch, so nothing loads.
		try {
			storeId = getIntent().getExtras().getString("storeId");
			name = getIntent().getExtras().getString("name");
			// A missing storeId skips all three queries and leaves the views as the layout defines
			// them.
			if (storeId != null) {
				loadData();
			}
		} catch (Exception e) {

			Log.e("dev", "no access");
		}
	}

	// 初始化
	public void ini() {
		// 底部全部容器
		mStoreBottom = (RelativeLayout) findViewById(R.id.mStoreBottom);
		// 店铺故事
		mStoreStory = (TextView) findViewById(R.id.mStoreStory);
		// 店铺分类
		mStoreClassification = (TextView) findViewById(R.id.mStoreClassification);
		// 店铺收藏按钮
		mStoreCollect = (ImageView) findViewById(R.id.mStoreCollect);
		// 商品列表网格
		mStoreListGoods = (GridViewForScrollView) findViewById(R.id.mStoreListGoods);
		// 客服电话
		mStorePhone = (TextView) findViewById(R.id.mStorePhone);
		// 店铺介绍
		mStoreIntroduction = (TextView) findViewById(R.id.mStoreIntroduction);
		// 店铺名字
		mStoreName = (TextView) findViewById(R.id.mStoreName);
		// 店铺LOGO
		mStoreLogo = (CircleImageView) findViewById(R.id.mStoreLogo);
		// 标题栏
		mStoreTitleBar = (TitleRelativeLayout) findViewById(R.id.mStoreTitleBar);
		// 背景图片
		mStoreImage = (ImageView) findViewById(R.id.mStoreImage);
		// 收藏容器
		mlinear001 = (LinearLayout) findViewById(R.id.mlinear001);

		// Taps on these views all reach onClick below, which branches on the view id.
		mStoreStory.setOnClickListener(this);
		// 收藏店铺按钮
		mStoreCollect.setOnClickListener(this);
		mStoreClassification.setOnClickListener(this);
		mlinear001.setOnClickListener(this);
	}

	// 重写点击
	public void onClick(View v) {

		// One Intent serves whichever branch is taken; only the login and navigation branches
		// start it.
		Intent intent = new Intent();
		if (v.getId() == R.id.mlinear001) {
			// Without a signed-in user, the tap opens LoginActivity and leaves the collection
			// untouched.
			if (AVUser.getCurrentUser() != null) {
				if (isCollect) {
					// Uncollect path. It finds the record linking this user to this store and
					// removes the store from it. The flag and icon change only once the save
					// succeeds.
					AVQuery<AVObject> query = AVQuery
							.getQuery("ECCollectInfo_2");
					query.whereEqualTo("user", AVUser.getCurrentUser());
					query.whereEqualTo("store",
							AVObject.createWithoutData("ECStore", storeId));
					query.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> arg0, AVException e) {
							if (e == null) {

								// When no matching record is found, nothing is saved and isCollect
								// stays true.
								if (arg0 != null && arg0.size() > 0) {
									final AVObject object = arg0.get(0);
									AVRelation relation = arg0.get(0)
											.getRelation("store");// 通过column拿到/AVRelation对象

									relation.add(storeObject);// 将店铺添加到AVRelation对象中
									relation.remove(AVObject.createWithoutData(
											"ECStore", storeId));

									object.saveInBackground(new SaveCallback() {
										@Override
										public void done(AVException e) {
											if (e == null) {
												isCollect = false;
												mStoreCollect
														.setImageResource(R.drawable.mymessage_consult_click);
												MainUtils.showToast(
														MyStoreActivity.this,
														"已取消收藏");
											}
										}
									});

								}
							}
						}

					});
				} else {
					// Collect path. The query filters by user only, so the user's first
					// ECCollectInfo_2 record is reused, and its store relation holds the collected
					// stores.
					AVQuery<AVObject> query = AVQuery
							.getQuery("ECCollectInfo_2");
					query.include("store");
					query.whereEqualTo("user", AVUser.getCurrentUser());
					query.findInBackground(new FindCallback<AVObject>() {

						@Override
						public void done(List<AVObject> arg0, AVException e) {
							if (e == null) {
								if (arg0 != null && arg0.size() > 0) {
									// 收藏记录已存在

									AVRelation relation = arg0.get(0)
											.getRelation("store");// 通过column拿到/AVRelation对象

									// storeObject is the store loaded by loadData. The add is
									// written to the server only when the save below runs.
									relation.add(storeObject);// 将店铺添加到AVRelation对象中

									arg0.get(0).saveInBackground(
											new SaveCallback() {
												@Override
												public void done(AVException e) {
													if (e == null) {
														isCollect = true;
														mStoreCollect
																.setImageResource(R.drawable.mymessage_consult_click_bk);
														MainUtils
																.showToast(
																		getApplication(),
																		"收藏成功");
													} else {
														// On failure the error text is shown and isCollect
														// keeps its old value.
														MainUtils
																.showToast(
																		getApplication(),
																		e.getLocalizedMessage());
													}
												}
											});

								} else {
									// With no record yet, a new one is saved with just the user.
									// Only after that save succeeds is the store added to its
									// relation and the object saved a second time.
									final AVObject object = new AVObject(
											"ECCollectInfo_2");
									AVRelation<AVObject> relation = new AVRelation<AVObject>();
									relation.setTargetClass("ECCollectInfo_2");

									object.put("user", AVUser.getCurrentUser());

									object.saveInBackground(new SaveCallback() {
										@Override
										public void done(AVException e) {
											if (e == null) {
												AVRelation<AVObject> r = object
														.getRelation("store");// 通过column拿到/AVRelation对象
												r.add(storeObject);
												object.saveInBackground(new SaveCallback() {
													@Override
													public void done(
															AVException e) {
														if (e == null) {
															isCollect = true;
															MainUtils
																	.showToast(
																			getApplication(),
																			"收藏成功");
															mStoreCollect
																	.setImageResource(R.drawable.mymessage_consult_click_bk);
														} else {
															MainUtils
																	.showToast(
																			getApplication(),
																			e.getLocalizedMessage());
														}
													}
												});
											} else {
												// If the first save fails, the relation step never
												// runs and the flag stays false.
												MainUtils.showToast(
														getApplication(),
														e.getLocalizedMessage());
											}
										}
									});
								}

							} else {
								// A failed lookup shows the error and changes nothing.
								MainUtils
										.showToast(getApplication(), e
												.getLocalizedMessage());

							}

						}

					});

				}
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.mStoreStory) {
			// 跳转店铺故事页面
			intent.setClass(this, StoryActivity.class);
			// Both detail screens get the same storeId and name extras.
			intent.putExtra("storeId", storeId);
			intent.putExtra("name", name);
			startActivity(intent);
		} else if (v.getId() == R.id.mStoreClassification) {
			// 跳转商品分类页面
			intent.setClass(this, CategoryActivity.class);
			intent.putExtra("storeId", storeId);
			intent.putExtra("name", name);
			startActivity(intent);

		}
	}

	@Override
	public void onTurn() {
	}

	//查询网络
	private void loadData() {

		// The collection state is queried only for a signed-in user; otherwise isCollect keeps its
		// default of false.
		if (AVOSUtils.isUser()) {
			AVQuery<AVObject> collectQuery = AVQuery
					.getQuery("ECCollectInfo_2");
			collectQuery.whereEqualTo("user", AVUser.getCurrentUser());
			collectQuery.whereEqualTo("store",
					AVObject.createWithoutData("ECStore", storeId));
			collectQuery.countInBackground(new CountCallback() {
				@Override
				public void done(int arg0, AVException e) {
					if (e == null) {
						// Any count above zero counts as collected: for example, a count of 2 sets
						// isCollect to true and shows the filled icon.
						if (arg0 == 0) {
							isCollect = false;
							mStoreCollect
									.setImageResource(R.drawable.mymessage_consult_click);
						} else {
							isCollect = true;
							mStoreCollect
									.setImageResource(R.drawable.mymessage_consult_click_bk);
						}
					}

				}

			});
		}
		// The objectId filter yields at most one store row, and the includes fetch the linked
		// images, custom categories and detail info with it.
		AVQuery<AVObject> query = AVQuery.getQuery("ECStore");
		query.whereEqualTo("objectId", storeId);
		query.include("images");
		query.include("customCates");
		query.include("detailInfo");

		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> arg0, AVException e) {
				if (e == null) {
					if (null != arg0 && arg0.size() > 0) {
						// 把获取的值赋给当前对象
						storeObject = arg0.get(0);
						mStoreName.setText(arg0.get(0).getString("name"));
						// The banner is requested as a 300 by 300 thumbnail, while the logo uses
						// the full file URL.
						MainUtils.showImage(
								mStoreImage,
								arg0.get(0).getAVFile("banner")
										.getThumbnailUrl(true, 300, 300), true);
						MainUtils.showImage(mStoreLogo, arg0.get(0)
								.getAVFile("logo").getUrl(), true);
						// The phone text view shows the store's contactEmail field.
						mStorePhone.setText(arg0.get(0)
								.getString("contactEmail"));
						mStoreIntroduction.setText(arg0.get(0).getString(
								"simpleInfo"));

					}
				} else {
					MainUtils.showToast(getApplication(),
							e.getLocalizedMessage());

				}
			}

		});

		// Goods query for this store; the grid is filled only when the query returns at least one
		// row.
		AVQuery<AVObject> querygoods = AVQuery.getQuery("ECGoods");
		querygoods.whereEqualTo("store",
				AVObject.createWithoutData("ECStore", storeId));
		querygoods.whereEqualTo("status", 1);// 先把上架的产品查出来
		querygoods.limit(4);// 限制4个
		querygoods.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					if (null != list && list.size() > 0) {
						strList = new ArrayList<NewShopModel>();
						// types runs parallel to strList, so types.get(position) is the type of
						// the goods item in that cell.
						final List<Integer> types = new ArrayList<Integer>();

						for (AVObject o : list) {

							NewShopModel gm = new NewShopModel();
							gm.setShopBanner(o.getAVFile("goodsBanner")
									.getUrl());// 显示的banner图片
							gm.setShopName(o.getString("name"));// 显示的商品名字
							// The double sellPrice is turned into display text by
							// StringUtils.setDoublePrice before it is stored.
							gm.setShopPrice(StringUtils.setDoublePrice(o
									.getDouble("sellPrice")));// 商品的价格
							gm.setShopId(o.getObjectId());
							gm.setStoreId((o.getAVObject("store")
									.getObjectId()));
							gm.setGoodType(o.getInt("goodType"));
							// This is overwritten on every pass, so after the loop type holds the
							// last goods item's value. Each cell's click reads its own item's value.
							type = o.getInt("type");
							types.add(type);

							strList.add(gm);

						}

						mStoreListGoods
								.setAdapter(new TedoBaseAdapter<NewShopModel>(
										getApplication(), strList) {

									@Override
									public View getItemView(final int position,
											View convertView, ViewGroup parent) {
										ViewHolder holder = null;
										// A fresh cell inflates the item layout and caches its
										// three views in a ViewHolder on the tag; recycled cells
										// reuse the cached views.
										if (convertView == null) {
											holder = new ViewHolder();
											convertView = mInflate.inflate(
													R.layout.item_flash_buy, null);
											holder.image = (ImageView) convertView
													.findViewById(R.id.item_shop_image);
											holder.name = (TextView) convertView
													.findViewById(R.id.item_shop_name);
											holder.price = (TextView) convertView
													.findViewById(R.id.item_shop_price);
											convertView.setTag(holder);
										} else {
											holder = (ViewHolder) convertView
													.getTag();
										}
										holder.name.setText(strList.get(position)
												.getShopName());
										holder.price.setText(strList.get(position)
												.getShopPrice());
										// The listener is reattached on every bind, so a recycled
										// image opens the goods item now at this position.
										holder.image
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.setClass(
																MyStoreActivity.this,
																ShopActivity.class);
														intent.putExtra(
																"gid",
																strList.get(
																		position)
																		.getShopId());
														intent.putExtra(
																"storeId",
																strList.get(
																		position)
																		.getStoreId());
														// goodType and type here are the clicked item's
														// own values.
														if (strList.get(position).getGoodType() == 1) {
															// index 1 is sent only for goodType 1; otherwise the
															// extra is left out.
															intent.putExtra("index",
																	1);
														}
														// adv carries whether this item's type is 1; for
														// example, type 0 gives adv false.
														if (types.get(position) == 1) {
															intent.putExtra("adv",
																	true);
														} else {
															intent.putExtra("adv",
																	false);
														}
														startActivity(intent);
													}
												});
										MainUtils.showImage(holder.image,
												strList.get(position)
														.getShopBanner(), true);
										// The title bar colour follows the goodType of each cell
										// as it binds, so the last cell bound decides it. goodType
										// 1 picks animation_text_bg, 0 picks cl_bg_message_tedo,
										// and other values leave the colour unchanged.
										goodType = strList.get(position)
												.getGoodType();
										if (goodType == 1) {
											mStoreTitleBar
													.setBackgroundResource(R.color.animation_text_bg);
										} else if (goodType == 0) {
											mStoreTitleBar
													.setBackgroundResource(R.color.cl_bg_message_tedo);
										}

										return convertView;
									}
								});
					}
				}
			}
		});
	}

	/**
	 * Caches a grid cell's views on its tag so getItemView skips findViewById for recycled cells.
	 */
	private static class ViewHolder {
		private TextView name, price;
		private ImageView image;

	}
}
