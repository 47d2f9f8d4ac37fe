/*
 * Shows a paged feed of goods records from the AVOS cloud SDK in a load-more list with
 * pull-to-refresh, topped by an auto-scrolling banner and a header with two horizontal rows of
 * categories and user entries. onCreateView inflates the layout once, and initView wires the
 * headers, starts their queries and triggers the first refresh. Refresh and load-more both call
 * updateData, which queries one page on a background thread and adds follow, like and comment
 * state for a logged-in user. onPostExecute then merges that page into goodsModelList, which
 * JYGoodsAdapter reads directly. currentPage, isLoadAll, goodsModelList and adapter are the state
 * shared between updateData, its task and onResume.
 */
package com.obbevik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.MainBannerModel;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.Shop_DetailsActivity;
import com.obbevik.ui.publish.PublishActivity01;
import com.obbevik.ui.samecity.TsCityShopActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.obbevik.view.viewpager.AutoScrollViewPager;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.AbsHorizontalListView.LayoutParams;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.model.RecommendStoreModel;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.LoadMoreListView;
import com.valderio.consult.view.LoadMoreListView.OnLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 动态
 * */
public class DynamicFragment2 extends Fragment {

	/**
	 * Inflated view kept for the life of the fragment; onCreateView reuses it and onDestroyView
	 * detaches it so it can be attached again.
	 */
	private View rootView;

	/**
	 * Records per request; the query skips currentPage * PAGE_SIZE, so page 2 skips 6 records and
	 * takes the next 3.
	 */
	private static final int PAGE_SIZE = 3;
	/**
	 * Index of the next page to fetch; a refresh sets it to 0 and each successful non-empty load
	 * adds 1.
	 */
	private int currentPage = 0;
	/**
	 * Backing list shared by reference with the adapter; onPostExecute clears it on a successful
	 * first page and appends each new page.
	 */
	private ArrayList<JYGoodsModel> goodsModelList = new ArrayList<JYGoodsModel>();
	private JYGoodsAdapter adapter;
	private LoadMoreListView listView;
	/**
	 * Set on the background thread when a page comes back empty and read in onPostExecute to show
	 * the end toast instead of appending.
	 */
	private boolean isLoadAll = false;

	private PtrClassicFrameLayout mPtrFrame;

	private View mHeader;
	private AutoScrollViewPager autoScrollViewPager;
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItems;
	private CirclePageIndicator localCirclePageIndicator;

	private LinearLayout item_Linear_01;
	private LinearLayout item_Linear_02;
	private LinearLayout item_Linear_03;
	private LinearLayout item_Linear_04;
	private LinearLayout item_Linear_05;
	private LinearLayout item_Linear_06;
	private LinearLayout item_Linear_07;
	private LinearLayout item_Linear_08;

