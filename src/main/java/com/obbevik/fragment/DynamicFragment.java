/*
 * Shows a refreshable, endlessly paged feed of goods records from the AVOS Cloud SDK, with two
 * header views above the list: an auto-scrolling banner pager and a view holding two horizontal
 * strips, one of categories and one of users. onCreateView inflates the root once and calls
 * initView and then initViewPage. initView wires pull-to-refresh, whose handler resets currentPage
 * to 0 and calls updateData, and schedules one autoRefresh so the first page loads without a pull.
 * updateData queries a page on a background thread, then merges it on the UI thread into
 * goodsModelList, which the single JYGoodsAdapter wraps, and advances currentPage. Like and follow
 * taps in rows change the models at once and send the change to the server in the background.
 */
package com.obbevik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.obbevik.ui.WebViewActivity;
import com.obbevik.ui.publish.PublishActivity01;
import com.obbevik.ui.samecity.TsCityShopActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.obbevik.view.viewpager.AutoScrollViewPager;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.model.RecommendStoreModel;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.LoadMoreListView;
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
 * Owns the feed state: the page cursor, the list the adapter wraps, and the end-of-data flag
 * shared between the background query and the UI thread.
 */
public class DynamicFragment extends Fragment {
	/**
	 * Cached across view recreation: onCreateView returns the same instance, and onDestroyView
	 * detaches it from its old parent so it can be attached again.
	 */
	private View rootView;
	private View mHeader;
	private AutoScrollViewPager autoScrollViewPager;
	private CirclePageIndicator localCirclePageIndicator;
	private PtrClassicFrameLayout mPtrFrame;
	private LoadMoreListView listView;
	/**
	 * Zero-based page index; updateData skips currentPage * PAGE_SIZE rows and advances it only
	 * after a page that had no error and was not empty.
	 */
	private int currentPage = 0;
	/**
	 * Rows per request; with currentPage 2 the query skips 20 rows and returns rows 21 to 30.
	 */
	private static final int PAGE_SIZE =  10;
	/**
	 * Backing list for JYGoodsAdapter; a page-0 load clears it and later pages append to it, so it
	 * must stay the same instance.
	 */
	private ArrayList<JYGoodsModel> goodsModelList = new ArrayList<JYGoodsModel>();
	/**
	 * Written on the background thread in updateData and read in onPostExecute; true when the last
	 * page came back with zero rows.
	 */
	private boolean isLoadAll = false;
	
	//商圈数据
	private LinearLayout item_Linear_01,item_Linear_02,item_Linear_03,item_Linear_04,item_Linear_05,item_Linear_06,item_Linear_07;
	/**
	 * itemList01 shows the JYCate categories and itemList02 shows users from JYTarento.
	 */
	private HorizontalListView itemList01,itemList02;
	
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItems;
	/**
	 * Rebuilt on each successful strip query; the strip adapters read these fields directly at
	 * bind time, not through their own list.
	 */
	private ArrayList<RecommendStoreModel> mSponsorMode01,mSponsorMode02;

