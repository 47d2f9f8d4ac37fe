/*
 * Shows a paged, pull-to-refresh list of main posts from the AVOS cloud "SQPosts" class, filtered
 * by a tag and ordered by one of three sort modes, with a daily sign-in shortcut above it. The
 * loaders (updateData, LableReverse, orderDescendingOrder, orderByReverse, sortByHeat) record
 * tagObj, sortMode and sometimes currentPage, then run an AsyncTask that fetches one page of
 * PAGE_SIZE posts off the main thread. The task hands its result to showPage, which appends to or
 * replaces postsModelList, the list SQPostsAdapter reads, and then advances currentPage. The
 * static isLooding flag lets only one load run at a time, and each row starts its own background
 * queries for the author's level, badge, tag name, likes and replies.
 */
package com.obbevik.ui.publishposts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.JYComment;
import com.obbevik.item.SQExpModel;
import com.obbevik.item.SQPostsModel;
import com.obbevik.item.SQPostsTagModel;
import com.obbevik.ui.MySignin.MySignActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.obbevik.view.viewpager.AutoScrollViewPager;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.LoadMoreListView;
import com.viewpagerindicator.CirclePageIndicator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/***
 * 广场界面的实现
 * 
 */
public class PostsFragment extends Fragment {

	/**
	 * Window size for limit and skip: page n skips 20*n posts, so page 2 starts at the 41st post.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Index of the next page to load. The refresh handler and the sort or tag methods set it to 0,
	 * and showPage increments it only after a successful, non-empty page.
	 */
	private int currentPage = 0; // 当前页数

	/**
	 * Static, so it is shared by every PostsFragment instance. It is set true inside
	 * doInBackground and cleared in showPage, and any loader that finds it true returns without
	 * starting a task.
	 */
	private static boolean isLooding = false; // 表示是否正在加载中

	/**
	 * Kept across onCreateView calls so the inflated layout is reused; onDestroyView detaches it
	 * from its parent so it can be returned again.
	 */
	private View rootView;

	/**
	 * Its OnLoadingListener asks updateData for the next page, and showPage calls loadComplete
	 * when a load ends.
	 */
	private LoadMoreListView listView;

	// 适配器
	private SQPostsAdapter adapter;

	// 已加载的帖子
	private ArrayList<SQPostsModel> postsModelList = new ArrayList<SQPostsModel>();

	// 是否加载完毕
	private boolean isLoadAll = false;

	/**
	 * Its refresh handler resets currentPage to 0 and reloads; showPage calls refreshComplete when
	 * the load ends.
	 */
	private PtrClassicFrameLayout mPtrFrame;

	/**
	 * Shown by setpanduanSingn only when the logged-in user has not signed in today; tapping it
	 * hides it and opens MySignActivity.
	 */
	private ImageView imageSigninDay;

	private AutoScrollViewPager autoScrollViewPager;

	private HorizontalListView itemList01;

	private HorizontalListView itemList02;

	private ArrayList<HashMap<String, Object>> listItems;

	private CirclePageIndicator localCirclePageIndicator;

	private View mHeader;

	/**
	 * Holds an SQExp record: onCreateView builds it from the "expObjectId" intent extra,
	 * setpanduanSingn replaces it with the current user's record, and row callbacks overwrite it
	 * with each row author's record.
	 */
	private SQExpModel sqExpmodel = new SQExpModel();

	/**
	 * Active tag filter. The literal "全部" makes queries match posts with isAll true; any other
	 * value is matched against tagObjectId.
	 */
	private String tagObj = "全部";

	/**
	 * Sort mode read by updateData and LableReverse: 1 sorts by createdAt, 2 by browse, both
	 * descending; 3 (updateData only) by createdAt ascending.
	 */
	private int sortMode = 1;

