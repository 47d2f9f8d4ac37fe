/*
 * Fragment that runs a two-tab trading screen. Tab 0 is a feed of up to 20 unsold goods under an
 * auto-scrolling banner, with follow and like buttons. Tab 1 is a local section with price-range
 * buttons and a goods grid that city, category and sort popups filter. Goods are loaded with
 * AVQuery off the UI thread, and the results are bound to adapters on the UI thread. A scroll
 * listener moves floating copies of the header and category bar. It reads the tab index, isFirst
 * and tempScrollY, which the click handlers and the price loader also set. showPopupWindow builds
 * one popup at a time and records its type in lastType, so a second tap on the same filter closes
 * it.
 */
package com.obbevik.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.adapter.GoodsAdapter;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.JYCateModel;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.test.ValuePicker;
import com.obbevik.ui.ImageViewActivity;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.Shop_DetailsActivity;
import com.obbevik.ui.publish.PublishActivity01;
import com.obbevik.ui.samecity.SearchSameCityActivity;
import com.obbevik.ui.samecity.TsCityShopActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.obbevik.view.MyScrollView;
import com.obbevik.view.MyScrollView.OnScrollListener;
import com.obbevik.view.viewpager.AutoScrollViewPager;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.ListViewForScrollView;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener for the publish button and OnScrollListener so MyScrollView can
 * report its offset to onScroll.
 */
@SuppressLint("InflateParams")
public class TransactionFragment extends Fragment implements OnClickListener, OnScrollListener {

	/**
	 * Not read anywhere in this class; the price-range and per-category queries pass their own
	 * limits.
	 */
	public static final int PAGE_SIZE = 4;

	private LinearLayout slideLine;
	private LinearLayout one;
	private LinearLayout two;

	/**
	 * Selected tab: 0 shows the feed, any other value the local section. onScroll and the delayed
	 * showLayout calls read it.
	 */
	private int position = 0;
	private int currentPage = 0;
	private View rootView;

	private LinearLayout header;
	private LinearLayout cateBar;
	private LinearLayout headerFlow;
	private LinearLayout cateBarFlow;

	private ImageView mMessageAdd;
	private MyScrollView scrollView;
	private CirclePageIndicator localSameCirclePageIndicator;

	private ListViewForScrollView listView;

	private AutoScrollViewPager autoSameScrollViewPager;
	private GridView cateFilterGrid;

	private LinearLayout priceSort;
	private Button button;
	/**
	 * Price bounds in ascending order; each adjacent pair forms one half-open range, so nine
	 * bounds give eight ranges (10 to 30, 30 to 50, ... 300 to 500).
	 */
	private int[] priceArray = new int[] { 10, 30, 50, 80, 100, 150, 200, 300, 500 };
	/**
	 * Lets only the first price button that gets built start with the selected background.
	 */
	private boolean isAddFirst = true;// 是否属于第一次相加
	/**
	 * Backs the feed adapter. The background task appends to it, so it must only be read once that
	 * task finishes.
	 */
	private List<JYGoodsModel> goodsModelList = new ArrayList<JYGoodsModel>();
	private LinearLayout sameCityLinear;// 同城模块
	private LinearLayout dynamicLinear;// 动态布局模块
	private LinearLayout ll_local;// 同城搜索
	private ImageView mImageSearch;// 同城搜索
	private TextView lookMore;// 查看更多
	/**
	 * Scroll offset at which the category bar reaches its pinned position (102dp below the status
	 * bar). onScroll computes it and the filter buttons scroll to it.
	 */
	private int tempScrollY = 0;
	/**
	 * Last on-screen top of cateBar in pixels, refreshed on every tab-1 scroll event.
	 */
	private int y;
	/**
	 * While true, onScroll keeps recomputing tempScrollY. Setting it back to true after new
	 * content forces the offset to be measured again.
	 */
	private boolean isFirst = true;
	private PopupWindow mPopupWindow;
	private ArrayList<String> cities;
	/**
	 * Type of the popup currently open (0 city, 1 category, 2 sort), or -1 when none is open.
	 */
	private int lastType = -1;
	private AutoScrollViewPager autoScrollViewPager;
	private CirclePageIndicator localCirclePageIndicator;
	/**
	 * One result list per non-empty price range, in ascending range order, so index 0 matches the
	 * first price button created.
	 */
	private List<List<JYGoodsModel>> listsModels;// 用于存储按照个条件查询的集合，使其适配器中循环
	private GridView priceFilterGrid;

