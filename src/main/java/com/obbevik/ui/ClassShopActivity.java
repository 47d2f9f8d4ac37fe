/*
 * Shows the goods of one store in a grid. onCreate reads storeId and name from the launching
 * intent's extras. Only when storeId is present does it call setload, which queries ECGoods
 * records whose store pointer matches that id. The query callback turns each record into a
 * NewShopModel in strList and installs an adapter that reads strList by position. Tapping an
 * item's image opens ShopActivity with that item's goods id and store id, and tapping the title
 * bar closes the activity.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

public class ClassShopActivity extends Activity {

	private GridView mClass_Grid;
	/**
	 * Filled only by the query callback in setload and replaced as a whole on each successful
	 * load; the adapter and the click listeners read it by position.
	 */
	private ArrayList<NewShopModel> strList;
	private TitleRelativeLayout mTitle_view;
	private String storeId;// 店ID
	private String name;// 店名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_shop);
		mClass_Grid = (GridView) findViewById(R.id.mClass_Grid);
		mTitle_view = (TitleRelativeLayout) findViewById(R.id.mTitle_view);
		mTitle_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// getExtras returns null when the intent carries no extras, so callers must pass extras
		// with at least storeId; name is stored but not read again here.
		Bundle bundle = this.getIntent().getExtras();
		storeId = bundle.getString("storeId");
		name = bundle.getString("name");
		// Without a store id no query is made and the grid stays empty.
		if (storeId != null) {
			setload();
		}
	}

	public void setload() {

		// Matches the store pointer field against a pointer-only ECStore object built from
		// storeId, so the store does not have to be fetched first.
		AVQuery<AVObject> querygoods = AVQuery.getQuery("ECGoods");
		querygoods.whereEqualTo("store",
				AVObject.createWithoutData("ECStore", storeId));
		querygoods.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(final List<AVObject> list, AVException e) {
				// An error, a null list or zero rows all leave the grid's current adapter in
				// place.
				if (e == null && list != null && list.size() > 0) {
					strList = new ArrayList<NewShopModel>();

					for (AVObject topShop : list) {
						NewShopModel model = new NewShopModel();
						// Each goods record must carry a goodsBanner file and a store pointer for
						// these calls to succeed; the price is turned into a display string by
						// StringUtils.setDoublePrice before it is stored.
						model.setShopBanner(topShop.getAVFile("goodsBanner")
								.getUrl());
						model.setShopName(topShop.getString("name"));
						model.setShopPrice(StringUtils.setDoublePrice(topShop
								.getDouble("sellPrice")));
						model.setShopId(topShop.getObjectId());
						model.setStoreId(topShop.getAVObject("store")
								.getObjectId());
						strList.add(model);

					}
					mClass_Grid
							.setAdapter(new TedoBaseAdapter<NewShopModel>(
									getApplication(), strList) {

								// Recycled rows reuse the ViewHolder kept as the view tag. Only a
								// newly inflated row gets its size set, half the screen width
								// wide, so two cells fit across the screen.
								@Override
								public View getItemView(final int position,
										View convertView, ViewGroup parent) {
									// 有没有现成的
									ViewHolder use = null;
									if (convertView == null) {
										// 没有，去new一个
										use = new ViewHolder();

										// 从layout里拿出来吧
										convertView = mInflate.inflate(
												R.layout.item_flash_buy, null);
										// 把使用的控件，放到零时变量里面
										use.image = (ImageView) convertView
												.findViewById(R.id.item_shop_image);
										use.name = (TextView) convertView
												.findViewById(R.id.item_shop_name);
										use.price = (TextView) convertView
												.findViewById(R.id.item_shop_price);
										// 设置宽高
										AbsListView.LayoutParams param = new AbsListView.LayoutParams(
												MainUtils
														.getWidth(ClassShopActivity.this
																.getApplication()) / 2,
												AbsListView.LayoutParams.FILL_PARENT);
										convertView.setLayoutParams(param);
										// 把零时变量,设置到视图里面
										convertView.setTag(use);
									} else {

										// 有现成的，直接用
										use = (ViewHolder) convertView.getTag();
									}
									use.name.setText(strList.get(position)
											.getShopName());
									use.price.setText(strList.get(position)
											.getShopPrice());

									// The image is always the full screen width wide and half of
									// it high, centred; on a 1080-pixel-wide screen that is 1080
									// by 540. This runs for recycled rows too.
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											MainUtils
													.getWidth(ClassShopActivity.this
															.getApplication()) / 1,
											MainUtils
													.getWidth(ClassShopActivity.this
															.getApplication()) / 2);
									params.gravity = Gravity.CENTER;
									use.image.setLayoutParams(params);
									// The listener captures the final position, so each time a row
									// is bound it gets a fresh listener for the item it now shows.
									use.image
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.setClass(
															ClassShopActivity.this,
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
													startActivity(intent);
												}
											});
									// Loads the banner URL into the image each time the row is
									// bound, after its size has been set.
									MainUtils
											.showImage(
													use.image,
													strList.get(position)
															.getShopBanner(),
													true);

									return convertView;
								}
							});

				}

			}
		});

	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView item_shop_marked, name, price;

	}
}