	private HorizontalListView itemList01;
	private HorizontalListView itemList02;
	/**
	 * Rebuilt from scratch by each query callback rather than appended, so the row shows only the
	 * latest result.
	 */
	private ArrayList<RecommendStoreModel> mSponsorMode01;
	private ArrayList<RecommendStoreModel> mSponsorMode02;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and setup run only on the first call; later calls return the same cached view
		// with its adapters and listeners intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frgment_dynamic, null);
			// Setup needs the activity for its inflater, the screen width and the loading dialog,
			// so it is skipped while detached.
			if (getActivity() != null) {
				initView(rootView);
				initViewPage();
			}
		}
		return rootView;
	}

	/**
	 * Builds the list with two header views and configures pull-to-refresh and load-more, both of
	 * which end in updateData.
	 */
	private void initView(View rootView) {
		listView = (LoadMoreListView) rootView
				.findViewById(R.id.rotate_header_grid_view);
		// viewpager
		mHeader = getActivity().getLayoutInflater().inflate(
				R.layout.viewpager_header, null);
		autoScrollViewPager = (AutoScrollViewPager) mHeader
				.findViewById(R.id.autoScrollViewPager);
		// The banner is as wide as the screen with height 5/16 of it, so a 1080 px screen gives
		// 1080 * 5 / 16 = 337 px after integer division.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				MainUtils.getWidth(getActivity()),
				MainUtils.getWidth(getActivity()) * 5 / 16);
		mHeader.setLayoutParams(params);
		// Pages advance every 5000 ms, and scrolling pauses while the user touches the pager.
		autoScrollViewPager.setInterval(5000);
		autoScrollViewPager.setStopScrollWhenTouch(true);
		autoScrollViewPager.startAutoScroll();
		autoScrollViewPager.setCurrentItem(0);
		localCirclePageIndicator = (CirclePageIndicator) mHeader
				.findViewById(R.id.indicator);
		// Transparent background and no stroke; dots have a radius of 4 dp in grey, and the
		// current page is filled with a translucent red.
		localCirclePageIndicator.setBackgroundColor(0);
		localCirclePageIndicator.setRadius(MainUtils.dp2px(getActivity(), 4));
		localCirclePageIndicator.setPageColor(Color.argb(220, 128, 128, 128));
		localCirclePageIndicator.setFillColor(Color.argb(68, 204, 0, 3));
		localCirclePageIndicator.setStrokeColor(Color.TRANSPARENT);
		localCirclePageIndicator.setStrokeWidth(0f);
		// Added before the category header, so the banner sits at the very top of the list.
		listView.addHeaderView(mHeader);

		mPtrFrame = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.rotate_header_grid_view_frame);
		// The time of the last update shown in the refresh header is keyed to this fragment.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to page 0 makes updateData fetch the newest records and makes
				// onPostExecute clear the old list before adding them.
				currentPage = 0;
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Drag resistance of 1.7; the pull must reach 1.2 times the header height to trigger a
		// refresh.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts on release rather than as soon as the
		// threshold is crossed, and the header stays visible until refreshComplete.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		// The first page is loaded by triggering the refresh 100 ms later in code, which runs
		// onRefreshBegin with page 0.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);

		// Load-more keeps currentPage as it is, so it fetches the page after the last one that
		// loaded.
		listView.setOnLoadingListener(new OnLoadingListener() {
			@Override
			public void onLoad() {
				updateData();
			}
		});

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_jiaoyi2, null);
		// Second header, added after the banner; it passes no data object and stays selectable.
		listView.addHeaderView(v, null, true);

		itemList01 = (HorizontalListView) v.findViewById(R.id.itemList01);
		itemList02 = (HorizontalListView) v.findViewById(R.id.itemList02);
		// Both start network queries at once; their rows fill in whenever each callback arrives.
		setClassification();
		setTarento();
	}

	// 获取分类
	public void setClassification() {
		// Loads categories with cateType 1, highest sort value first; on an error or an empty
		// result itemList01 gets no adapter.
		AVQuery<AVObject> querygoods3 = AVQuery.getQuery("JYMainCate");
		querygoods3.whereEqualTo("cateType", 1);
		querygoods3.orderByDescending("sort");
		querygoods3.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list1, AVException e) {
				if (e == null) {
					if (list1 != null && list1.size() > 0) {
						mSponsorMode01 = new ArrayList<RecommendStoreModel>();
						for (AVObject mList : list1) {
							RecommendStoreModel model = new RecommendStoreModel();
							model.setImage(mList.getAVFile("cateLogo")
									.getUrl());
							// cateName is kept as the name sent on click, while ClassName is the
							// label shown in the cell.
							model.setName(mList.getString("cateName"));
							model.setClassname(mList.getString("ClassName"));
							model.setStoreId(mList.getObjectId());
							mSponsorMode01.add(model);
						}

						itemList01
								.setAdapter(new TedoBaseAdapter<RecommendStoreModel>(
										getActivity(), mSponsorMode01) {
									@Override
									public View getItemView(final int position,
											View convertView, ViewGroup parent) {
										ViewHolderNew viewHolder;
										if (convertView == null) {
											viewHolder = new ViewHolderNew();
											convertView = mInflate.inflate(
													R.layout.item_sponsor, null);
											viewHolder.image = (ImageView) convertView
													.findViewById(R.id.item_image);
											viewHolder.ll_item = (LinearLayout) convertView
													.findViewById(R.id.ll_item);
											viewHolder.name = (TextView) convertView
													.findViewById(R.id.item_name);
											// Each cell is a quarter of the screen wide and screen
											// width / 3.6 tall, so 1080 px gives 270 x 300.
											LayoutParams params = new AbsHorizontalListView.LayoutParams(
													MainUtils
															.getWidth(getActivity()) / 4,
													(int) (MainUtils
															.getWidth(getActivity()) / 3.6));
											convertView.setLayoutParams(params);
											convertView.setTag(viewHolder);
										} else {
											viewHolder = (ViewHolderNew) convertView
													.getTag();
										}
										viewHolder.name
												.setText(mSponsorMode01.get(
														position).getClassname());
										MainUtils
												.showImage(
														viewHolder.image,
														mSponsorMode01.get(
																position)
																.getImage(),
														true);

										// The listener is set again on every bind, so a recycled
										// cell opens the category for its current position.
										viewHolder.ll_item
												.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																Intent intent = new Intent();
																intent.setClass(
																		getActivity(),
																		TsCityShopActivity.class);
																intent.putExtra(
																		"mainCate",
																		mSponsorMode01
																				.get(position)
																				.getName());
																// goodType 1 is the same value updateData filters
																// the feed on.
																intent.putExtra(
																		"goodType",
																		1);
																startActivity(intent);
															}
														});
										return convertView;
									}
								});
					}
				}
			}
		});
	}

	public void setTarento() {
		// The loading dialog is shown before the query and dismissed first in the callback,
		// whatever the outcome.
		final Dialog dialogz = CommonMethod.showMyDialog(getActivity());
		dialogz.show();
		// Takes at most 8 entries of type 2, lowest sort value first, with each linked user
		// included in the same query.
		AVQuery<AVObject> querygoods3 = AVQuery.getQuery("JYTarento");
		querygoods3.include("user");
		querygoods3.whereEqualTo("type", 2);
		querygoods3.setLimit(8);
		querygoods3.orderByAscending("sort");
		querygoods3.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list1, AVException e) {
				dialogz.dismiss();
				if (e == null) {
					if (list1 != null && list1.size() > 0) {
						mSponsorMode02 = new ArrayList<RecommendStoreModel>();
						for (AVObject mList : list1) {
							RecommendStoreModel model = new RecommendStoreModel();
							// Avatar, nickname and id all come from the included user object, not
							// from the entry itself.
							AVFile avatar = mList.getAVObject("user").getAVFile("avatar");
							// Without an avatar the model keeps no image URL.
							if (avatar != null) {
								model.setImage(avatar.getUrl());
							}
							model.setName(mList.getAVObject("user").getString(
									"nickName"));
							model.setStoreId(mList.getAVObject("user")
									.getObjectId());
							mSponsorMode02.add(model);
						}

						itemList02
								.setAdapter(new TedoBaseAdapter<RecommendStoreModel>(
										getActivity(), mSponsorMode02) {
									@Override
									public View getItemView(final int position,
											View convertView, ViewGroup parent) {
										ViewHolderNew viewHolder;
										if (convertView == null) {
											viewHolder = new ViewHolderNew();
											convertView = mInflate.inflate(
													R.layout.item_sponsor, null);
											viewHolder.image = (ImageView) convertView
													.findViewById(R.id.item_image);
											viewHolder.name = (TextView) convertView
													.findViewById(R.id.item_name);
											viewHolder.ll_item = (LinearLayout) convertView
													.findViewById(R.id.ll_item);
											LayoutParams params = new AbsHorizontalListView.LayoutParams(
													MainUtils
															.getWidth(getActivity()) / 4,
													(int) (MainUtils
															.getWidth(getActivity()) / 3.6));
											convertView.setLayoutParams(params);
											convertView.setTag(viewHolder);
										} else {
											viewHolder = (ViewHolderNew) convertView
													.getTag();
										}
										// Unlike the category row, this row shows the name field,
										// which holds the user's nickname.
										viewHolder.name
												.setText(mSponsorMode02.get(
														position).getName());
										MainUtils
												.showImage(
														viewHolder.image,
														mSponsorMode02.get(
																position)
																.getImage(),
														true);

										viewHolder.ll_item
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.setClass(
																getActivity(),
																TransOtherActivity.class);
														// Opens the user's page using the user's object id,
														// which was stored in storeId.
														intent.putExtra(
																"objectId",
																mSponsorMode02
																		.get(position)
																		.getStoreId());
														startActivity(intent);
													}
												});
										return convertView;
									}
								});

					}
				}
			}
		});
	}

	// 获取焦点图数据
	public void initViewPage() {
		final ArrayList<MainBannerModel> list1 = new ArrayList<MainBannerModel>();
		AVQuery<AVObject> query = AVQuery.getQuery("ECMainBanner");
		query.include("good");
		query.include("jyGoods");
		query.whereEqualTo("mainType", 2);
		query.orderByDescending("sort");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					if (list != null && list.size() > 0) {
						ArrayList<MainBannerModel> list1 = new ArrayList<MainBannerModel>();
						for (AVObject mList : list) {
							MainBannerModel model = new MainBannerModel();
							// A banner linked to a jyGoods record stores that record's id; any
							// other banner stores its url. Both store type, which MyPagerAdapter
							// uses to choose what a tap does.
							if (mList.getAVObject("jyGoods") != null) {
								model.setBanner(mList.getString("image"));
								model.setGoodId(mList.getAVObject("jyGoods")
										.getObjectId());
								model.setType(mList.getInt("type"));
							} else {
								model.setBanner(mList.getString("image"));
								model.setWebUrl(mList.getString("url"));
								model.setType(mList.getInt("type"));
							}
							list1.add(model);
						}
						// A new adapter is built on each result, and the indicator is rebound so
						// its dot count matches.
						autoScrollViewPager
								.setAdapter(new DynamicFragment2.MyPagerAdapter(
										getActivity(), list1));
						localCirclePageIndicator
								.setViewPager(autoScrollViewPager);
					}
				}
			}
		});
	}

	/**
	 * Binds one goods record per row. It finds views on each bind through the ViewHolder helper
	 * and sets every listener again, so recycled rows always act on their current record.
	 */
	private class JYGoodsAdapter extends TedoBaseAdapter<JYGoodsModel> {

		public JYGoodsAdapter(Context context, List<JYGoodsModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			// Captured as final so every listener below acts on this position's record.
			final JYGoodsModel model = list.get(position);
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_dynamic_diaplay2,
						null);
			}

			// 跳转到详情
			LinearLayout startDetails = ViewHolder.findViewById(convertView,
					R.id.startDetails);
			startDetails.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), Shop_DetailsActivity.class);
					startActivity(intent);
				}
			});
			// 跳转他人或本人
			RelativeLayout mRelativiLay = ViewHolder.findViewById(convertView,
					R.id.mRelativiLay);
			mRelativiLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The logged-in owner goes to their own page; any other owner, and every tap
					// while logged out, opens the owner's page with their id.
					if (AVUser.getCurrentUser() != null) {
						if (AVUser.getCurrentUser().getObjectId()
								.equals(model.getOwner().getObjectId())) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									TransMeActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									TransOtherActivity.class);
							intent.putExtra("objectId", model.getOwner()
									.getObjectId());
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), TransOtherActivity.class);
						intent.putExtra("objectId", model.getOwner()
								.getObjectId());
						startActivity(intent);
					}
				}
			});
			// 评论时间
			TextView commentTime = ViewHolder.findViewById(convertView,
					R.id.commentTime);
			if (model.getPolishDate() != null) {
				commentTime
						.setText(StringUtils.getTime(model.getPolishDate()));
			}
			// 正文
			TextView content = ViewHolder.findViewById(convertView,
					R.id.commentContent);
			// Shows the name in 【】 brackets, then two tabs, then the content.
			content.setText("【" + model.getName() + "】\t\t"
					+ model.getContent());
			content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), Shop_DetailsActivity.class);
					startActivity(intent);
				}
			});
			// 地址
			LinearLayout item_cityXX = ViewHolder.findViewById(convertView,
					R.id.item_cityXX);
			TextView tv_local = ViewHolder.findViewById(convertView,
					R.id.tv_local);
			tv_local.setText(model.getCity());
			// The city row is hidden only when the city is null; an empty string still shows the
			// row.
			if (model.getCity() == null) {
				item_cityXX.setVisibility(View.GONE);
			} else {
				item_cityXX.setVisibility(View.VISIBLE);
			}

			// 头像
			ImageView commentAvator = ViewHolder.findViewById(convertView,
					R.id.commentAvator);
			// The placeholder is reset first so a recycled row never keeps the previous owner's
			// avatar when this owner has none.
			commentAvator.setImageResource(R.drawable.ic_launcher);
			if (model.getOwner().getAVFile("avatar") != null) {
				MainUtils.showImage(commentAvator, model.getOwner()
						.getAVFile("avatar").getUrl(), true);
			}
			commentAvator.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramAnonymousView) {
					if (AVUser.getCurrentUser() != null) {
						if (AVUser.getCurrentUser().getObjectId()
								.equals(model.getOwner().getObjectId())) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									TransMeActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									TransOtherActivity.class);
							intent.putExtra("objectId", model.getOwner()
									.getObjectId());
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), TransOtherActivity.class);
						intent.putExtra("objectId", model.getOwner()
								.getObjectId());
						startActivity(intent);
					}
				}
			});
			// 售价
			TextView itemDynamicPrice = ViewHolder.findViewById(convertView,
					R.id.itemDynamicPrice);
			itemDynamicPrice.setText("￥"
					+ StringUtils.setDoublePrice(model.getPrice().doubleValue()));
			// 原价
			TextView itemDynamicSellPrice = ViewHolder.findViewById(
					convertView, R.id.itemDynamicSellPrice);
			itemDynamicSellPrice.setText("￥"
					+ StringUtils.setDoublePrice(model.getCostPrice()
							.doubleValue()));
			// setFlags replaces the text paint's flags with strike-through, marking this as the
			// original price.
			itemDynamicSellPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// 判断是否隐藏
			if (itemDynamicPrice.getText().toString()
					.equals(itemDynamicSellPrice.getText().toString())) {
				itemDynamicSellPrice.setVisibility(View.GONE);
			} else {
				itemDynamicSellPrice.setVisibility(View.VISIBLE);
			}

			// 点赞
			final TextView item_text_likes = ViewHolder.findViewById(
					convertView, R.id.item_text_likes);
			item_text_likes.setText("" + model.getCount());
			final ImageView likeImage = ViewHolder.findViewById(convertView,
					R.id.item_consult_likes);
			// The like state was filled in by updateData for a logged-in user.
			if (model.getLike()) {
				// 显示红色
				likeImage.setImageResource(R.drawable.shop_dianzan_bk);
			} else {
				likeImage.setImageResource(R.drawable.shop_dianzan);
			}
			likeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					if (AVUser.getCurrentUser() != null) {
						// The count shown is changed by parsing the current text and adding or
						// subtracting 1, so "5" becomes "6". Then the model's like state is
						// flipped and saved in the background.
						if (model.getLike()) {
							// 判断true取消点赞
							likeImage.setImageResource(R.drawable.shop_dianzan);
							item_text_likes.setText(""
									+ (Integer.parseInt(item_text_likes
											.getText().toString().trim()) - 1));
						} else {
							// 判断false点赞
							likeImage
									.setImageResource(R.drawable.shop_dianzan_bk);
							item_text_likes.setText(""
									+ (Integer.parseInt(item_text_likes
											.getText().toString().trim()) + 1));
						}
						model.setLike(AVUser.getCurrentUser(),
								!model.getLike());
						model.saveInBackground();
					} else {
						// Logged-out users go to the login screen, and the like state is left
						// unchanged.
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			// 评论
			final TextView item_text_message = ViewHolder.findViewById(
					convertView, R.id.item_text_message);
			item_text_message.setText("" + model.getCommentCount());
			ImageView item_consult_message = ViewHolder.findViewById(
					convertView, R.id.item_consult_message);
			item_consult_message.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramAnonymousView) {
					Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), Shop_DetailsActivity.class);
					startActivity(intent);
				}
			});

			// 关注
			final TextView contentName = ViewHolder.findViewById(convertView,
					R.id.commentName);
			final TextView commentReply = ViewHolder.findViewById(convertView,
					R.id.commentReply);
			// The follow button is hidden on the logged-in user's own records.
			if (AVUser.getCurrentUser() != null
					&& AVUser.getCurrentUser().getObjectId()
							.equals(model.getOwner().getObjectId())) {
				commentReply.setVisibility(View.GONE);
			} else {
				commentReply.setVisibility(View.VISIBLE);
			}
			// Follow state comes from the followee count check in updateData.
			isFollow(commentReply, model.isFollow());
			if (model.getOwner() != null) {
				contentName.setText(model.getOwner().getString("nickName"));
				commentReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AVUser.getCurrentUser() == null) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							startActivity(intent);
							return;
						}
						// 切换关注状态
						isFollow(commentReply, !model.isFollow());
						isFollow(model.getOwner().getObjectId(),
								!model.isFollow());
						setFollow(list, list.get(position), !model.isFollow());
						JYGoodsAdapter.this.notifyDataSetChanged();
					}
				});
			}

			// 图集
			List<AVFile> avFiles = model.getImages();
			if (avFiles != null && avFiles.size() > 0) {
				if (avFiles.size() > 4) {
					avFiles = avFiles.subList(0, 4);
				}
				final HorizontalListView goodsList = ViewHolder.findViewById(
						convertView, R.id.goodsList);
				goodsList.setDividerWidth(6);
				goodsList.setAdapter(new TedoBaseAdapter<AVFile>(getActivity(),
						avFiles) {
					@Override
					public View getItemView(final int position,
							View convertView, ViewGroup parent) {
						// Cell sizes are set only when a cell is created, from the total image
						// count. With W=1080, left 0 and divider 6, one image gives (1080-18)/1.5
						// = 708 x 720, two give 531 x 540, and three or more give 265 x 270.
						if (convertView == null) {
							convertView = new ImageView(getActivity());
							((ImageView) convertView)
									.setScaleType(ScaleType.CENTER_CROP);
							if (model.getImages().size() == 1) {
								int itemWidth = (int) ((MainUtils
										.getWidth(getActivity())
										- goodsList.getLeft() * 2 - goodsList
										.getDividerWidth() * 3) / 1.5);
								LayoutParams params = new AbsHorizontalListView.LayoutParams(
										itemWidth,
										(int) (MainUtils
												.getWidth(getActivity()) / 1.5));
								convertView.setLayoutParams(params);
							} else if (model.getImages().size() == 2) {
								int itemWidth = (MainUtils
										.getWidth(getActivity())
										- goodsList.getLeft() * 2 - goodsList
										.getDividerWidth() * 3) / 2;
								LayoutParams params = new AbsHorizontalListView.LayoutParams(
										itemWidth, MainUtils
												.getWidth(getActivity()) / 2);
								convertView.setLayoutParams(params);
							} else if (model.getImages().size() > 2) {
								int itemWidth = (MainUtils
										.getWidth(getActivity())
										- goodsList.getLeft() * 2 - goodsList
										.getDividerWidth() * 3) / 4;
								LayoutParams params = new AbsHorizontalListView.LayoutParams(
										itemWidth, MainUtils
												.getWidth(getActivity()) / 4);
								convertView.setLayoutParams(params);
							}
						}
						ColorDrawable drawable = new ColorDrawable(
								R.drawable.bgoccupied);
						((ImageView) convertView).setImageDrawable(drawable);

						// A tap opens the image pager with the URLs of the bound images (at most
						// 4) and starts at the tapped index.
						if (model.getImages() != null) {
							convertView
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											ArrayList<String> urls_3 = new ArrayList<String>();
											for (int i = 0; i < list.size(); i++) {
												urls_3.add(i,
														list.get(i).getUrl());
											}
											Intent intentnew = new Intent(
													getActivity(),
													ImagePagerActivity.class);
											intentnew.putExtra("image_urls",
													urls_3);
											intentnew.putExtra("image_index",
													position);
											startActivity(intentnew);
										}
									});
						}
						// Loads a 300 x 300 thumbnail, and then a 600 x 600 one when there is only
						// a single image.
						if (list.get(position) != null) {
							MainUtils.showImage((ImageView) convertView, list
									.get(position).getThumbnailUrl(true, 300,
											300), true);
							// 如果只有一头图加载大图
							if (list.size() == 1) {
								MainUtils.showImage((ImageView) convertView,
										list.get(position).getThumbnailUrl(
												true, 600, 600), true);
							}
						}
						return convertView;
					}
				});
			}

			// 分享
			LinearLayout itemShare = ViewHolder.findViewById(convertView,
					R.id.itemShare);
			// The share link is built from the record's object id and passed with the record's
			// name to the shared helper.
			itemShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String share = "http://share.example/index.php/Home/Share/share/type/5/objectId/"
							+ model.getObjectId();
					CommonMethod.tedoShare(getActivity(), share,
							model.getName());
				}
			});
			return convertView;
		}
	}

	/**
	 * Loads page currentPage on a background thread and merges it on the UI thread; refresh and
	 * load-more both go through here.
	 */
	private void updateData() {
		new AsyncTask<Void, Void, Exception>() {
			private List<JYGoodsModel> result;

			@Override
			protected Exception doInBackground(Void... params) {
				try {
					// Only unsold records that have an owner and goodType 1, newest polishDate
					// first. Owner, images and like are included so the adapter can read them
					// without further fetches.
					AVQuery query = AVQuery.getQuery("JYGoods");

					query.whereEqualTo("sold", false);
					query.orderByDescending("polishDate");
					query.whereExists("owner");
					query.include("owner");
					query.include("images");
					query.include("like");
					query.whereEqualTo("goodType", 1);
					query.limit(PAGE_SIZE);
					query.skip(currentPage * PAGE_SIZE);
					List<JYGoodsModel> list = query.find();
					result = list;

					// An empty page marks the end of the data.
					if (list.size() == 0) {
						isLoadAll = true;
					} else {
						isLoadAll = false;

						for (JYGoodsModel mLikehopModel : list) {
							// Extra per-record state is requested only for a logged-in user: a
							// synchronous followee count (exactly 1 means followed), the like
							// state and the comment count.
							if (AVUser.getCurrentUser() != null) {
								// 判断是否请求关注
								AVQuery<AVUser> followeeQuery = AVUser
										.followeeQuery(AVUser.getCurrentUser().getObjectId(),
												AVUser.class);
								followeeQuery.whereEqualTo("followee",
										mLikehopModel.getOwner());
								int count = (int) followeeQuery.count();
								if (count == 1) {
									mLikehopModel.setFollow(true);
								} else {
									mLikehopModel.setFollow(false);
								}

								// 判断是否请求点赞
								mLikehopModel.setLike(AVUser.getCurrentUser());
								// 请求评论数
								mLikehopModel.setCommentCount();
							}
						}
					}
				} catch (Exception e) {
					// Any failure is handed to onPostExecute, and result stays unset.
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				// The refresh header and the load-more footer are both closed on every outcome,
				// since either one may have started this task.
				mPtrFrame.refreshComplete();
				listView.loadComplete();
				// The list is cleared only after a successful first page, so a failed refresh
				// keeps the rows already shown.
				if (e == null && currentPage == 0) {
					goodsModelList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				// On an empty page nothing is appended and the page is not advanced; an empty
				// refresh has already cleared the list, so it shows an empty list and the toast.
				if (isLoadAll) {
					MainUtils.showToast(getActivity(), "数据加载完毕");
				} else {
					if (e == null) {
						// The page advances only after success. The adapter is created once, on
						// the first successful page, and onResume checks for it.
						currentPage++;
						goodsModelList.addAll(result);
						if (adapter == null) {
							adapter = new JYGoodsAdapter(getActivity(),
									goodsModelList);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						MainUtils.showToast(getActivity(), e.getLocalizedMessage());
					}
				}
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		// Detaching the cached view lets the next onCreateView return it without it still having a
		// parent.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	// true已关注
	private void isFollow(TextView textView, boolean isFollow) {
		// Followed shows "已关注" in grey on the plain box; not followed shows "关注" in red on the red
		// box.
		if (isFollow) {
			// 已关注
			textView.setText("已关注");
			textView.setBackgroundResource(R.drawable.detai_input_box);
			textView.setTextColor(Color.parseColor("#adadad"));
		} else {
			// 未关注
			textView.setText("关注");
			textView.setBackgroundResource(R.drawable.detai_input_boxred);
			textView.setTextColor(Color.parseColor("#f44152"));
		}
	}

	/**
	 * Sends follow or unfollow for the current user with no callback; does nothing when logged
	 * out.
	 */
	private void isFollow(String objectId, boolean isFollow) {
		if (AVUser.getCurrentUser() != null) {
			if (isFollow) {
				AVUser.getCurrentUser().followInBackground(objectId, null);
			} else {
				AVUser.getCurrentUser().unfollowInBackground(objectId, null);
			}
		}
	}

	/**
	 * Sets the flag on every loaded record whose owner id matches the given record's owner, so all
	 * rows by that owner agree after redraw.
	 */
	private void setFollow(List<JYGoodsModel> list, JYGoodsModel goodsModel,
			boolean isFollow) {
		for (JYGoodsModel mGoodsModel : list) {
			if (mGoodsModel.getOwner().getObjectId()
					.equals(goodsModel.getOwner().getObjectId())) {
				mGoodsModel.setFollow(isFollow);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once the first load has built the adapter, a resume reloads from the first page through
		// the pull-to-refresh frame.
		if (adapter != null) {
			// A resume after the first load starts a refresh, which reloads from page 0.
			mPtrFrame.autoRefresh();
		}
	}

	/**
	 * Holds the views of an item_sponsor cell; setClassification and setTarento fill image, name
	 * and ll_item.
	 */
	public static class ViewHolderNew {
		TextView name;
		TextView price;
		TextView item_shop_markednew;
		ImageView image;
		LinearLayout ll_item;
		LinearLayout itemOtherShop;
	}

	/********************************************************
	 * viewpager适配器
	 ********************************************************/
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * The pager's own list of banner references, filled once by the constructor.
		 */
		ArrayList<MainBannerModel> mContent = new ArrayList<MainBannerModel>();
		Context mContext;

		public MyPagerAdapter(Context paramContext,
				List<MainBannerModel> paramList) {
			mContext = paramContext;
			mContent.clear();
			// Copies the caller's elements, so later changes to the caller's list do not alter the
			// pager.
			mContent.addAll(paramList);
		}

		public void addAll(Collection<MainBannerModel> paramCollection) {
			mContent.addAll(paramCollection);
		}

		public void destroyItem(ViewGroup paramViewGroup, int paramInt,
				Object paramObject) {
			paramViewGroup.removeView((View) paramObject);
		}

		public int getCount() {
			return mContent == null ? 0 : mContent.size();
		}

		public MainBannerModel getItemContent(int paramInt) {
			// An index outside the list returns null instead of throwing.
			return mContent != null && paramInt >= 0
					&& paramInt < mContent.size() ? mContent.get(paramInt)
					: null;
		}

		/**
		 * Each page is inflated fresh and added at index 0 with match_parent size (-1); it is
		 * tagged with its banner URL.
		 */
		public Object instantiateItem(final ViewGroup paramViewGroup,
				int paramInt) {
			final MainBannerModel model = getItemContent(paramInt);
			View localView = LayoutInflater.from(mContext).inflate(
					R.layout.item_viewpager_header, null);
			ImageView imageView = (ImageView) localView
					.findViewById(R.id.article_banner_item_cover);
			MainUtils.showImage(imageView, model.getBanner(), true);
			localView.setTag(model.getBanner());
			paramViewGroup.addView(localView, 0, new LinearLayout.LayoutParams(
					-1, -1));
			localView.requestLayout();
			paramViewGroup.requestLayout();
			imageView.setClickable(true);
			imageView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts only on ACTION_UP (1), and never for type 2. Type 4 opens publishing
					// for a logged-in user, with the host's "index" extra and request code 222, or
					// else login. A non-empty URL opens in a VIEW intent; otherwise the goods
					// details open.
					if (event.getAction() == 1 && model.getType() != 2) {
						if (model.getType() == 4) {
							Intent intent = new Intent();
							if (AVOSUtils.isUser()) {
								intent.setClass(getActivity(),
										PublishActivity01.class);
								intent.putExtra("index", getActivity()
										.getIntent().getExtras().getInt("index"));
								startActivityForResult(intent, 222);
							} else {
								intent.setClass(getActivity(),
										LoginActivity.class);
								startActivity(intent);
							}
						} else if (model.getWebUrl() != null
								&& !TextUtils.isEmpty(model.getWebUrl())) {
							// 网页
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(model.getWebUrl());
							intent.setData(content_url);
							startActivity(intent);
						} else {
							// 有图
							Intent intent = new Intent();
							intent.putExtra("status", 1);
							intent.putExtra("objectId", model.getGoodId());
							intent.setClass(getActivity(),
									Shop_DetailsActivity.class);
							startActivity(intent);
						}
					}
					// Every touch on the banner image is consumed here, whether or not it caused
					// an action.
					return true;
				}
			});
			return localView;
		}

		public boolean isViewFromObject(View paramView, Object paramObject) {
			// Each page view is the key object returned by instantiateItem, so a plain equality
			// check matches them.
			return paramView.equals(paramObject);
		}

		public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt,
				Object paramObject) {
			super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
		}

	}
}