	/**
	 * Stays null until the first successful non-empty page, when onPostExecute creates it and sets
	 * it on the list.
	 */
	private JYGoodsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and setup run only once; on later calls the cached view is returned, so
		// headers and listeners are not added twice.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frgment_dynamic, null);
			// initView uses the activity's inflater and screen metrics, so setup is skipped when
			// the fragment is detached.
			if (getActivity() != null) {
				initView(rootView);
				initViewPage();
			}
		}
		return rootView;
	}

	/**
	 * Builds the header views and the refresh and load-more hooks. Headers are added here before
	 * any adapter exists, which older ListView versions require.
	 */
	private void initView(View rootView) {
		listView = (LoadMoreListView) rootView
				.findViewById(R.id. rotate_header_grid_view);
		mHeader = getActivity().getLayoutInflater().inflate(
				R.layout.viewpager_header, null);
		autoScrollViewPager = (AutoScrollViewPager) mHeader
				.findViewById(R.id.autoScrollViewPager);
		// The banner header spans the screen width and is 5/16 of it tall; a 1080 px wide screen
		// gives 5400 / 16 = 337 px after integer division.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(MainUtils.getWidth(getActivity()),
				MainUtils.getWidth(getActivity()) * 5 / 16);
		mHeader.setLayoutParams(params);
		// Pages advance every 5000 ms, and auto-scroll pauses while the user touches the pager.
		autoScrollViewPager.setInterval(5000);
		autoScrollViewPager.setStopScrollWhenTouch(true);
		autoScrollViewPager.startAutoScroll();
		autoScrollViewPager.setCurrentItem(0);
		localCirclePageIndicator = (CirclePageIndicator) mHeader
				.findViewById(R.id.indicator);
		localCirclePageIndicator.setBackgroundColor(Color.TRANSPARENT);
		localCirclePageIndicator.setRadius(MainUtils.dp2px(getActivity(), 4));
		// Color.argb takes alpha first: unselected dots are a mostly opaque grey and the selected
		// dot a faint red.
		localCirclePageIndicator.setPageColor(Color.argb(220, 128, 128, 128));
		localCirclePageIndicator.setFillColor(Color.argb(68, 204, 0, 3));
		localCirclePageIndicator.setStrokeColor(Color.TRANSPARENT);
		localCirclePageIndicator.setStrokeWidth(0F);
		listView.addHeaderView(mHeader);
		mPtrFrame = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.rotate_header_grid_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to page 0 makes onPostExecute clear the old rows before adding fresh
				// ones.
				currentPage = 0;
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// The default check lets a pull start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// The pull moves the header at 1/1.7 of the finger distance, and a refresh fires when the
		// header is dragged past 1.2 times its height.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With false, the refresh starts when the user releases, not as soon as the threshold is
		// crossed; the header then stays shown until refreshComplete.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// The 100 ms delay lets the frame lay out first; autoRefresh then runs onRefreshBegin,
		// which loads page 0.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
		// Load-more keeps currentPage, so this call fetches the next page and appends it.
		listView.setOnLoadingListener(new LoadMoreListView.OnLoadingListener() {
			@Override
			public void onLoad() {
				updateData();
			}
		});
		//商圈分类和潮人
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_jiaoyi, null);
		// Second header, added after the banner; null data and true make it selectable.
		listView.addHeaderView(v,null ,true);
		itemList01 = (HorizontalListView) v.findViewById(R.id.itemList01);
		itemList02 = (HorizontalListView) v.findViewById(R.id.itemList02);
		// Both strip queries run in the background and fill their strips independently of each
		// other and of the feed.
		setClassification();
		setTarento();
	}
	
	/**
	 * Loads every JYCate row in ascending "sort" order into the category strip. On an error or an
	 * empty result nothing changes and the strip keeps its previous content.
	 */
	public  void setClassification(){
		AVQuery<AVObject> querygoods3 = AVQuery
				.getQuery("JYCate");
		querygoods3.orderByAscending("sort");
		querygoods3.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null && list != null && list.size() > 0) {
					mSponsorMode01=new ArrayList<RecommendStoreModel>();
					for(AVObject mObject:list){
						RecommendStoreModel recommendStoreModel=new RecommendStoreModel();
						recommendStoreModel.setImage(mObject.getAVFile("cateLogo").getUrl());
						recommendStoreModel.setName(mObject.getString("cateName"));
						recommendStoreModel.setStoreId(mObject.getObjectId());
						mSponsorMode01.add(recommendStoreModel);
					}
					// A new adapter is set on each successful query, so the strip always shows the
					// latest mSponsorMode01.
					itemList01.setAdapter(new TedoBaseAdapter<RecommendStoreModel>(getActivity(),mSponsorMode01) {
						@Override
						public View getItemView(final int position, View convertView, ViewGroup parent) {
							ViewHolderNew viewHolder = null;
							// Holder pattern: child lookups and sizing happen once per new view,
							// and recycled views read their holder from the tag.
							if (convertView == null) {
								viewHolder = new ViewHolderNew();
								convertView = mInflate.inflate(R.layout.item_sponsor, null);
								viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
								viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
								viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
								// Each cell is a quarter of the screen wide and width / 3.6 tall;
								// on a 1080 px screen that is 270 x 300 px.
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(MainUtils.getWidth(getActivity()) / 4,(int) (MainUtils.getWidth(getActivity()) / 3.6));
								convertView.setLayoutParams(params);
								convertView.setTag(viewHolder);
							}else{
								viewHolder = (ViewHolderNew) convertView.getTag();
							}
							viewHolder.name.setText(mSponsorMode01.get(position).getName());
							MainUtils.showImage(viewHolder.image,mSponsorMode01.get(position).getImage(), true);
							// The listener is set again on every bind, so a recycled cell opens
							// the category at its current position.
							viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.setClass(getActivity(), TsCityShopActivity.class);
									// The category's objectId travels as "mainCate" along with its
									// display name.
									intent.putExtra("mainCate", mSponsorMode01.get(position).getStoreId());
									intent.putExtra("cateName", mSponsorMode01.get(position).getName());
									startActivity(intent);
								}
							});
							return convertView;
						}
					});
				}
			}
		});
		
	}
	
	/**
	 * Loads up to 8 JYTarento rows with type 1 in ascending "sort" order into the user strip. The
	 * "user" pointer is included so avatar, nickname and id come back in the same request.
	 */
	public void setTarento(){
		AVQuery<AVObject> querygoods3 = AVQuery.getQuery("JYTarento");
		querygoods3.include("user");
		querygoods3.whereEqualTo("type", 1);
		querygoods3.setLimit(8);
		querygoods3.orderByAscending("sort");
		querygoods3.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null && list != null && list.size() > 0) {
					mSponsorMode02=new ArrayList<RecommendStoreModel>();
					for(AVObject mObject:list){
						RecommendStoreModel recommendStoreModel=new RecommendStoreModel();
						AVFile avatar = mObject.getAVObject("user").getAVFile("avatar");
						// An avatar is optional; without one the model's image is left unset.
						if (avatar != null) {
							recommendStoreModel.setImage(avatar.getUrl());
						}
						recommendStoreModel.setName(mObject.getAVObject("user").getString("nickName"));
						// The user's objectId is stored, not the JYTarento row's, so a tap opens
						// that user's page.
						recommendStoreModel.setStoreId(mObject.getAVObject("user").getObjectId());
						mSponsorMode02.add(recommendStoreModel);
					}
					itemList02.setAdapter(new TedoBaseAdapter<RecommendStoreModel>(getActivity(),mSponsorMode02) {
						@Override
						public View getItemView(final int position, View convertView, ViewGroup parent) {
							ViewHolderNew viewHolder = null;
							if (convertView == null) {
								viewHolder = new ViewHolderNew();
								convertView = mInflate.inflate(R.layout.item_sponsor, null);
								viewHolder.image = (ImageView) convertView.findViewById(R.id.item_image);
								viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
								viewHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(MainUtils.getWidth(getActivity()) / 4,(int) (MainUtils.getWidth(getActivity()) / 3.6));
								convertView.setLayoutParams(params);
								convertView.setTag(viewHolder);
							}else{
								viewHolder = (ViewHolderNew) convertView.getTag();
							}
							viewHolder.name.setText(mSponsorMode02.get(position).getName());
							MainUtils.showImage(viewHolder.image,mSponsorMode02.get(position).getImage(), true);
							viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									intent.setClass(getActivity(), TransOtherActivity.class);
									intent.putExtra("objectId", mSponsorMode02.get(position).getStoreId());
									startActivity(intent);
								}
							});
							return convertView;
						}
					});
				}
			}
		});
	}

	/**
	 * Fills the banner pager from ECMainBanner rows with mainType 3, highest "sort" first. The
	 * goods pointers are included so a linked goods id can be read without another query. On an
	 * error or an empty result the pager keeps no adapter.
	 */
	public void initViewPage() {
		ArrayList<MainBannerModel> mainBannerModels=new ArrayList<MainBannerModel>();
		AVQuery<AVObject> query = AVQuery.getQuery("ECMainBanner");
		query.include("good");
		query.include("jyGoods");
		query.whereEqualTo("mainType", 3);
		query.orderByDescending("sort");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null && list != null && list.size() > 0) {
					ArrayList<MainBannerModel> mBanners=new ArrayList<MainBannerModel>();
					for(AVObject object:list){
						MainBannerModel mBanner=new MainBannerModel();
						// A banner linked to goods records that goods id; any other banner records
						// a web URL instead. The click handler later picks between them by type.
						if(object.getAVObject("jyGoods")!=null){
							mBanner.setBanner(object.getString("image"));
							mBanner.setGoodId(object.getAVObject("jyGoods").getObjectId());
							mBanner.setType(object.getInt("type"));
							mBanner.setName(object.getString("title"));
						}else{
							mBanner.setBanner(object.getString("image"));
							mBanner.setWebUrl(object.getString("url"));
							mBanner.setType(object.getInt("type"));
							mBanner.setName(object.getString("title"));
						}
						mBanner.setType(object.getInt("type"));
						// The banner's own objectId is forwarded to the web page screen as
						// "webObjectId".
						mBanner.setBannerId(object.getObjectId());
						mBanners.add(mBanner);
					}
					//设置viewpager图片源
				autoScrollViewPager.setAdapter(new MyPagerAdapter(
							getActivity(), mBanners));
					//设置轮播指示点
				localCirclePageIndicator
							.setViewPager(autoScrollViewPager);
				}
			}
		});
	}
	/**
	 * 轮播图适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * A private copy, filled in the constructor, so later changes to the caller's list do not
		 * reach the pager.
		 */
		ArrayList<MainBannerModel> mContent = new ArrayList<MainBannerModel>();
		Context mContext;

		public MyPagerAdapter(Context paramContext,
				List<MainBannerModel> paramList) {
			this.mContext = paramContext;
			this.mContent.clear();
			this.mContent.addAll(paramList);
		}

		/**
		 * Appends without notifying; a caller must call notifyDataSetChanged afterwards, as
		 * PagerAdapter requires.
		 */
		public void addAll(Collection<MainBannerModel> paramCollection) {
			this.mContent.addAll(paramCollection);
		}

		@Override
		public void destroyItem(ViewGroup paramViewGroup, int paramInt,
				Object paramObject) {
			// The key returned by instantiateItem is the page view itself, so it can be removed
			// directly.
			paramViewGroup.removeView((View) paramObject);
		}

		@Override
		public int getCount() {
			if (this.mContent == null) {
				return 0;
			}
			return this.mContent.size();
		}

		/**
		 * Returns null for a negative or out-of-range index instead of throwing.
		 */
		public MainBannerModel getItemContent(int paramInt) {
			if (this.mContent == null) {
				return null;
			}
			if ((paramInt < 0) || (paramInt >= this.mContent.size())) {
				return null;
			}
			
			return this.mContent.get(paramInt);
		
		}

		@Override
		public Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
			// ViewPager asks only for positions below getCount, so a model is found here.
			final MainBannerModel model=getItemContent(paramInt);
			View localView = LayoutInflater.from(this.mContext).inflate(
					R.layout.item_viewpager_header, null);
			ImageView imageView = (ImageView) localView
					.findViewById(R.id.article_banner_item_cover);
			MainUtils.showImage(imageView, model.getBanner(), true);
			// The tag holds the banner image URL.
			localView.setTag(model.getBanner());
			// Inserted at index 0 with -1 (MATCH_PARENT) for both sizes, so the image fills the
			// page.
			paramViewGroup.addView(localView, 0,
					new LinearLayout.LayoutParams(-1, -1));
			localView.requestLayout();
			paramViewGroup.requestLayout();
			imageView.setClickable(true);
			// Acts only on ACTION_UP and consumes every event. Type 2 does nothing; type 4 opens
			// publishing, or login when no user is signed in; type 3 opens goods details; type 1
			// opens the web page only when its URL is non-empty.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(model.getType()==2){
						}else{
							if(model.getType()==4){//发帖子
								Intent intent=new Intent();
								if(AVOSUtils.isUser()){//登录
									intent.setClass(getActivity(), PublishActivity01.class);
									// Forwards the host activity's int extra "index" and waits for
									// a result with request code 222.
									intent.putExtra("index", getActivity().getIntent().getExtras().getInt("index"));
									startActivityForResult(intent,222);
								}else{//未登录
									intent.setClass(getActivity(), LoginActivity.class);
									startActivity(intent);
								}
							}else if(model.getType()==3){//跳到商品
								Intent intent = new Intent();
								intent.putExtra("status", 1);
								intent.putExtra("objectId", model.getGoodId());
								intent.setClass(getActivity(), Shop_DetailsActivity.class);
								startActivity(intent);
							}else if(model.getType()==1&&model.getWebUrl()!=null&&!TextUtils.isEmpty(model.getWebUrl())){
								Intent intent=new Intent();
								intent.setClass(getActivity(), WebViewActivity.class);
								intent.putExtra("WebViewUrl", model.getWebUrl());
								intent.putExtra("webObjectId", model.getBannerId());
								intent.putExtra("webTitle", model.getName());
								startActivity(intent);
							}
						}
					}
					return true;
				}
			});
			return localView;
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			// Each page's view serves as its own key.
			return paramView.equals(paramObject);
		}

		@Override
		public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt,
				Object paramObject) {
			super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
		}
	}

	/**
	 * Loads one page of goods on an AsyncTask. doInBackground works with server calls only;
	 * onPostExecute alone touches the list and views on the UI thread.
	 */
	private void updateData() {
		new AsyncTask<Void, Void, Exception>() {
			// Stays null when the query throws, so onPostExecute then leaves the list unchanged.
			private List<JYGoodsModel> fetched;

			@Override
			protected Exception doInBackground(Void... arg0) {
				Exception mException = null;
				try {
					AVQuery<JYGoodsModel> q = AVQuery
							.getQuery("JYGoods");
					// Only unsold goods of goodType 2 with an owner are fetched, newest polishDate
					// first; owner, images and like are included for the row layout.
					q.whereEqualTo("sold", false);
					q.orderByDescending("polishDate");
					q.whereExists("owner");
					q.include("owner");
					q.include("images");
					q.include("like");
					q.whereEqualTo("goodType", 2);
					q.limit(PAGE_SIZE);
					// With a page size of 10, page 3 skips 30 rows.
					q.skip(currentPage * PAGE_SIZE);
					// find() blocks until the server answers, which is allowed only because this
					// runs off the UI thread.
					final List<JYGoodsModel> list = q.find();
					// The rows are handed to onPostExecute. Page 0 means a fresh load, either from
					// pull-to-refresh or the first auto refresh, so earlier pages are dropped there.
					// Later pages append to the same list instance that the adapter wraps.
					fetched = list;
					// An empty page marks the end; onPostExecute then shows a toast and does not
					// advance currentPage.
					if (list.size() == 0) {
						isLoadAll = true;
					} else {
						isLoadAll = false;
						for (final JYGoodsModel model : list) {
							// Follow state is worked out only for a signed-in user, with one extra
							// count query per row, so up to 10 more server calls per page.
							if (AVUser.getCurrentUser() != null) {
								AVQuery<AVUser> followeeQuery = AVUser
										.followeeQuery(AVUser
												.getCurrentUser().getObjectId(),
												AVUser.class);
								followeeQuery.whereEqualTo("followee", model.getOwner());
								// The current user's followees are filtered to this owner, so a
								// count of 1 means the user already follows them.
								int count = followeeQuery.count();
								if (count == 1) {//关注
									model.setFollow(true);
								}else{
									model.setFollow(false);
								}
								model.setLike(AVUser.getCurrentUser());
								model.setCommentCount();
							}
						}
					}
				} catch (Exception e) {
					// The exception is returned rather than shown here, because a toast must come
					// from the UI thread.
					mException = e;
				}
				return mException;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				// Both loading indicators stop whatever the outcome, so a failed load does not
				// leave a spinner running.
				mPtrFrame.refreshComplete();
				listView.loadComplete();
				if (fetched != null) {
					// A page-0 load replaces the rows: after three pages, a pull clears 30 rows,
					// adds up to 10, and then currentPage becomes 1.
					if (currentPage == 0) {
						goodsModelList.clear();
					}
					goodsModelList.addAll(fetched);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				// After the end-of-data toast currentPage stays the same, so the next load-more
				// asks for the same skip again.
				if (isLoadAll) {
					MainUtils.showToast(getActivity(), "数据加载完毕");
				} else {
					if (e == null) {
						currentPage++;
						if (adapter == null) {
							// The adapter wraps goodsModelList itself, so later addAll calls show
							// up through notifyDataSetChanged.
							adapter = new JYGoodsAdapter(getActivity(), goodsModelList);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						MainUtils.showToast(getActivity(),
								e.getLocalizedMessage());
					}
				}
			}
		}.execute();
	}

	@Override
	public void onDestroyView() {
		// Detaching the cached rootView from its old container lets the next onCreateView hand it
		// to a new one without an already-has-parent error.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	/**
	 * Styles a follow button: grey "followed" text on a plain box, or red "follow" text on a red
	 * box.
	 */
	private void isFollow(TextView textView,boolean isFollow) {
		if (isFollow) {
			textView.setText("已关注");
			textView.setBackgroundResource(R.drawable.detai_input_box);
			textView.setTextColor(Color.parseColor("#adadad"));
		}else {
			textView.setText("关注");
			textView.setBackgroundResource(R.drawable.detai_input_boxred);
			textView.setTextColor(Color.parseColor("#f44152"));
		}
	}
	
	//关注
	private void isFollow(String ObjectId,boolean isFollow) {
		// Sends a follow or unfollow for the given user id in the background, and only when signed
		// in; the null callback means the result is ignored.
		if (AVUser.getCurrentUser() != null) {
			if (isFollow) {
				AVUser.getCurrentUser().followInBackground(ObjectId, null);
			} else {
				AVUser.getCurrentUser().unfollowInBackground(ObjectId, null);
			}
		}
	}
	
	/**
	 * Sets the follow flag on every row whose owner matches the given model's owner, so after a
	 * refresh all goods from one seller show the same state.
	 */
	private void setFollow(List<JYGoodsModel> list,JYGoodsModel model,boolean isFollow){
		for (JYGoodsModel goodsModel : list) {
			if (goodsModel.getOwner().getObjectId().equals(model.getOwner().getObjectId())) {
				goodsModel.setFollow(isFollow);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds one goods row without a holder: each bind looks up views again and sets new listeners
	 * that capture the current model, so recycled rows act on the right item.
	 */
	private class JYGoodsAdapter extends TedoBaseAdapter<JYGoodsModel> {
		public JYGoodsAdapter(Context context, List<JYGoodsModel> list) {
			super(context, list);
		}
		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			// list is the backing list passed in, goodsModelList.
			final JYGoodsModel model = (JYGoodsModel) list.get(position);
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_dynamic_diaplay2,
						null);
			}

			LinearLayout startDetails=(LinearLayout) ViewHolder.findViewById(convertView, R.id.startDetails);
			startDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), Shop_DetailsActivity.class);
					startActivity(intent);
				}
			});
			
			RelativeLayout mRelativiLay = (RelativeLayout) ViewHolder.findViewById(convertView, R.id.mRelativiLay);
			mRelativiLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AVUser.getCurrentUser() != null&&AVUser.getCurrentUser().getObjectId().equals(model.getOwner().getObjectId())){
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

			TextView commentTime = (TextView) ViewHolder.findViewById(
					convertView, R.id.commentTime);
				if (model.getPolishDate() != null) {
					commentTime.setText(StringUtils.getTime(model.getPolishDate()));
				}

			TextView content = (TextView) ViewHolder.findViewById(
					convertView, R.id.commentContent);
			// Shows the goods name in square brackets, then two tabs, then the description.
			content.setText("[" + model.getName() + "]" + "\t\t"
							+ model.getContent());
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), Shop_DetailsActivity.class);
					startActivity(intent);
				}
			});
			
			LinearLayout item_cityXX=(LinearLayout) ViewHolder.findViewById(
					convertView, R.id.item_cityXX);
			TextView tv_local=(TextView) ViewHolder.findViewById(
					convertView, R.id.tv_local);
			tv_local.setText(model.getCity());
			// The whole city row is hidden when the goods has no city.
			if(model.getCity()==null){
				item_cityXX.setVisibility(View.GONE);
			}else{
				item_cityXX.setVisibility(View.VISIBLE);
			}
			
			ImageView commentAvator = (ImageView) ViewHolder
					.findViewById(convertView, R.id.commentAvator);
			// The launcher icon is set first so a recycled row does not keep the previous owner's
			// avatar when this owner has none.
			commentAvator.setImageResource(R.drawable.ic_launcher);
			if (model.getOwner().getAVFile("avatar") != null) {
				MainUtils.showImage(commentAvator, model.getOwner().getAVFile("avatar")
						.getUrl(), true);
			}
			commentAvator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping one's own goods opens the "me" screen; any other owner opens their
					// page by objectId.
					if (AVUser.getCurrentUser() != null&&AVUser.getCurrentUser().getObjectId().equals(model.getOwner().getObjectId())){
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
			
			TextView itemDynamicPrice = (TextView) ViewHolder.findViewById(convertView, R.id.itemDynamicPrice);
			itemDynamicPrice.setText("￥" + StringUtils.setDoublePrice(model.getPrice().doubleValue()));
			
			TextView itemDynamicSellPrice = (TextView) ViewHolder.findViewById(convertView, R.id.itemDynamicSellPrice);
			itemDynamicSellPrice
					.setText("￥" + StringUtils.setDoublePrice(model.getCostPrice().doubleValue()));
			// The cost price is drawn struck through as the old price.
			itemDynamicSellPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// The struck price is hidden when both formatted texts match, for example when price
			// and cost price format to the same string.
			if (itemDynamicPrice.getText().toString()
					.equals(itemDynamicSellPrice.getText().toString())) {
				itemDynamicSellPrice.setVisibility(View.GONE);
			} else {
				itemDynamicSellPrice.setVisibility(View.VISIBLE);
			}
			final TextView item_text_likes = (TextView) ViewHolder.findViewById(
					convertView, R.id.item_text_likes);
			item_text_likes.setText(""+model.getCount());
			
			final ImageView likeImage = (ImageView) ViewHolder.findViewById(
					convertView, R.id.item_consult_likes);
			if (model.getLike()) {
				likeImage.setImageResource(R.drawable.shop_dianzan_bk);
			} else {
				likeImage.setImageResource(R.drawable.shop_dianzan);
			}
			// For a signed-in user the icon and counter change at once, the counter worked out
			// from its shown text (5 becomes 6 on a like and 4 on an unlike); then the model's
			// like flag is flipped and saved in the background. Anyone else is sent to login.
			likeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AVUser.getCurrentUser() != null) {
						if (model.getLike()) {
							likeImage.setImageResource(R.drawable.shop_dianzan);
							item_text_likes.setText(""+(Integer.parseInt(item_text_likes.getText().toString().trim())-1));
						} else {
							likeImage.setImageResource(R.drawable.shop_dianzan_bk);
							item_text_likes.setText(""+(Integer.parseInt(item_text_likes.getText().toString().trim())+1));
						}
						model.setLike(AVUser.getCurrentUser(),
								!model.getLike());
						model.saveInBackground();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			
			final TextView item_text_message = (TextView) ViewHolder.findViewById(
					convertView, R.id.item_text_message);
			item_text_message.setText(""+model.getCommentCount());
			
			ImageView item_consult_message = (ImageView) ViewHolder.findViewById(
					convertView, R.id.item_consult_message);
			item_consult_message.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), Shop_DetailsActivity.class);
					startActivity(intent);
				}
			});
			
			final TextView contentName = (TextView) ViewHolder.findViewById(
					convertView, R.id.commentName);
			final TextView commentReply = (TextView) ViewHolder.findViewById(convertView, R.id.commentReply);
			// Follow button is hidden on one's own goods.
			if(AVUser.getCurrentUser() != null&&AVUser.getCurrentUser().getObjectId().equals(model.getOwner().getObjectId())){
				commentReply.setVisibility(View.GONE);
			}else{
				commentReply.setVisibility(View.VISIBLE);
			}
		
			// Styled from the follow flag set in updateData or by a later tap.
			isFollow(commentReply, model.isFollow());
			if (model.getOwner() != null) {
				contentName.setText(model.getOwner().getString("nickName"));
				commentReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AVUser.getCurrentUser() != null) {
							// The button and the server call both use the old flag negated, before
							// any model is changed; setFollow then gives the new value to every
							// row of this owner, and the redraw restyles them all.
							isFollow(commentReply,!model.isFollow());
							isFollow(model.getOwner().getObjectId(),!model.isFollow());
							//设置关注模型数据
							setFollow(list, list.get(position), model.isFollow() ? false : true);//当前没有关注才关注，已关注就反过来关注
							adapter.notifyDataSetChanged();
						}else{
							Intent intent=new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			
			final List<AVFile> avFiles = model.getImages();
			// The image strip gets an adapter only when the goods has images.
			if (avFiles != null && avFiles.size() > 0) {
				final HorizontalListView goodsList = (HorizontalListView) ViewHolder.findViewById(
						convertView, R.id.goodsList);
				goodsList.setDividerWidth(6);
				goodsList.setAdapter(new TedoBaseAdapter<AVFile>(getActivity(),avFiles) {
					@Override
					public View getItemView(final int position, View convertView, ViewGroup parent) {
						if (convertView == null) {
							convertView = new ImageView(getActivity());
							((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
							// Cell size depends on the image count: one image uses width / 1.8,
							// two use / 2.5, more use / 4. With a 1080 px screen, getLeft 24 and 6
							// px dividers, the four-way case gives (1080 − 48 − 18) / 4 = 253 px
							// wide and 270 px tall.
							if (model.getImages().size() == 1) {
								int itemWidth = (int) ((MainUtils.getWidth(getActivity()) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 1.8);
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,(int) (MainUtils.getWidth(getActivity()) / 1.8));
								convertView.setLayoutParams(params);
							} else if (model.getImages().size() == 2) {
								int itemWidth = (int) ((MainUtils.getWidth(getActivity()) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 2.5);
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,(int) (MainUtils.getWidth(getActivity()) / 2.5));
								convertView.setLayoutParams(params);
							} else if (model.getImages().size() > 2) {
								int itemWidth = (MainUtils.getWidth(getActivity()) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 4;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,MainUtils.getWidth(getActivity()) / 4);
								convertView.setLayoutParams(params);
							}

						}
						if (model.getImages() != null) {
							// Inside this adapter list means the image files; a tap gathers all
							// their URLs in order and opens the image pager at the tapped index.
							convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final ArrayList<String> urls_3 = new ArrayList<String>();
									for (int i = 0; i < list.size(); i++) {
										urls_3.add(i,list.get(i).getUrl());
									}
									Intent intentnew = new Intent(getActivity(),ImagePagerActivity.class);
									intentnew.putExtra("image_urls", urls_3);
									intentnew.putExtra("image_index",position);
									startActivity(intentnew);
								}
							});
						}

						// A 200 x 200 thumbnail is requested first; a sole image then asks again
						// at 300 x 300, and the later request supplies the shown image.
						if (list.get(position) != null) {
							MainUtils.showImage((ImageView) convertView, list.get(position).getThumbnailUrl(
									true, 200, 200), true);
							if(list.size()==1){
								MainUtils.showImage((ImageView) convertView, list.get(position).getThumbnailUrl(
										true, 300, 300), true);
							}
						}
						return convertView;
					}
				});
			}
			
			LinearLayout itemShare=(LinearLayout) ViewHolder.findViewById(
					convertView, R.id.itemShare);
			// Shares a link built from the goods objectId, titled with the goods name.
			itemShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String share="http://share.example/index.php/Home/Share/share/type/5/objectId/"+model.getObjectId();
					CommonMethod.tedoShare(getActivity(), share,  model.getName());
				}
			});
			
			return convertView;
		}
	}
	//商圈
	public static class ViewHolderNew {
		/**
		 * Holder for strip cells; the strip adapters set only image, name and ll_item.
		 */
		LinearLayout itemOtherShop;
		TextView name,item_shop_markednew;
		ImageView image;
		LinearLayout ll_item;
		TextView price;
	}
}