	/**
	 * Inflates and wires the view only on the first call. Later calls return the same cached view,
	 * which onDestroyView detaches from its old parent.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frgment_transaction, null);
			initView(rootView);
			initSlide(0);
			showLayout(0);
		}
		return rootView;
	}

	/**
	 * 
	 * 初始化界面
	 * 
	 * @param rootView
	 * 
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void initView(View rootView) {
		// Tab buttons and the underline bar that slides between them.
		one = (LinearLayout) rootView.findViewById(R.id.one);
		two = (LinearLayout) rootView.findViewById(R.id.two);
		slideLine = (LinearLayout) rootView.findViewById(R.id.slideLine);
		scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);

		dynamicLinear = (LinearLayout) rootView.findViewById(R.id.dynamicLinear);
		sameCityLinear = (LinearLayout) rootView.findViewById(R.id.sameCityLinear);

		header = (LinearLayout) rootView.findViewById(R.id.header);
		headerFlow = (LinearLayout) rootView.findViewById(R.id.headerFlow);

		cateBarFlow = (LinearLayout) rootView.findViewById(R.id.cateBarFlow);

		mMessageAdd = (ImageView) rootView.findViewById(R.id.mMessageAdd);
		lookMore = (TextView) rootView.findViewById(R.id.lookMore);
		mMessageAdd.setOnClickListener(this);

		// The search icon and local bar belong to the host activity's layout, so they are looked
		// up through getActivity(). The activity's view must already exist at this point.
		mImageSearch = (ImageView) getActivity().findViewById(R.id.mImageSearch);
		mImageSearch.setOnClickListener(this);
		ll_local = (LinearLayout) getActivity().findViewById(R.id.ll_local);
		lookMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TsCityShopActivity.class);
				startActivity(intent);
			}
		});
		// This listener replaces the one set on mImageSearch just above, so a tap opens the local
		// search screen.
		mImageSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchSameCityActivity.class);
				startActivity(intent);
			}
		});
		// Switching to tab 0 also hides the activity's local bar. The layout swap waits 400 ms,
		// the same as the underline animation, so the content changes once the bar has arrived.
		one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageSearch.setVisibility(View.VISIBLE);
				ll_local.setVisibility(View.GONE);
				slideLine(0);
				position = 0;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showLayout(position);
					}
				}, 400);
			}
		});
		// Tab 1 shows the search icon but leaves ll_local's visibility as it is.
		two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImageSearch.setVisibility(View.VISIBLE);
				slideLine(1);
				position = 1;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showLayout(position);
					}
				}, 400);
			}
		});
		// Posting the reset runs it after the first layout pass, when the scroll view has its
		// final size.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		scrollView.setOnScrollListener(this);

		// Runs onScroll after every layout pass, so the floating bars are placed correctly even
		// when content size changes without any scrolling.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {// 监听滚动距离

					@Override
					public void onGlobalLayout() {
						onScroll(scrollView.getScrollY());
					}
				});

		// The feed views must be looked up before fillDynamic uses them, and priceSort must be
		// looked up before fillSameCity starts the price queries.
		initDynamicView();
		fillDynamic();
		initSameCityView();
		fillSameCity();
	}

	/**
	 * 初始化同城
	 */
	private void initSameCityView() {
		priceSort = (LinearLayout) rootView.findViewById(R.id.priceSort);
		priceFilterGrid = (GridView) rootView.findViewById(R.id.priceFilterGrid);
	}

