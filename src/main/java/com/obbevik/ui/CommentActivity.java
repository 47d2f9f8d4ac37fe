/*
 * Shows the current user's comments and store notices as two tabs on one screen. onCreate sets up
 * the views and then calls SetCommentNotice(0) to fill the first list. Tapping a tab moves the
 * underline, switches which ListView is visible and calls SetCommentNotice with 0 or 1, which
 * reloads that list from the backend every time. Tab 0 fetches the user's ECComment rows and, on a
 * background thread, runs one blocking ECReply query per comment to attach its replies. Tab 1
 * fetches type-3 ECMessage rows sent to the user, marks each one read and lists those whose store
 * has a logo.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.adapter.CommentAdapter;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.model.ReplayModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论中心
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Created empty by loadData. The comment tab builds its rows into a separate local list in
	 * SetCommentNotice, not into this one.
	 */
	private List<CommentModel> commentModels;
	private int start = 0, currentCount = 0;
	/**
	 * Both lists use this activity as their scroll listener, so these hold the positions of
	 * whichever list scrolled last.
	 */
	private int firstItem = 0;
	private int visibleItemCount = 0;
	private LayoutInflater mInflater;
	private View footer;

	private TitleRelativeLayout mtitle_relative_xx;
	private TextView xx_tab_1;
	private TextView xx_tab_2;
	private ImageView iv_bottom_line;
	private ListView listComment, listComment2;
	/**
	 * Screen width in pixels and half of it. itemWidth is both the underline's width and the
	 * horizontal offset of the underline under the second tab.
	 */
	private int width;
	private int itemWidth;
	private static final int PAGER_NUMBER = 5;
	/**
	 * The selected tab: 0 for comments, 1 for notices. It is passed to SetCommentNotice.
	 */
	private int number = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_comment);
		// initView must run before the title listener is set and before the first load, because
		// both use the views it looks up.
		initView();
		loadData();
		mtitle_relative_xx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first tab loads on start; the second loads only after its tab is tapped.
		SetCommentNotice(number);
	}

	private void loadData() {
		commentModels = new ArrayList<CommentModel>();
	}

	private void initView() {
		WindowManager window = getWindowManager();
		Display display = window.getDefaultDisplay();
		// For example, a 720-pixel-wide display gives an itemWidth of 360.
		width = display.getWidth();
		itemWidth = width / 2;
		listComment = (ListView) this.findViewById(R.id.listComment);
		listComment2 = (ListView) this.findViewById(R.id.listComment2);
		listComment.setOnScrollListener(this);
		listComment2.setOnScrollListener(this);
		mtitle_relative_xx = (TitleRelativeLayout) findViewById(R.id.mtitle_relative_xx);
		xx_tab_1 = (TextView) findViewById(R.id.xx_tab_1);
		xx_tab_2 = (TextView) findViewById(R.id.xx_tab_2);
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		xx_tab_1.setOnClickListener(this);
		xx_tab_2.setOnClickListener(this);

		// The cast needs the underline's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) iv_bottom_line
				.getLayoutParams();
		mParams.width = itemWidth;
		iv_bottom_line.setLayoutParams(mParams);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& commentModels != null
				&& commentModels.size() > 0
				&& firstItem + visibleItemCount > commentModels.size()) {
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records the positions; onScrollStateChanged compares their sum with the size of
		// commentModels.
		this.firstItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.xx_tab_1) {
			xx_tab_1.setTextColor(getResources().getColor(R.color.pay_red01));
			// Removes any compound drawables from the tapped tab's text.
			xx_tab_1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			xx_tab_2.setTextColor(getResources().getColor(R.color.black));
			// From-X and to-X are both 0, so the underline jumps back under the first tab rather
			// than sliding there.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			iv_bottom_line.startAnimation(animation);
			number = 0;
			listComment.setVisibility(View.VISIBLE);
			listComment2.setVisibility(View.GONE);
			SetCommentNotice(number);
		} else if (v.getId() == R.id.xx_tab_2) {
			xx_tab_2.setTextColor(getResources().getColor(R.color.pay_red01));
			xx_tab_2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			xx_tab_1.setTextColor(getResources().getColor(R.color.black));
			// From-X and to-X are both itemWidth, so the underline jumps half the screen to the
			// right, under the second tab; on a 720-wide screen that is 360 pixels.
			TranslateAnimation animation = new TranslateAnimation(itemWidth,
					itemWidth, 0, 0);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			iv_bottom_line.startAnimation(animation);
			number = 1;
			listComment2.setVisibility(View.VISIBLE);
			listComment.setVisibility(View.GONE);
			SetCommentNotice(number);
		}

	}

	/**
	 * Reloads the list for tab xh from the backend on every call. Values other than 0 and 1 do
	 * nothing.
	 */
	public void SetCommentNotice(int xh) {
		if (xh == 0) {
			// The progress dialog is used only by the comment tab. Every path of its callback
			// dismisses it, including errors and empty results.
			final Dialog dialog = CommonMethod.showMyDialog(CommentActivity.this);
			dialog.show();
			final ArrayList<CommentModel> strList = new ArrayList<CommentModel>();
			AVQuery<AVObject> commentQuery = AVQuery.getQuery("ECComment");
			// Sorts newest first by last update. Including images, installation and commentUser
			// returns those pointers as full objects, so the background loop can read their fields
			// without further fetches.
			commentQuery.orderByDescending("updatedAt");
			commentQuery.include("images");
			commentQuery.include("installation");
			commentQuery.include("commentUser");
			// Only comments whose commentUser is the logged-in user are returned.
			commentQuery.whereEqualTo("commentUser", AVUser.getCurrentUser());
			commentQuery.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(final List<AVObject> list, AVException e) {
					if (e == null && list != null && list.size() > 0) {
						// The reply lookups call the blocking find, so the whole loop runs off the
						// main thread. onPostExecute then sets the adapter on the main thread once
						// every row is built.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								for (AVObject commentFile : list) {
									CommentModel commentModel = new CommentModel();
									AVQuery<AVObject> replayQuery = AVQuery
											.getQuery("ECReply");
									replayQuery.include("from");
									replayQuery.include("fromInstallation");
									replayQuery.orderByAscending("updatedAt");
									// Replies are matched by a pointer to this comment and listed
									// oldest first.
									replayQuery.whereEqualTo("mainComment",
											AVObject.createWithoutData(
													"ECComment",
													commentFile.getObjectId()));
									ArrayList<ReplayModel> replays = new ArrayList<ReplayModel>();
									try {
										List<AVObject> replayFiles = replayQuery
												.find();
										// setReplay is called only when at least one reply was
										// found; a comment without replies keeps its replay list
										// unset.
										if (replayFiles != null
												&& replayFiles.size() > 0) {
											for (AVObject replayFile : replayFiles) {
												ReplayModel replay = new ReplayModel();
												replay.setContent(replayFile
														.getString("content"));
												AVUser avUser = (AVUser) replayFile
														.getAVObject("from");
												// A reply with no from user gets the fixed
												// anonymous-user name instead of a nickname.
												if (avUser != null) {
													replay.setFrom_name(avUser
															.getString("nickName"));
												} else {
													replay.setFrom_name("匿名用户");
												}
												replays.add(replay);

											}
											commentModel.setReplay(replays);
										}
									} catch (AVException e1) {
										// If the reply query fails, the error is logged and the
										// comment is still added, without replies.
										e1.printStackTrace();
									}
									commentModel.setUid(commentFile
											.getObjectId());
									AVUser avUser = (AVUser) commentFile
											.getAVObject("commentUser");
									// When there is a commentUser, the row shows that user's
									// nickname and the reply id is the user's object id. Otherwise
									// the comment is marked anonymous and the reply id comes from
									// the installation, if there is one.
									if (avUser != null) {
										commentModel.setUname(avUser
												.getString("nickName"));
										commentModel.setReplyId(avUser
												.getObjectId());
										commentModel.setIsAnonymity(false);
										// The avatar URL is set only when the user has an avatar
										// file.
										if (avUser.getAVFile("avatar") != null) {
											commentModel.setAvatar(avUser
													.getAVFile("avatar")
													.getUrl());
										}
									} else {
										commentModel.setIsAnonymity(true);
										AVInstallation install = (AVInstallation) commentFile
												.getAVObject("installation");
										if (install != null) {
											commentModel.setReplyId(install
													.getObjectId());
										}
										commentModel.setUname("匿名用户");
									}
									// Shows the creation time, not the update time used for
									// sorting, as year-month-day hour:minute:second.
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									commentModel.setcTime(sdf
											.format(commentFile.getCreatedAt()));
									commentModel.setContent(commentFile
											.getString("content"));
									// Images are copied only when the comment has an images list.
									if ((ArrayList) commentFile
											.getList("images") != null) {
										commentModel
												.setImages((ArrayList) commentFile
														.getList("images"));
									}
									strList.add(commentModel);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								super.onPostExecute(aVoid);
								listComment.setAdapter(new CommentAdapter(
										CommentActivity.this, strList));
								dialog.dismiss();
							}
						}.execute();
					} else {
						// On an empty or failed result the dialog closes and the list keeps its
						// old adapter. A toast appears only when there was an error.
						dialog.dismiss();
						if (e != null) {
							MainUtils.showToast(getApplication(), e.getLocalizedMessage());
						}
					}
				}
			});
		} else if (xh == 1) {
			// Notices are ECMessage rows with type 3 and application 1 whose receiver is the
			// current user. Including store makes its logo readable.
			AVQuery<AVObject> mquery = AVQuery.getQuery("ECMessage");
			mquery.whereEqualTo("type", 3);
			mquery.whereEqualTo("application", 1);
			mquery.whereEqualTo("receiver", AVUser.getCurrentUser());
			mquery.include("store");
			mquery.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(final List<AVObject> list, AVException e) {
					// On an error or zero rows, the notice list keeps whatever adapter it already
					// had.
					if (e == null && list != null && list.size() > 0) {
						// The notice date is shown as year, month and day only, with no time.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日");
						final ArrayList<HashMap<String, String>> mnotice = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> notice;

						for (int i = 0; i < list.size(); i++) {
							AVObject replyFile = list.get(i);
							// Every fetched notice is marked read and saved in the background,
							// even those skipped below.
							replyFile.put("isRead", true);
							replyFile.saveInBackground();
							AVObject object = replyFile.getAVObject("store");
							// Only notices whose store has a logo become rows, so the list can be
							// shorter than the query result.
							if (object != null
									&& object.getAVFile("logo") != null) {
								notice = new HashMap<String, String>();
								notice.put("mImage_notice", object.getAVFile(
										"logo").getUrl());
								notice.put("mshop_notice_title",
										replyFile.getString("title"));
								notice.put("mshop_notice_content",
										replyFile.getString("content"));
								notice.put(
										"mshop_notice_time",
										sdf.format(replyFile.getCreatedAt())
												+ "");
								mnotice.add(notice);
							}
						}
						SimpleAdapter createNoticeAdapter = new SimpleAdapter(
								CommentActivity.this,
								mnotice,
								R.layout.item_comment_notice,
								new String[] { "mImage_notice",
										"mshop_notice_title",
										"mshop_notice_content",
										"mshop_notice_time", },
								new int[] { R.id.mImage_notice,
										R.id.mshop_notice_name,
										R.id.mshop_notice_title,
										R.id.mshop_notice_time,

								});

						// Each row is inflated fresh with no reuse. The map keys filled above are
						// read back here: the notice title goes into the name view and the content
						// into the title view.
						listComment2
								.setAdapter(new TedoBaseAdapter<HashMap<String, String>>(
										getApplication(), mnotice) {
									@Override
									public View getItemView(int position,
											View convertView, ViewGroup parent) {
										View view1 = null;
										view1 = mInflate.inflate(
												R.layout.item_comment_notice,
												null);
										// 把使用的控件，放到零时变量里面
										TextView mshopnoticetime = (TextView) view1
												.findViewById(R.id.mshop_notice_time);
										TextView mshopnoticetitle = (TextView) view1
												.findViewById(R.id.mshop_notice_title);
										TextView mshopnoticename = (TextView) view1
												.findViewById(R.id.mshop_notice_name);
										CircleImageView mImagenotice = (CircleImageView) view1
												.findViewById(R.id.mImage_notice);
										mshopnoticetime.setText(this.list.get(
												position).get(
												"mshop_notice_time"));
										mshopnoticename.setText(this.list.get(
												position).get(
												"mshop_notice_title"));
										mshopnoticetitle.setText(this.list.get(
												position).get(
												"mshop_notice_content"));
										MainUtils
												.showImage(
														mImagenotice,
														this.list.get(position)
																.get("mImage_notice"),
														true);
										return view1;
									}
								});
					}
				}
			});
		}
	}
}