	/**
	 * Inflates and initialises the layout only once. On later calls the retained rootView is
	 * returned with its list, adapter and paging state intact.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frgment_posts, null);
			if (getActivity() != null) {
				initView(rootView);
			}
		}

		// Any exception here, such as a null getExtras() when the activity was started without
		// extras, is only printed, and sqExpmodel keeps its previous value.
		try {
			sqExpmodel = AVObject.createWithoutData(SQExpModel.class,
					getActivity().getIntent().getExtras()
							.getString("expObjectId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initView(View rootView) {

		// 初始化listView
		listView = (LoadMoreListView) rootView
				.findViewById(R.id.rotate_header_grid_viewPosts);

		mPtrFrame = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.rotate_header_grid_view_frame);

		mPtrFrame.setLastUpdateTimeRelateObject(this);

		// Every refresh goes through this handler, including the automatic first load scheduled
		// below.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				try {
					// Page 0 makes showPage clear postsModelList before adding the fresh results,
					// so a refresh replaces the list rather than appending to it. Exceptions
					// thrown here are ignored.
					currentPage = 0;
					updateData(tagObj);
				} catch (Exception e) {
				}
			}

			@Override
			public boolean checkCanDoRefresh(final PtrFrameLayout frame,
					final View content, final View header) {
				// Uses the library default, so a pull starts a refresh only when the list content
				// is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

		});

		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh fires when the user releases past the threshold,
		// not while still pulling.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		// The first page is loaded by triggering the refresh handler 100 ms after setup, so the
		// header animation shows during the initial load.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);

		// currentPage is not reset here, so updateData fetches the page after the last one shown.
		listView.setOnLoadingListener(new LoadMoreListView.OnLoadingListener() {
			@Override
			public void onLoad() {
				updateData(tagObj);
			}
		});

		imageSigninDay = (ImageView) rootView
				.findViewById(R.id.imageSigninDay);
		imageSigninDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageSigninDay.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(getActivity(), MySignActivity.class);
				startActivity(intent);
			}
		});
		// Runs last because it writes to imageSigninDay, which must already be looked up.
		setpanduanSingn();
	}

	/**
	 * For a logged-in user, reads that user's SQExp record and shows the sign-in button when there
	 * is no record, no lastSignDate, or a lastSignDate on a different day. Logged-out users never
	 * see it, and a query error leaves its visibility unchanged.
	 */
	public void setpanduanSingn() {
		if (AVOSUtils.isUser()) {
			AVQuery<SQExpModel> query = AVQuery.getQuery("SQExp");
			query.whereEqualTo("user", AVUser.getCurrentUser());
			query.findInBackground(new FindCallback<SQExpModel>() {

				@Override
				public void done(List<SQExpModel> list, AVException e) {
					if (e == null) {
						if ((list != null) && (list.size() > 0)) {
							sqExpmodel = list.get(0);

							// Both dates go through this day-only pattern in the device time zone.
							// A sign-in at 23:59 and a check at 00:01 therefore count as different
							// days.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy--MM--dd");
							// 获取当前时间
							Date curDate = new Date(System.currentTimeMillis());
							String strDate = formatter.format(curDate);
							// A record with no lastSignDate means the user has never signed in, so
							// the button is shown.
							if (sqExpmodel.getLastSignDate() == null) {
								imageSigninDay.setVisibility(View.VISIBLE);
							} else if (!formatter.format(sqExpmodel.getLastSignDate())
									.equals(strDate)) {
								imageSigninDay.setVisibility(View.VISIBLE);
							} else {
								imageSigninDay.setVisibility(View.GONE);
							}
						} else {
							imageSigninDay.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		} else {
			imageSigninDay.setVisibility(View.GONE);
		}

	}

	/**
	 * Loads the page at currentPage for the given tag using the current sortMode, so callers
	 * choose the page. The refresh handler sets it to 0 first, while the load-more listener leaves
	 * it to fetch the next page.
	 */
	public void updateData(String tagObjectId) {
		// 设置类别
		try {
			// The tag is stored even when the call returns early below; the running load's
			// showPage then sees the changed tag and reloads with it.
			this.tagObj = tagObjectId;

			if (isLooding == true) {
				return;
			}
			// These fields are filled on the main thread when the task is created. showPage
			// compares them with the live fields to detect changes made during the load.
			new AsyncTask<Void, Void, Exception>() {
				// The tag, sort mode and page this load was started for.
				private final String loadTag = tagObj;
				private final int loadSortMode = sortMode;
				private final int loadPage = currentPage;
				private List<SQPostsModel> posts;

				@Override
				protected Exception doInBackground(Void... params) {
					try {
						isLooding = true;
						AVQuery<SQPostsModel> query = AVQuery
								.getQuery("SQPosts");
						// Pinned posts (isTop) always sort first. sortMode then adds a second key: 1
						// is newest createdAt first, 2 is highest browse count first, 3 is oldest
						// createdAt first.
						query.orderByDescending("isTop");
						// Only posts that have a user are returned. Including user and photos lets
						// rows read nickname, avatar and images without another fetch.
						query.whereExists("user");
						query.include("user");
						query.include("photos");
						query.whereEqualTo("isMain", true);
						// Either a specific tag's posts or, for "全部", the ones flagged for the
						// all-posts view.
						if (!tagObj.equals("全部")) {
							query.whereEqualTo("tagObjectId", tagObj);
						} else {
							query.whereEqualTo("isAll", true);

						}
						// Any other sortMode value adds no second key, leaving pinned status as
						// the only ordering.
						if (sortMode == 1) {
							query.addDescendingOrder("createdAt");
						} else if (sortMode == 2) {
							query.addDescendingOrder("browse");
						} else if (sortMode == 3) {
							query.addAscendingOrder("createdAt");
						}

						query.limit(PAGE_SIZE);
						query.skip(PAGE_SIZE * currentPage);
						// find() blocks until the server answers, which is why it runs in
						// doInBackground.
						posts = query.find();
					} catch (Exception e) {
						// The exception is returned rather than thrown so onPostExecute can report
						// it on the main thread.
						return e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Exception e) {
					super.onPostExecute(e);
					// onPostExecute runs on the main thread, so showPage can touch views and the
					// shared list directly.
					showPage(e, posts, loadTag, loadSortMode, loadPage);
				}

			}.execute();
		} catch (Exception e) {
		}

	}

	/**
	 * Shows one loaded page of posts on the main thread. A tag, sort or page change made while
	 * the load ran starts a new load for the current values instead.
	 */
	private void showPage(Exception e, List<SQPostsModel> posts, String loadTag, int loadSortMode,
			int loadPage) {
		// The flag is cleared before the mismatch check so the reload started there is not blocked
		// by it.
		isLooding = false;
		mPtrFrame.refreshComplete();
		listView.loadComplete();
		// A tag, sort or page change made while this load ran starts a new load
		// for the current values instead of applying this result.
		if (!loadTag.equals(tagObj) || (loadSortMode != sortMode)
				|| (loadPage != currentPage)) {
			updateData(tagObj);
			return;
		}
		// Example with 45 matching posts: pages 0 and 1 add 20 each, page 2 adds 5 and currentPage
		// becomes 3, and page 3 returns 0 posts, which sets isLoadAll.
		if (e == null) {
			if (currentPage == 0) {
				// 清空所有的数据
				postsModelList.clear();
			}

			// An empty page only sets the end flag; the posts already shown stay in place.
			if (posts.size() == 0) {
				isLoadAll = true;
			} else {
				isLoadAll = false;
				postsModelList.addAll(posts);
			}
		}
		// isLoadAll is not changed on error. Once the end has been reached, a failed load also
		// stops here with the end-of-data toast.
		if (isLoadAll) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			MainUtils.showToast(getActivity(), "数据加载完毕");
			return;
		}

		// On this path isLoadAll is false, so a successful load brought at least one post.
		if (e == null) {
			// The counter moves on the main thread, after this page has been added
			// to postsModelList.
			currentPage++;
			if (adapter == null) {
				// 开始初始化适配器
				adapter = new SQPostsAdapter(getActivity(),
						postsModelList);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			// currentPage is not advanced on failure, so the next load retries the same page.
			MainUtils.showToast(getActivity(),
					e.getLocalizedMessage());
		}
	}

	/**
	 * Sets the tag and sort mode together and restarts from page 0. Unlike updateData, only modes
	 * 1 and 2 add a second order key; other values order by pinned status alone.
	 */
	public void LableReverse(String tagObjectId, int i) {
		try {
			this.tagObj = tagObjectId;
			sortMode = i;
			currentPage = 0;

			// When busy, the new tag and mode stay stored. The running load's showPage sees the
			// mismatch and reloads through updateData.
			if (isLooding == true) {
				return;
			}
			new AsyncTask<Void, Void, Exception>() {
				private final String loadTag = tagObj;
				private final int loadSortMode = sortMode;
				private final int loadPage = currentPage;
				private List<SQPostsModel> posts;

				@Override
				protected Exception doInBackground(Void... params) {
					try {
						isLooding = true;
						AVQuery<SQPostsModel> query = AVQuery
								.getQuery("SQPosts");
						query.whereExists("user");
						query.include("user");
						query.include("photos");
						query.orderByDescending("isTop");
						if (sortMode == 1) {
							query.addDescendingOrder("createdAt");
						} else if (sortMode == 2) {
							query.addDescendingOrder("browse");
						}
						query.whereEqualTo("isMain", true);
						if (!tagObj.equals("全部")) {
							query.whereEqualTo("tagObjectId", tagObj);
						} else {
							query.whereEqualTo("isAll", true);
						}
						query.limit(PAGE_SIZE);
						query.skip(PAGE_SIZE * currentPage);
						posts = query.find();
					} catch (Exception e) {
						return e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Exception e) {
					super.onPostExecute(e);
					showPage(e, posts, loadTag, loadSortMode, loadPage);
				}
			}.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Binds one post per row. Rows are recycled while their background queries are still running,
	 * so the bound model is stored as itemTopImage's tag, and callbacks that compare it skip
	 * results for a post the row no longer shows.
	 */
	private class SQPostsAdapter extends TedoBaseAdapter<SQPostsModel> {

		public SQPostsAdapter(Context context, List<SQPostsModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, final View convertView,
				final ViewGroup parent) {
			final SQPostsModel model = list.get(position);

			View currentView = convertView;
			if (currentView == null) {
				currentView = mInflate
						.inflate(R.layout.item_dynamic_diaplay5, null);
			}

			final ImageView itemTopImage = ViewHolder.findViewById(
					currentView, R.id.itemTopImage);
			itemTopImage.setVisibility(View.GONE);
			// Marks the post this row is bound to, so late callbacks for an earlier post are ignored.
			itemTopImage.setTag(R.id.itemTopImage, model);

			if (model.getIsTop()) {
				itemTopImage.setVisibility(View.VISIBLE);
			} else {
				itemTopImage.setVisibility(View.GONE);
			}

			final RelativeLayout mytarentoRelativity = ViewHolder.findViewById(
					currentView, R.id.mytarentoRelativity);

			final TextView lvNameCount = ViewHolder.findViewById(currentView,
					R.id.lvNameCount);

			// Finds the author's SQExp record to show a level computed by MainUtils.setmyLv from
			// its exp. It shows "1" when no record exists and leaves the text as it was on error.
			AVQuery<SQExpModel> expModelQuery = AVQuery.getQuery("SQExp");
			expModelQuery.whereEqualTo(
					"user",
					AVObject.createWithoutData("_User", model.getUser()
							.getObjectId()));

			expModelQuery.findInBackground(new FindCallback<SQExpModel>() {

				@Override
				public void done(List<SQExpModel> list, AVException e) {
					if (itemTopImage.getTag(R.id.itemTopImage) != model) {
						return;
					}
					if (e == null) {
						if ((list != null) && (list.size() > 0)) {
							sqExpmodel = list.get(0);
							lvNameCount.setText(""
									+ MainUtils.setmyLv(sqExpmodel.getExp()));
						} else {
							lvNameCount.setText("1");
						}
					}
				}
			});

			// Shows the badge area when the author has a JYTarento record of type 1. It hides the
			// area when there is none or the query fails.
			AVQuery<AVObject> tarentoQuery = AVQuery.getQuery("JYTarento");
			tarentoQuery.whereEqualTo(
					"user",
					AVObject.createWithoutData("_User", model.getUser()
							.getObjectId()));
			tarentoQuery.whereEqualTo("type", 1);
			tarentoQuery.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> list, AVException e) {
					if ((e == null) && (list != null) && (list.size() > 0)) {
						mytarentoRelativity.setVisibility(View.VISIBLE);
					} else {
						mytarentoRelativity.setVisibility(View.GONE);
					}

				}
			});

			LinearLayout startDetails = ViewHolder.findViewById(currentView,
					R.id.startDetails);

			LinearLayout itemPostsDetailsBotton = ViewHolder.findViewById(
					currentView, R.id.itemPostsDetailsBotton);

			// The detail block, bottom bar, whole row, title and content all open
			// PostsPlayActivity with the post's objectId.
			startDetails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), PostsPlayActivity.class);
					startActivity(intent);
				}
			});

			itemPostsDetailsBotton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), PostsPlayActivity.class);
					startActivity(intent);
				}
			});

			currentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), PostsPlayActivity.class);
					startActivity(intent);
				}
			});

			RelativeLayout mRelativiLay = ViewHolder.findViewById(currentView,
					R.id.mRelativiLay);

			// Opens the user's own profile (TransMeActivity) when the logged-in user wrote the
			// post. Otherwise it opens TransOtherActivity with the author's objectId.
			mRelativiLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((AVUser.getCurrentUser() != null)
							&& AVUser.getCurrentUser().getObjectId()
									.equals(model.getUser().getObjectId())) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), TransMeActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								TransOtherActivity.class);
						intent.putExtra("objectId", model.getUser()
								.getObjectId());
						startActivity(intent);
					}
				}
			});

			final TextView commentTime = ViewHolder.findViewById(currentView,
					R.id.commentTime);

			if (model.getCreatedAt() != null) {
				commentTime.setText(StringUtils.getTime(model.getCreatedAt()));
			}

			final TextView title = ViewHolder.findViewById(currentView,
					R.id.commentTitle);

			title.setText(model.getTitle());

			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), PostsPlayActivity.class);
					startActivity(intent);
				}
			});

			final TextView content = (TextView) ViewHolder.findViewById(
					currentView, R.id.commentContent);
			content.setText(model.getContent());

			final TextView browseCountposts = (TextView) ViewHolder
					.findViewById(currentView, R.id.browseCountposts);
			// Display is capped: a browse count of 999 or more shows "999+", and 998 shows "998".
			if (model.getBrowse() >= 999) {
				browseCountposts.setText("999+");
			} else {
				browseCountposts.setText("" + model.getBrowse());
			}

			content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(getActivity(), PostsPlayActivity.class);
					startActivity(intent);
				}
			});

			final TextView lableTextView = (TextView) ViewHolder.findViewById(
					currentView, R.id.lableTextView);

			// Looks up the tag's display name by the post's tagObjectId. The label is cleared
			// first so a recycled row does not show the previous post's tag while waiting, and a
			// query error is shown as a toast.
			AVQuery<SQPostsTagModel> postsTagQuery = AVQuery
					.getQuery("SQPostsTag");
			postsTagQuery.whereEqualTo("objectId", model.getTagObjectId());
			lableTextView.setText("");

			postsTagQuery
					.findInBackground(new FindCallback<SQPostsTagModel>() {

						@Override
						public void done(List<SQPostsTagModel> list,
								AVException e) {
							if (itemTopImage.getTag(R.id.itemTopImage) != model) {
								return;
							}
							if ((e == null) && (list != null)
									&& (list.size() > 0)) {
								lableTextView.setText(list.get(0).getName());
							} else {
								if (e != null) {
									MainUtils.showToast(getActivity(),
											e.getMessage());
								}
							}
						}
					});

			final ImageView commentAvator = ViewHolder.findViewById(
					currentView, R.id.commentAvator);

			// Reset to the launcher icon first so a recycled row, or an author without an avatar
			// file, does not keep the previous avatar.
			commentAvator.setImageResource(R.drawable.ic_launcher);

			if ((model.getUser() != null)
					&& (model.getUser().getAVFile("avatar") != null)) {
				MainUtils.showImage(commentAvator, model.getUser()
						.getAVFile("avatar").getUrl(), true);
			}
			commentAvator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((AVUser.getCurrentUser() != null)
							&& AVUser.getCurrentUser().getObjectId()
									.equals(model.getUser().getObjectId())) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), TransMeActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								TransOtherActivity.class);
						intent.putExtra("objectId", model.getUser()
								.getObjectId());
						startActivity(intent);
					}
				}
			});

			// Starts with the post's stored count. The like relation query below replaces it when
			// it returns at least one entry, showing "999+" above 999.
			final TextView item_text_likes = (TextView) ViewHolder.findViewById(
					currentView, R.id.item_text_likes);
			if (model.getCount() != 0) {
				item_text_likes.setText("" + model.getCount());
			} else {
				item_text_likes.setText("" + model.getCount());
			}

			if (model.getRelation("like").getQuery() != null) {
				AVRelation<AVObject> goodsRelation = model
						.getRelation("like");
				AVQuery<AVObject> querylike = goodsRelation.getQuery();
				querylike.findInBackground(new FindCallback<AVObject>() {
					@Override
					public void done(List<AVObject> list, AVException e) {
						if (itemTopImage.getTag(R.id.itemTopImage) != model) {
							return;
						}
						if ((e == null) && (list != null) && (list.size() > 0)) {
							for (AVObject object : list) {
								if (list.size() > 999) {
									item_text_likes.setText("999+");
								} else {
									item_text_likes.setText("" + list.size());
								}
							}
						}
					}
				});
			}

			final TextView item_text_message = (TextView) ViewHolder
					.findViewById(currentView, R.id.item_text_message);
			// The reply count is the number of SQPosts rows whose mainSQPostsObjectId equals this
			// post's objectId. None or an error shows "0".
			AVQuery<JYComment> commentQuery = new AVQuery<JYComment>(
					"SQPosts");
			commentQuery.whereEqualTo("mainSQPostsObjectId",
					model.getObjectId());
			commentQuery.findInBackground(new FindCallback<JYComment>() {
				@Override
				public void done(List<JYComment> list, AVException e) {
					if (itemTopImage.getTag(R.id.itemTopImage) != model) {
						return;
					}
					if ((e == null) && (list != null) && (list.size() > 0)) {
						item_text_message.setText("" + list.size());
						// Parses the count just written, so 120 replies show "99+" while 99 shows
						// "99".
						if (Integer.parseInt(item_text_message.getText()
								.toString().trim()) > 99) {
							item_text_message.setText("99+");
						}
					} else {
						item_text_message.setText("0");
					}
				}
			});

			final TextView contentName = (TextView) ViewHolder.findViewById(
					currentView, R.id.commentName);

			if (model.getUser() != null) {
				contentName.setText(model.getUser().getString("nickName"));
			}

			// Each bind gives the photo strip a new adapter over this post's photo list; a post
			// with no photos clears the strip below.
			final List<AVFile> avFiles = model.getPhotos();
			if ((avFiles != null) && (avFiles.size() > 0)) {
				final HorizontalListView postsList = (HorizontalListView) ViewHolder
						.findViewById(currentView, R.id.postsList);
				postsList.setDividerWidth(6);
				postsList.setAdapter(new TedoBaseAdapter<AVFile>(getActivity(),
						avFiles) {
					@Override
					public View getItemView(final int position,
							View convertView, ViewGroup parent) {
						// Sizes are set only when a cell view is created. Width is (screen width -
						// 2*strip left - 3*divider) divided by the column count, and height is the
						// screen width divided by the same count. For a 1080 px screen, left 30
						// and divider 6, the result is 501x540 for one photo, 334x360 for two or
						// three, and 250x270 for four or more.
						if (convertView == null) {
							convertView = new ImageView(getActivity());
							((ImageView) convertView)
									.setScaleType(ImageView.ScaleType.CENTER_CROP);
							if (model.getPhotos().size() == 1) {
								int itemWidth = (MainUtils
										.getWidth(getActivity())
										- postsList.getLeft() * 2 - postsList
										.getDividerWidth() * 3) / 2;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
										itemWidth,
										MainUtils.getWidth(getActivity()) / 2);
								convertView.setLayoutParams(params);
							} else if ((model.getPhotos().size() == 2)
									|| (model.getPhotos().size() == 3)) {
								int itemWidth = (MainUtils
										.getWidth(getActivity())
										- postsList.getLeft() * 2 - postsList
										.getDividerWidth() * 3) / 3;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
										itemWidth,
										MainUtils.getWidth(getActivity()) / 3);
								convertView.setLayoutParams(params);
							} else if (model.getPhotos().size() > 3) {
								int itemWidth = (MainUtils
										.getWidth(getActivity())
										- postsList.getLeft() * 2 - postsList
										.getDividerWidth() * 3) / 4;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
										itemWidth,
										MainUtils.getWidth(getActivity()) / 4);
								convertView.setLayoutParams(params);
							}
						}

						if (model.getPhotos() != null) {
							convertView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ArrayList<String> urls = new ArrayList<String>();
									{
										// Collects every photo URL in this strip, in order, so the
										// pager opens at the tapped position and can swipe through
										// the rest.
										for (int i = 0; i < list.size(); i++) {
											urls.add(i,
													((AVFile) list.get(i))
															.getUrl());
										}
									}
									Intent imageIntent = new Intent(
											getActivity(),
											ImagePagerActivity.class);
									imageIntent.putExtra("image_urls", urls);
									imageIntent.putExtra("image_index",
											position);
									startActivity(imageIntent);
								}
							});
						}

						// Loads a 200x200 thumbnail. A single photo then loads a 300x300 one into
						// the same view, since that cell is drawn larger.
						if (list.get(position) != null) {
							MainUtils.showImage((ImageView) convertView, list
									.get(position).getThumbnailUrl(true,
											200, 200), true);
							if ((list.size() == 1)) {
								MainUtils.showImage((ImageView) convertView,
										list.get(position).getThumbnailUrl(
												true, 300, 300), true);
							}
						}
						return convertView;
					}
				});
			} else {
				// A recycled row must not keep the previous post's photos.
				((HorizontalListView) ViewHolder.findViewById(currentView,
						R.id.postsList)).setAdapter(null);
			}

			return currentView;
		}
	}

	/**
	 * Always sorts by createdAt newest first, whatever sortMode held before, and restarts from page 0.
	 */
	public void orderDescendingOrder() {
		// The mode is set before the busy check, so a load already running sees the mismatch in
		// showPage and reloads through updateData in mode 1.
		sortMode = 1;
		try {

			currentPage = 0;

			if (isLooding == true) {
				return;
			}
			new AsyncTask<Void, Void, Exception>() {
				private final String loadTag = tagObj;
				private final int loadSortMode = sortMode;
				private final int loadPage = currentPage;
				private List<SQPostsModel> posts;

				@Override
				protected Exception doInBackground(Void... params) {
					try {
						isLooding = true;
						AVQuery<SQPostsModel> query = AVQuery
								.getQuery("SQPosts");
						query.orderByDescending("isTop");
						query.addDescendingOrder("createdAt");
						query.whereExists("user");
						query.include("user");
						query.include("photos");
						query.whereEqualTo("isMain", true);
						if (!tagObj.equals("全部")) {
							query.whereEqualTo("tagObjectId", tagObj);
						} else {
							query.whereEqualTo("isAll", true);
						}
						query.limit(PAGE_SIZE);
						query.skip(PAGE_SIZE * currentPage);

						posts = query.find();
					} catch (Exception e) {
						return e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Exception e) {
					super.onPostExecute(e);
					showPage(e, posts, loadTag, loadSortMode, loadPage);
				}
			}.execute();
		} catch (Exception e) {
		}

	}

	/**
	 * Sorts by createdAt oldest first after pinned posts and sets sortMode to 3, so later updateData
	 * calls keep this order.
	 */
	public void orderByReverse() {
		// Set before the busy check, so a load already running reloads through updateData, which
		// handles mode 3 with ascending createdAt.
		sortMode = 3;
		try {
			currentPage = 0;

			if (isLooding == true) {
				return;
			}
			new AsyncTask<Void, Void, Exception>() {
				private final String loadTag = tagObj;
				private final int loadSortMode = sortMode;
				private final int loadPage = currentPage;
				private List<SQPostsModel> posts;

				@Override
				protected Exception doInBackground(Void... params) {
					try {
						isLooding = true;
						AVQuery<SQPostsModel> query = AVQuery
								.getQuery("SQPosts");
						query.orderByDescending("isTop");
						query.addAscendingOrder("createdAt");
						query.whereExists("user");
						query.include("user");
						query.include("photos");
						query.whereEqualTo("isMain", true);
						if (!tagObj.equals("全部")) {
							query.whereEqualTo("tagObjectId", tagObj);
						} else {
							query.whereEqualTo("isAll", true);
						}
						query.limit(PAGE_SIZE);
						query.skip(PAGE_SIZE * currentPage);
						posts = query.find();
					} catch (Exception e) {
						return e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Exception e) {
					super.onPostExecute(e);
					showPage(e, posts, loadTag, loadSortMode, loadPage);
				}
			}.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Sorts by browse count after pinned posts and sets sortMode to 2, so later updateData calls keep
	 * this order.
	 */
	public void sortByHeat() {
		// Set before the busy check, so a load already running reloads through updateData in mode
		// 2. The order of skip and limit below does not change the result.
		sortMode = 2;
		try {
			currentPage = 0;
			if (isLooding == true) {
				return;
			}
			new AsyncTask<Void, Void, Exception>() {
				private final String loadTag = tagObj;
				private final int loadSortMode = sortMode;
				private final int loadPage = currentPage;
				private List<SQPostsModel> posts;

				@Override
				protected Exception doInBackground(Void... params) {
					try {
						isLooding = true;
						AVQuery<SQPostsModel> query = AVQuery
								.getQuery("SQPosts");
						query.orderByDescending("isTop");
						query.addDescendingOrder("browse");
						query.whereExists("user");
						query.include("user");
						query.include("photos");
						query.whereEqualTo("isMain", true);
						if (!tagObj.equals("全部")) {
							query.whereEqualTo("tagObjectId", tagObj);
						} else {
							query.whereEqualTo("isAll", true);
						}
						query.skip(PAGE_SIZE * currentPage);
						query.limit(PAGE_SIZE);
						posts = query.find();
					} catch (Exception e) {
						return e;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Exception e) {
					super.onPostExecute(e);
					showPage(e, posts, loadTag, loadSortMode, loadPage);
				}
			}.execute();
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// rootView is reused by onCreateView, so it must be removed from its old parent before it
		// can be added to a new container.
		ViewGroup parent = (ViewGroup) ((ViewGroup) rootView.getParent());
		parent.removeView(rootView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
	}
}