	/**
	 * The visibility change is posted to the main looper so it runs after the current event is
	 * handled. Any value other than 0 shows the local section.
	 */
	private void showLayout(int position) {
		if (position == 0) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					sameCityLinear.setVisibility(View.GONE);// 同城
					dynamicLinear.setVisibility(View.VISIBLE);// 动态
				}
			});
		} else {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					dynamicLinear.setVisibility(View.GONE);// 动态
					sameCityLinear.setVisibility(View.VISIBLE);// 同城
				}
			});
		}
	}

	/**
	 * Loads the price ranges first, then fills cateFilterGrid with all unsold goods that have an
	 * owner. The result is dropped silently if the query fails.
	 */
	private void fillSameCity() {
		sortFromPrice(priceArray);

		cateFilterGrid = (GridView) rootView.findViewById(R.id.cateFilterGrid);

		AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
		query.whereEqualTo("sold", false);// 正在出售中的货物
		query.include("images");// 包含所有的图片
		query.whereExists("owner");// 防止闪退
		query.findInBackground(new FindCallback<JYGoodsModel>() {

			@Override
			public void done(List<JYGoodsModel> list, AVException e) {
				if (e == null) {
					cateFilterGrid.setAdapter(new GoodsAdapter(getActivity(), list));
				}
			}

		});
		cateBar = (LinearLayout) rootView.findViewById(R.id.cateBar);
		// The city, category and sort buttons work the same way. If the page is above the point
		// where the category bar pins (tempScrollY plus 52dp), it scrolls there first. The popup
		// opens 100 ms later, anchored under the floating bar.
		rootView.findViewById(R.id.selectCity).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scrollView.getScrollY() < tempScrollY + MainUtils.dp2px(getActivity(), 52)) {
					scrollView.smoothScrollTo(0, tempScrollY + MainUtils.dp2px(getActivity(), 52));
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showPopupWindow(0);
					}
				}, 100);
			}
		});
		rootView.findViewById(R.id.selectCate).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scrollView.getScrollY() < tempScrollY + MainUtils.dp2px(getActivity(), 52)) {
					scrollView.smoothScrollTo(0, tempScrollY + MainUtils.dp2px(getActivity(), 52));
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showPopupWindow(1);
					}
				}, 100);
			}
		});
		rootView.findViewById(R.id.selectSort).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scrollView.getScrollY() < tempScrollY + MainUtils.dp2px(getActivity(), 52)) {
					scrollView.smoothScrollTo(0, tempScrollY + MainUtils.dp2px(getActivity(), 52));
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						showPopupWindow(2);
					}
				}, 100);
			}
		});

	}

	/**
	 * 按照价格区间进行查询
	 * 
	 * @param priceArray2
	 */
	private void sortFromPrice(final int[] priceArray2) {
		// Replaced on each call. Lists are only appended for ranges that returned goods, so
		// indexes do not match priceArray positions when a range is empty.
		listsModels = new ArrayList<List<JYGoodsModel>>();
		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... params) {

				// Runs one blocking find per range, at most four goods each, with price in [lower,
				// upper). For example, i = 0 selects prices from 10 up to but not including 30.
				try {
					for (int i = 0; i < priceArray2.length - 1; i++) {
						// Copied to a final local so the posted Runnable reads this iteration's
						// bounds, for example "10-30元" when i is 0.
						final int position = i;
						AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
						query.include("images");
						query.whereExists("owner");
						query.limit(4);
						query.whereGreaterThanOrEqualTo("price", priceArray2[i]);// 大于某个数
						query.whereLessThan("price", priceArray2[i + 1]);// 小于某个数
						final List<JYGoodsModel> models = query.find();
						if (models != null && models.size() > 0) {
							listsModels.add(models);
							// Views may only be touched on the UI thread, so each button is built
							// in a Runnable posted to priceSort. The buttons appear in range
							// order.
							priceSort.post(new Runnable() {

								@Override
								public void run() {
									button = new Button(getActivity());
									button.setBackgroundResource(R.drawable.shape_item_price);
									button.setMinWidth(180);
									// 代码添加到布局当中去，对应的布局参数也要在代码当中使用
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									params.leftMargin = 0;
									params.rightMargin = 20;
									button.setLayoutParams(params);
									button.setText(priceArray2[position] + "-" + priceArray2[position + 1] + "元");
									if(isAddFirst){
										isAddFirst = false;
										button.setBackgroundResource(R.drawable.shape_item_price_bk);
									}
									priceSort.setPadding(12, 6, 12, 6);
									priceSort.addView(button);
									button.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											// Shows this range's goods, resets every child of
											// priceSort to the normal background, then highlights
											// the tapped button. isFirst is reset so onScroll
											// measures tempScrollY again after the grid changes
											// height.
											priceFilterGrid.setAdapter(new GoodsAdapter(getActivity(), models));
											for (int i = 0; i < priceSort.getChildCount(); i++) {
												Button detailBtn = ((Button) priceSort.getChildAt(i));
												detailBtn.setBackgroundResource(R.drawable.shape_item_price);
											}
											v.setBackgroundResource(R.drawable.shape_item_price_bk);
											isFirst = true;

										}
									});
								}
							});

						}
					}
				} catch (Exception e) {
					// A failed query stops the remaining ranges. The exception is only printed and
					// null is returned, so onPostExecute takes its success branch.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				if (e != null) {
					MainUtils.showToast(getActivity(), e.getLocalizedMessage());
				} else {
					if (listsModels != null && listsModels.size() > 0) {
						// Shows the first non-empty range, which matches the first button that got
						// the selected background.
						priceFilterGrid.setAdapter(new GoodsAdapter(getActivity(), listsModels.get(0)));
					}
					isFirst = true;
					// Returns to the top and runs onScroll with offset 0 so the floating bars are
					// placed for the new layout.
					scrollView.scrollTo(0, 0);
					onScroll(0);
				}

			}

		}.execute();

	}

	/**
	 * 初始化动态界面
	 */
	private void initDynamicView() {
		// The feed section is shown first, matching the initial tab 0.
		sameCityLinear.setVisibility(View.GONE);// 同城
		dynamicLinear.setVisibility(View.VISIBLE);// 动态
		listView = (ListViewForScrollView) rootView.findViewById(R.id.listView);

		// The banner pager and its indicator live inside the included dynamicViewpager layout, so
		// they are looked up inside that view.
		autoScrollViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.dynamicViewpager)
				.findViewById(R.id.autoScrollViewPager);
		localCirclePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.dynamicViewpager).findViewById(
				R.id.indicator);
	}

	/**
	 * 填充动态
	 */
	private void fillDynamic() {
		// Banner pages advance every 3000 ms, and auto scrolling stops while the user touches the
		// pager.
		autoScrollViewPager.setInterval(3000);
		autoScrollViewPager.setStopScrollWhenTouch(true);
		ArrayList<String> strList = new ArrayList<String>();
		strList.add("http://img.shop.example/v5suiKRyYi7pSTn2JLClE6C.jpg");
		strList.add("http://img.shop.example/hJl8G9C4Hc0LiAgqNFUAEcB.jpg");
		autoScrollViewPager.setAdapter(new MyPagerAdapter(getActivity(), strList));
		autoScrollViewPager.startAutoScroll();
		autoScrollViewPager.setCurrentItem(0);

		localCirclePageIndicator.setViewPager(autoScrollViewPager);
		localCirclePageIndicator.setBackgroundColor(1);
		localCirclePageIndicator.setRadius(MainUtils.dp2px(getActivity(), 4));
		localCirclePageIndicator.setPageColor(Color.parseColor("#e2e2e2"));
		localCirclePageIndicator.setFillColor(Color.parseColor("#f44152"));
		localCirclePageIndicator.setStrokeColor(0);
		localCirclePageIndicator.setStrokeWidth(0.0f);
		// The wait dialog is shown before loading starts and closed 400 ms after the results are
		// bound, whether the load worked or not.
		final Dialog dialog = MainUtils.showWaitDialog(getActivity());
		new AsyncTask<Void, Void, Exception>() {

			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			};

			@Override
			protected Exception doInBackground(Void... params) {

				try {
					// Fetches up to 20 unsold goods with their owner, images and like data.
					// whereExists("owner") keeps items without an owner out, so the getOwner()
					// calls below are not made on null.
					AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
					query.whereEqualTo("sold", false);// 正在出售中的货物
					query.include("owner");
					query.include("images");
					query.include("like");
					query.whereExists("owner");// 防止闪退
					query.limit(20);
					List<JYGoodsModel> list = query.find();
					goodsModelList.addAll(list);
					// For a logged-in user, each item costs one extra count query on this
					// background thread; 20 items mean 20 more round trips. A count of exactly 1
					// marks the owner as followed.
					for (JYGoodsModel model : list) {// 循环遍历所有的商品信息
						if (AVUser.getCurrentUser() != null) {
							AVQuery<AVUser> followeeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(),
									AVUser.class);
							followeeQuery.whereEqualTo("followee", model.getOwner());
							int count = followeeQuery.count();
							if (count == 1) {// 当前数据已经关注
								model.setFollow(true);
							} else {
								model.setFollow(false);
							}
							model.setLike(AVUser.getCurrentUser());
							model.setCommentCount();
						}
					}
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);
				if (result == null) {
					// The adapter reuses convertView, but every listener is bound again on each
					// call because it captures the model at this position.
					listView.setAdapter(new TedoBaseAdapter<JYGoodsModel>(getActivity(), goodsModelList) {

						@Override
						public View getItemView(final int position, View convertView, ViewGroup parent) {
							final JYGoodsModel model = list.get(position);
							if (convertView == null) {
								convertView = mInflate.inflate(R.layout.item_dynamic_diaplay2, null);
							}
							LinearLayout startDetails = (LinearLayout) ViewHolder
									.findViewById(convertView, R.id.startDetails);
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
							RelativeLayout mRelativiLay = (RelativeLayout) ViewHolder.findViewById(convertView,
									R.id.mRelativiLay);
							mRelativiLay.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), TransOtherActivity.class);
									intent.putExtra("objectId", model.getOwner().getObjectId());
									startActivity(intent);
								}
							});
							TextView commentTime = (TextView) ViewHolder.findViewById(convertView, R.id.commentTime);
							// Items without a polish date keep whatever time text the reused row
							// showed before.
							if (model.getPolishDate() != null) {
								commentTime.setText(StringUtils.getTime(model.getPolishDate()));
							}

							TextView content = (TextView) ViewHolder.findViewById(convertView, R.id.commentContent);
							content.setText(model.getContent());// 设置文字内容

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

							ImageView commentAvator = (ImageView) ViewHolder.findViewById(convertView,
									R.id.commentAvator);
							// The default image is set first so a reused row does not show the
							// previous owner's avatar while the new one loads or when there is
							// none.
							commentAvator.setImageResource(R.drawable.ic_launcher);
							if (model.getOwner().getAVFile("avatar") != null) {
								MainUtils.showImage(commentAvator, model.getOwner().getAVFile("avatar").getUrl(), true);// 设置头像
							}
							commentAvator.setOnClickListener(new OnClickListener() {// 个人动态界面

								@Override
								public void onClick(View v) {
									// Tapping one's own avatar opens the personal screen; any
									// other owner opens that user's screen with their objectId.
									if (AVUser.getCurrentUser() != null
											&& AVUser.getCurrentUser().getObjectId()
													.equals(model.getOwner().getObjectId())) {
										Intent intent = new Intent();
										intent.setClass(getActivity(), TransMeActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setClass(getActivity(), TransOtherActivity.class);
										intent.putExtra("objectId", model.getOwner().getObjectId());
										startActivity(intent);
									}
								}
							});
							TextView itemDynamicPrice = (TextView) ViewHolder.findViewById(convertView,
									R.id.itemDynamicPrice);
							itemDynamicPrice.setText("￥" + StringUtils.setDoublePrice(model.getPrice().doubleValue())); // 设置价格
							TextView itemDynamicSellPrice = (TextView) ViewHolder.findViewById(convertView,
									R.id.itemDynamicSellPrice);
							itemDynamicSellPrice.setText("￥"
									+ StringUtils.setDoublePrice(model.getCostPrice().doubleValue()));// 设置原价
							// Draws the original price struck through, beside the current price.
							itemDynamicSellPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

							// 点赞模块
							final TextView item_text_likes = (TextView) ViewHolder.findViewById(convertView,
									R.id.item_text_likes);
							item_text_likes.setText("" + model.getCount());// 点赞数
							final ImageView likeImage = (ImageView) ViewHolder.findViewById(convertView,
									R.id.item_consult_likes);
							if (model.getLike()) {
								likeImage.setImageResource(R.drawable.shop_dianzan_bk);
							} else {
								likeImage.setImageResource(R.drawable.shop_dianzan);
							}
							likeImage.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The count is changed by parsing the number shown and adding
									// or subtracting 1, before the model is flipped and saved in
									// the background. Logged-out users are sent to login instead.
									if (AVUser.getCurrentUser() != null) {
										if (model.getLike()) {
											likeImage.setImageResource(R.drawable.shop_dianzan);
											item_text_likes.setText(""
													+ (Integer.parseInt(item_text_likes.getText().toString().trim()) - 1));
										} else {
											likeImage.setImageResource(R.drawable.shop_dianzan_bk);
											item_text_likes.setText(""
													+ (Integer.parseInt(item_text_likes.getText().toString().trim()) + 1));
										}
										model.setLike(AVUser.getCurrentUser(), !model.getLike());
										model.saveInBackground();
									} else {
										Intent intent = new Intent();
										intent.setClass(getActivity(), LoginActivity.class);
										startActivity(intent);
									}

								}
							});

							// 评价模块
							TextView item_text_message = (TextView) ViewHolder.findViewById(convertView,
									R.id.item_text_message);
							item_text_message.setText("" + model.getCommentCount());
							ImageView item_consult_message = (ImageView) ViewHolder.findViewById(convertView,
									R.id.item_consult_message);
							item_consult_message.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("status", 1);
									intent.putExtra("objectId", model.getObjectId());
									intent.setClass(getActivity(), Shop_DetailsActivity.class);
									startActivity(intent);
								}
							});

							// 关注模块
							TextView contentName = (TextView) ViewHolder.findViewById(convertView, R.id.commentName);
							// Both follow calls read model.isFollow() before setFollow flips it,
							// so this order is required. For example, if the item is not followed,
							// the button changes to followed, a follow request is sent, and every
							// item by the same owner is marked followed before the list redraws.
							final TextView commentReply = (TextView) ViewHolder.findViewById(convertView,
									R.id.commentReply);
							isFollow(commentReply, model.isFollow());
							if (model.getOwner() != null) {
								contentName.setText(model.getOwner().getString("nickName"));// 昵称
								commentReply.setOnClickListener(new OnClickListener() {// 监听关注

									@Override
									public void onClick(View v) {
										if (AVUser.getCurrentUser() == null) {
											Intent intent = new Intent();
											intent.setClass(getActivity(), LoginActivity.class);
											startActivity(intent);
											return;
										}
										isFollow(commentReply, !model.isFollow());
										isFollow(model.getOwner().getObjectId(), !model.isFollow());

										setFollow(list, list.get(position), !model.isFollow());
										notifyDataSetChanged();
									}
								});
							}

							// 图片布局
							List<AVFile> avFiles = model.getImages();
							// At most four thumbnails are shown. subList returns a view of the
							// model's image list, not a copy.
							if (avFiles != null && avFiles.size() > 0) {
								if (avFiles.size() > 4) {
									avFiles = avFiles.subList(0, 4);
								}
								final HorizontalListView goodsList = (HorizontalListView) ViewHolder.findViewById(
										convertView, R.id.goodsList);
								goodsList.setDividerWidth(6);
								goodsList.setVisibility(View.VISIBLE);

								goodsList.setAdapter(new TedoBaseAdapter<AVFile>(getActivity(), avFiles) {

									@Override
									public View getItemView(final int position, View convertView, ViewGroup parent) {
										if (convertView == null) {
											convertView = new ImageView(getActivity());
											((ImageView) convertView).setScaleType(ScaleType.CENTER_CROP);
											// Four thumbnails fit across the row: (screen width -
											// 2 x list left offset - 3 dividers) / 4. For example,
											// (1080 - 2 x 30 - 3 x 6) / 4 = 250 px.
											int itemWidth = (MainUtils.getWidth(getActivity()) - goodsList.getLeft() * 2 - goodsList
													.getDividerWidth() * 3) / 4;
											AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
													itemWidth, LayoutParams.MATCH_PARENT);
											convertView.setLayoutParams(params);
										}
										// A solid color placeholder is shown until the thumbnail
										// loads. Inside this adapter, list and position refer to
										// the image list, not the goods list.
										Drawable drawable = new ColorDrawable(Color.parseColor("#abcdef"));
										((ImageView) convertView).setImageDrawable(drawable);
										convertView.setOnClickListener(new View.OnClickListener() {// 图片全屏查看

											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(getActivity(), ImageViewActivity.class);
												intent.putExtra("imageUrl", list.get(position).getUrl());
												startActivity(intent);
											}
										});
										if (list.get(position) != null) {
											// Asks for a 300 by 300 thumbnail URL for the row,
											// while a tap opens the full image URL.
											MainUtils.showImage((ImageView) convertView, list.get(position)
													.getThumbnailUrl(true, 300, 300), true);
										}
										return convertView;
									}
								});
							} else {
								ViewHolder.findViewById(convertView, R.id.goodsList).setVisibility(View.GONE);
							}

							LinearLayout itemShare = (LinearLayout) ViewHolder.findViewById(convertView,
									R.id.itemShare);
							itemShare.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									CommonMethod.UsedTransactionShare(getActivity(),
											"http://www.shop.example/modules/show.php", model.getName());
								}
							});
							return convertView;
						}

					});
				} else {
					MainUtils.showToast(getActivity(), result.getLocalizedMessage());
				}
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 400);
			}

		}.execute();
	}

	/**
	 * Applies the follow state to every item whose owner has the same objectId, so several posts
	 * by one seller show the same button. Each item must have a non-null owner.
	 */
	private void setFollow(List<JYGoodsModel> list, JYGoodsModel goodsModel, boolean isFollow) {
		for (JYGoodsModel model : list) {
			if (model.getOwner().getObjectId().equals(goodsModel.getOwner().getObjectId())) {
				model.setFollow(isFollow);
			}
		}
	}

	/**
	 * 滑动斜线
	 * 
	 * @param position
	 * 
	 */
	private void slideLine(int position) {
		// Animates the underline's X from where it is now to half the screen width times the tab
		// index. For example, on a 1080 px screen tab 1 ends at 540, over 400 ms.
		ObjectAnimator animator = ObjectAnimator
				.ofFloat(slideLine, "X", slideLine.getX(), CommonMethod.getWidth(getActivity()) / 2 * position)
				.setDuration(400);
		animator.start();
	}

	/**
	 * 初始化斜线
	 * 
	 * @param position
	 * 
	 */
	private void initSlide(int position) {
		// The underline is half the screen wide and 2dp tall, placed under the requested tab.
		LayoutParams params = new LayoutParams(CommonMethod.getWidth(getActivity()) / 2, MainUtils.dp2px(
				getActivity(), 2));
		slideLine.setLayoutParams(params);
		slideLine.setTranslationX(CommonMethod.getWidth(getActivity()) / 2 * position);
	}

	/**
	 * The cached rootView is reused by onCreateView, and a view can have only one parent, so it is
	 * removed from its old container here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	@Override
	public void onClick(View v) {
		// Only the publish button is routed here. Users who pass AVOSUtils.isUser() open the
		// publish screen with request code 222; everyone else goes to login.
		switch (v.getId()) {
		case R.id.mMessageAdd:
			/**
			 * 如果不是用户类型则跳转到登录界面
			 */
			if (AVOSUtils.isUser()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PublishActivity01.class);
				startActivityForResult(intent, 222);
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(int scrollY) {
		// On the feed tab, the floating category bar is hidden and the floating header stays at
		// the header's top or the current scroll offset, whichever is larger, so it stays pinned
		// once passed.
		if (position == 0) {
			cateBarFlow.setVisibility(View.GONE);
			int translation = Math.max(scrollY, header.getTop());
			headerFlow.setTranslationY(translation);
		} else {
			int[] location = new int[2];
			cateBar.getLocationOnScreen(location);
			y = location[1];
			if (isFirst) {
				// tempScrollY is the scroll offset at which cateBar's top reaches 102dp below the
				// status bar. For example, at density 3 with y 900, scrollY 0 and a 72 px status
				// bar, it is 900 - 306 - 72 = 522. Values above 200 are taken as final.
				tempScrollY = y + scrollY - MainUtils.dp2px(getActivity(), 102) - getStatusHeight(getActivity());
				if (tempScrollY > 200) {
					isFirst = false;
				}
			}
			if (!isFirst) {
				// While cateBar is below the pin line, the header follows the scroll and the
				// floating category bar sits 52dp below tempScrollY.
				if (y > MainUtils.dp2px(getActivity(), 102) + getStatusHeight(getActivity())) {
					int translation = Math.max(scrollY, header.getTop());
					headerFlow.setTranslationY(translation);
					cateBarFlow.setTranslationY(tempScrollY + MainUtils.dp2px(getActivity(), 52));
					cateBarFlow.setVisibility(View.VISIBLE);
				}
			}
			// Once cateBar reaches the pin line, the header's translation is scrollY - (scrollY -
			// tempScrollY), which is tempScrollY, so the header stops following and scrolls away.
			if (y <= MainUtils.dp2px(getActivity(), 102) + getStatusHeight(getActivity())) {
				int dis = scrollY - tempScrollY;
				headerFlow.setTranslationY(scrollY - dis);
			}
			if (!isFirst) {
				// When cateBar is within 50dp of the status bar, the floating copy is pinned at
				// the current scroll offset, so it stays at the top of the viewport.
				if (y <= MainUtils.dp2px(getActivity(), 50) + getStatusHeight(getActivity())) {
					cateBarFlow.setVisibility(View.VISIBLE);
					cateBarFlow.setTranslationY(scrollY);
				}
			}
		}
	}

	/**
	 * Reads the status bar height from the window's visible frame. The cast means the argument
	 * must be an Activity.
	 */
	private static int getStatusHeight(Context activity) {
		Rect frame = new Rect();
		((Activity) activity).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// The frame top is 0 before the window is laid out, so the height is then read from the
		// platform's status_bar_height dimension through reflection. If that fails, 0 is returned.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = activity.getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * Fixed at two pages: page 0 inflates item_same_city01 and every other page item_same_city02.
	 * The constructor arguments are not stored.
	 */
	private class MyCatePagerAdapter extends PagerAdapter {

		public MyCatePagerAdapter(FragmentActivity fragmentActivity, ArrayList<String> strList) {

		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView;
			if (position == 0) {
				itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_same_city01, null);
			} else {
				itemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_same_city02, null);
			}

			container.addView(itemView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			itemView.requestLayout();
			container.requestLayout();
			return itemView;
		}

	}

	/***
	 * Viewpager banner info adapter
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Keeps its own list of banner image URLs, filled from the list passed to the constructor.
		 */
		Context mContext = null;
		ArrayList<String> mContent = new ArrayList<String>();

		public MyPagerAdapter(Context context, List<String> item) {
			mContext = context;
			mContent.clear();
			mContent.addAll(item);
		}

		public void addAll(Collection<String> items) {
			mContent.addAll(items);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mContent == null ? 0 : mContent.size();
		}

		/**
		 * Returns null for any position outside the list, so the banner loads no image instead of
		 * throwing.
		 */
		public String getItemContent(int position) {
			return mContent != null && position >= 0 && position < mContent.size() ? ("" + mContent.get(position))
					: null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh, shows its URL's image, and is tagged with that URL.
			// destroyItem removes the same view, which isViewFromObject matches by identity.
			String banner = getItemContent(position);

			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_viewpager_header, null);
			MainUtils.showImage((ImageView) itemView.findViewById(R.id.article_banner_item_cover), banner, true);
			itemView.setTag(banner);

			container.addView(itemView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			itemView.requestLayout();
			container.requestLayout();
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * 展示类型
	 * 
	 * @param type
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void showPopupWindow(int type) {
		// A second tap on the same filter closes the open popup. A different type closes any open
		// popup and builds a new one, so lastType is set only after the load step assigns
		// mPopupWindow. Types other than 0 to 2 reuse whatever popup was built last.
		if (lastType == type) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			lastType = -1;
		} else {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			lastType = -1;
			if (type == 0) {// 城市
				loadCity();
			} else if (type == 1) {// 类型
				loadCate();
			} else if (type == 2) {// 排序
				loadSort();
			}
			lastType = type;
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// Turning off touch-modal lets taps outside the popup reach the views underneath,
			// while the outside-touchable flag still dismisses it.
			setPopupWindowTouchModal(mPopupWindow, false);
			// 显示PopupWindow
			mPopupWindow.showAsDropDown(rootView.findViewById(R.id.cateBarFlow), 0, 0);
		}

	}

	@SuppressLint("InflateParams")
	private void loadSort() {
		// The three labels stand for newest first, price high to low and price low to high, in
		// that order. The tapped position picks the ordering below.
		cities = new ArrayList<String>();
		cities.add("最新发布");
		cities.add("由高到低");
		cities.add("由低到高");

		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_city, null);
		// 设置宽和高，这里可以设置具体宽高值，也可以设置宽高为wrap_content，还可以设置宽高全屏
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The popup fills the screen, so tapping the dim area around the list closes it and clears
		// lastType.
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				lastType = -1;
			}
		});
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#60000000"));
		mPopupWindow.setBackgroundDrawable(drawable);
		ListView cityListView = (ListView) popView.findViewById(R.id.cityList);
		cityListView.setAdapter(new TedoBaseAdapter<String>(getActivity(), cities) {

			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				View view = mInflate.inflate(R.layout.item_pop_city, null);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				textView.setText(list.get(position));
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						lastType = -1;
						// The new sorted list replaces cateFilterGrid's adapter. If the query
						// fails, the grid stays as it was.
						AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
						if (position == 0) {
							query.orderByDescending("polishDate");// 最新发布
						} else if (position == 1) {
							query.orderByDescending("price");// 由高到低
						} else if (position == 2) {
							query.orderByAscending("price");// 由低到高
						}
						query.whereEqualTo("sold", false);// 正在出售中的货物
						query.include("images");// 包含所有的图片
						query.whereExists("owner");// 防止闪退
						query.findInBackground(new FindCallback<JYGoodsModel>() {

							@Override
							public void done(List<JYGoodsModel> list, AVException e) {
								if (e == null) {
									cateFilterGrid.setAdapter(new GoodsAdapter(getActivity(), list));
								}
							}
						});
					}
				});
				return view;
			}
		});
	}

	@SuppressLint("InflateParams")
	private void loadCate() {
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_cate, null);
		// 设置宽和高，这里可以设置具体宽高值，也可以设置宽高为wrap_content，还可以设置宽高全屏
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				lastType = -1;
			}
		});
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#60000000"));
		mPopupWindow.setBackgroundDrawable(drawable);
		final ValuePicker vpTest = (ValuePicker) popView.findViewById(R.id.vpTest);
		// Only main categories flagged hasGood are loaded. The picker gets data when the callback
		// runs, after the popup is already visible.
		AVQuery<JYCateModel> query = AVQuery.getQuery("JYMainCate");
		query.whereEqualTo("hasGood", true);
		query.findInBackground(new FindCallback<JYCateModel>() {

			@Override
			public void done(List<JYCateModel> list, AVException e) {
				if (e == null) {
					if (list != null && list.size() > 0) {
						vpTest.summaries = new ArrayList<>();
						vpTest.details = new HashMap<>();
						for (int i = 0; i < list.size(); i++) {
							JYCateModel model = list.get(i);
							// Categories with no detail categories are skipped, so every summary
							// has a non-empty details entry under the same name.
							if (model.getIncludeDetailCate() != null && model.getIncludeDetailCate().size() > 0) {
								vpTest.summaries.add(model.getCateName());
								vpTest.details.put(model.getCateName(), model.getIncludeDetailCate());
							}
						}
						vpTest.initialize();
						// More than six categories caps the picker at six 40dp rows, for example 6
						// x 120 = 720 px at density 3; otherwise it wraps its content.
						if (vpTest.summaries.size() > 6) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, MainUtils.dp2px(getActivity(), 40) * 6);
							vpTest.setLayoutParams(params);
						} else {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							vpTest.setLayoutParams(params);
						}
					}
				} else {
					MainUtils.showToast(getActivity(), e.getLocalizedMessage());
				}
			}
		});
		vpTest.setOnSelectedListener(new ValuePicker.OnSelectedListener() {

			@Override
			public void performOnClick(String componentId, String contentId) {// 选中菜单
				AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
				query.whereEqualTo("mainCate", componentId);
				query.whereEqualTo("detailCate", contentId);
				query.include("images");// 包含所有的图片
				query.whereExists("owner");// 防止闪退
				query.findInBackground(new FindCallback<JYGoodsModel>() {

					@Override
					public void done(List<JYGoodsModel> list, AVException e) {
						mPopupWindow.dismiss();
						lastType = -1;

						if (e == null) {

							cateFilterGrid.setAdapter(new GoodsAdapter(getActivity(), list));
						}
					}
				});

			}
		});
	}

	@SuppressLint("InflateParams")
	private void loadCity() {
		// Fixed list of five city names. The item click listener below has an empty body.
		cities = new ArrayList<String>();
		cities.add("上海");
		cities.add("杭州");
		cities.add("北京");
		cities.add("河南");
		cities.add("重庆");

		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_city, null);
		// 设置宽和高，这里可以设置具体宽高值，也可以设置宽高为wrap_content，还可以设置宽高全屏
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				lastType = -1;
			}
		});
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#60000000"));
		mPopupWindow.setBackgroundDrawable(drawable);
		ListView cityListView = (ListView) popView.findViewById(R.id.cityList);
		// 根据数据的数量来确定view的高度
		if (cities.size() > 6) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					MainUtils.dp2px(getActivity(), 40) * 6);
			cityListView.setLayoutParams(params);
		}
		cityListView.setAdapter(new TedoBaseAdapter<String>(getActivity(), cities) {

			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				View view = mInflate.inflate(R.layout.item_pop_city, null);
				TextView textView = (TextView) view.findViewById(R.id.textView);
				textView.setText(list.get(position));
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				return view;
			}
		});

	}

	/** 设置PopupWindow是否可以响应外部点击事件 */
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
	 * Styles the follow button: grey "followed" text on the input-box background, or red "follow"
	 * text on the red-bordered background.
	 */
	private void isFollow(TextView textView, boolean isFollow) {
		if (isFollow) {
			textView.setText("已关注");
			textView.setBackgroundResource(R.drawable.detai_input_box);
			textView.setTextColor(Color.parseColor("#adadad"));
		} else {
			textView.setText("关注");
			textView.setBackgroundResource(R.drawable.detai_input_boxred);
			textView.setTextColor(Color.parseColor("#f44152"));
		}
	}

	/**
	 * Sends a follow or unfollow request with no callback, so failures are not reported and the
	 * button keeps its new state. Logged-out users send nothing.
	 */
	private void isFollow(String objectId, boolean isFollow) {
		if (AVUser.getCurrentUser() != null) {// 已登录的情况下
			if (isFollow) {
				AVUser.getCurrentUser().followInBackground(objectId, null);// 区分是关注还是取消关注
			} else {
				AVUser.getCurrentUser().unfollowInBackground(objectId, null);
			}
		}
	}

}
