/*
 * Lets the user search posts by keyword and lists the matches. Tapping the title bar's search text
 * calls load(). load() runs an AsyncTask that shows a wait dialog and fetches main posts from the
 * cloud class "SQPosts" whose title or content contains the typed text. It then hands the list to
 * SQPostsAdapter. Each row built by the adapter starts three more background queries: the author's
 * level through setLv, a JYTarento badge, and a reply count. Each row also builds a strip of up to
 * four photos that opens an image pager. The dialog field is shared by load() and onDestroy(), and
 * sqExpmodel is overwritten by every row's level query.
 */
package com.obbevik.ui.publishposts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.JYComment;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.SQExpModel;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.ListViewForScrollView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchPostsActivity extends Activity {
	private EditText editText;
	private ListViewForScrollView sameFilterGrid;
	// 标题条
	private TitleRelativeLayout mTitleCityBar;
	/**
	 * Written by the background query in load() and read in onPostExecute once the task finishes.
	 */
	List<SQPostsModel> jyGoodsModels;
	private List<List<JYGoodsModel>> listsModels;
	private Dialog dialog;
	/**
	 * Becomes true only after a search query returns without throwing.
	 */
	private Boolean blog = false;
	/**
	 * One instance shared by all rows; every level callback replaces it with the first SQExp
	 * record it receives.
	 */
	private SQExpModel sqExpmodel = new SQExpModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_posts);
		editText = (EditText) findViewById(R.id.editText);
		sameFilterGrid = (ListViewForScrollView) findViewById(R.id.sameFilterGrid);
		mTitleCityBar = (TitleRelativeLayout) findViewById(R.id.mTitleCityBar);
		// Clicking the title bar closes the search screen.
		mTitleCityBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Whitespace-only input is rejected by the trim check and shows a toast instead of
		// querying. load() itself reads the untrimmed text, so any surrounding spaces become part
		// of the search term.
		mTitleCityBar.addTextView("搜索", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editText.getText().toString().trim().equals("")) {
					load();
				} else {
					MainUtils.showToast(getApplication(), "输入内容不能为空");
				}
			}
		});

	}

	private void load() {
		// Reset on every search.
		listsModels = new ArrayList<List<JYGoodsModel>>();
		// The task's result is the caught Exception, so null means the query succeeded and
		// jyGoodsModels holds the results.
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is created on the UI thread before the background work starts, so
				// onPostExecute and onDestroy can find it in the field.
				dialog = MainUtils.showWaitDialog(SearchPostsActivity.this);
				dialog.show();
			}

			protected Exception doInBackground(Void... params) {

				try {
					// whereContains is a substring match, so searching "bike" also matches "bikes"
					// in the title.
					AVQuery<SQPostsModel> query1 = AVQuery.getQuery("SQPosts");
					query1.whereContains("title", editText.getText()
							.toString());
					AVQuery<SQPostsModel> query2 = AVQuery.getQuery("SQPosts");
					query2.whereContains("content", editText.getText()
							.toString());
					List<AVQuery<SQPostsModel>> queries = new ArrayList<AVQuery<SQPostsModel>>();
					queries.add(query1);
					queries.add(query2);
					// The or-query matches a post if either the title query or the content query
					// matches. The whereExists and whereEqualTo constraints added next apply to
					// the combined query, so only main posts that have a user are returned.
					AVQuery<SQPostsModel> query4 = AVQuery.or(queries);
					query4.whereExists("user");
					query4.whereEqualTo("isMain", true);
					// Including the photos, user and like pointers fetches them in the same
					// request. The adapter reads the author's avatar and nickName straight from
					// model.getUser().
					query4.include("photos");
					query4.include("user");
					query4.include("like");
					// find() blocks until the server answers, which is why it runs in
					// doInBackground rather than on the UI thread.
					jyGoodsModels = query4.find();
					blog = true;

				} catch (Exception e) {
					e.printStackTrace();
					// Returning the exception carries it to onPostExecute, which shows its message
					// on the UI thread.
					return e;
				}
				return null;
			}

			/**
			 * 现在在UI线程里面
			 */
			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (e != null) {
					MainUtils.showToast(SearchPostsActivity.this,
							e.getLocalizedMessage());
				} else {
					// An empty result still installs a new adapter, so any earlier results are
					// cleared from the list as well as the toast being shown.
					if (jyGoodsModels.size() == 0) {
						MainUtils.showToast(getApplication(), "没有搜索到相关的帖子内容");
					}
					sameFilterGrid.setAdapter(new SQPostsAdapter(
							SearchPostsActivity.this, jyGoodsModels));

				}

			}
		}.execute();

	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the wait dialog from outliving the activity when the screen is
		// closed during a search.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Maps experience points to a level from 1 to 20. The bands are 20, 30 and 50 points wide,
	 * then 100 points up to 700, 200 up to 1700 and 300 up to 3200. For example, 750 falls in
	 * 700–899 and gives level 10, while 3200 or more gives 20. Negative values match no branch and
	 * keep the default 1.
	 */
	public int setLv(int expint) {
		int mLeaveLv = 1;
		int exp = expint;
		if (exp >= 0 && exp < 20) {
			mLeaveLv = 1;
		} else if (exp >= 20 && exp < 50) {
			mLeaveLv = 2;
		} else if (exp >= 50 && exp < 100) {
			mLeaveLv = 3;
		} else if (exp >= 100 && exp < 200) {
			mLeaveLv = 4;
		} else if (exp >= 200 && exp < 300) {
			mLeaveLv = 5;
		} else if (exp >= 300 && exp < 400) {
			mLeaveLv = 6;
		} else if (exp >= 400 && exp < 500) {
			mLeaveLv = 7;
		} else if (exp >= 500 && exp < 600) {
			mLeaveLv = 8;
		} else if (exp >= 600 && exp < 700) {
			mLeaveLv = 9;
		} else if (exp >= 700 && exp < 900) {
			mLeaveLv = 10;
		} else if (exp >= 900 && exp < 1100) {
			mLeaveLv = 11;
		} else if (exp >= 1100 && exp < 1300) {
			mLeaveLv = 12;
		} else if (exp >= 1300 && exp < 1500) {
			mLeaveLv = 13;
		} else if (exp >= 1500 && exp < 1700) {
			mLeaveLv = 14;
		} else if (exp >= 1700 && exp < 2000) {
			mLeaveLv = 15;
		} else if (exp >= 2000 && exp < 2300) {
			mLeaveLv = 16;
		} else if (exp >= 2300 && exp < 2600) {
			mLeaveLv = 17;
		} else if (exp >= 2600 && exp < 2900) {
			mLeaveLv = 18;
		} else if (exp >= 2900 && exp < 3200) {
			mLeaveLv = 19;
		} else if (exp >= 3200) {
			mLeaveLv = 20;
		}

		return mLeaveLv;
	}

	/**
	 * Builds one row per search result using the list and mInflate members inherited from
	 * TedoBaseAdapter.
	 */
	private class SQPostsAdapter extends TedoBaseAdapter<SQPostsModel> {

		public SQPostsAdapter(Context context, List<SQPostsModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {

			final SQPostsModel model = list.get(position);
			// Rows are recycled, so every view below has its text, visibility or listener set
			// again for the current post rather than trusting what the reused view holds.
			if (convertView == null) {
				convertView = mInflate.inflate(
						R.layout.item_dynamic_diaplay5, null);
			}
			ImageView itemTopImage = (ImageView) ViewHolder.findViewById(
					convertView, R.id.itemTopImage);
			itemTopImage.setVisibility(View.GONE);
			if (model.getIsTop()) {
				itemTopImage.setVisibility(View.VISIBLE);
			} else {
				itemTopImage.setVisibility(View.GONE);
			}
			LinearLayout startDetails = (LinearLayout) ViewHolder.findViewById(
					convertView, R.id.startDetails);
			LinearLayout itemPostsDetailsBotton = (LinearLayout) ViewHolder
					.findViewById(convertView, R.id.itemPostsDetailsBotton);
			// This area and the details button below both open PostsPlayActivity with the post's
			// objectId.
			startDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(SearchPostsActivity.this,
							PostsPlayActivity.class);
					startActivity(intent);
				}
			});

			itemPostsDetailsBotton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("objectId", model.getObjectId());
							intent.setClass(SearchPostsActivity.this,
									PostsPlayActivity.class);
							startActivity(intent);
						}
					});
			final RelativeLayout mytarentoRelativity = (RelativeLayout) ViewHolder
					.findViewById(convertView, R.id.mytarentoRelativity);

			final TextView lvNameCount = (TextView) ViewHolder.findViewById(
					convertView, R.id.lvNameCount);

			// Looks up the author's SQExp record to show a level. The first record's exp goes
			// through setLv, no record shows "1", and an error leaves the text unchanged.
			AVQuery<SQExpModel> query = AVQuery.getQuery("SQExp");
			// createWithoutData builds a _User pointer from the id alone, which is what the user
			// pointer field is compared against.
			query.whereEqualTo("user", AVObject.createWithoutData("_User",
					model.getUser().getObjectId()));
			query.findInBackground(new FindCallback<SQExpModel>() {
				@Override
				public void done(List<SQExpModel> avObjects, AVException e) {

					if (e == null) {
						if (avObjects != null && avObjects.size() > 0) {
							sqExpmodel = avObjects.get(0);
								lvNameCount.setText(""
										+ setLv(sqExpmodel.getExp()));
						} else {
							lvNameCount.setText("1");
						}
					}
				}
			});

			// A JYTarento record of type 1 for the author shows the mytarentoRelativity badge; an
			// error or no record hides it.
			AVQuery<AVObject> querygoods3 = AVQuery.getQuery("JYTarento");
			querygoods3.whereEqualTo("user", AVObject.createWithoutData(
					"_User", model.getUser().getObjectId()));
			querygoods3.whereEqualTo("type", 1);
			querygoods3.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(List<AVObject> avObjects, AVException e) {
					if (e == null && avObjects != null
							&& avObjects.size() > 0) {
						mytarentoRelativity.setVisibility(View.VISIBLE);

					} else {
						mytarentoRelativity.setVisibility(View.GONE);

					}

				}
			});
			RelativeLayout mRelativiLay = (RelativeLayout) ViewHolder
					.findViewById(convertView, R.id.mRelativiLay);
			// If the author is the logged-in user, TransMeActivity opens with no extras. Anyone
			// else opens TransOtherActivity with the author's id. The avatar below uses the same
			// rule.
			mRelativiLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AVUser.getCurrentUser() != null
							&& AVUser.getCurrentUser().getObjectId()
									.equals(model.getUser().getObjectId())) {
						Intent intent = new Intent();
						intent.setClass(SearchPostsActivity.this,
								TransMeActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(SearchPostsActivity.this,
								TransOtherActivity.class);
						intent.putExtra("objectId", model.getUser()
								.getObjectId());
						startActivity(intent);
					}

				}
			});
			TextView commentTime = (TextView) ViewHolder.findViewById(
					convertView, R.id.commentTime);
			// A post without a creation time leaves the time text as the layout or a recycled row
			// left it.
			if (model.getCreatedAt() != null) {
				commentTime.setText(StringUtils.getTime(model.getCreatedAt()));
			}
			TextView title = (TextView) ViewHolder.findViewById(convertView,
					R.id.commentTitle);
			title.setText(model.getTitle());
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(SearchPostsActivity.this,
							PostsPlayActivity.class);
					startActivity(intent);
				}
			});

			TextView content = (TextView) ViewHolder.findViewById(convertView,
					R.id.commentContent);
			content.setText(model.getContent());

			TextView browseCountposts = (TextView) ViewHolder.findViewById(
					convertView, R.id.browseCountposts);
			// Counts of 999 or more are shown as "999+", so 998 shows "998" and 999 shows "999+".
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
					intent.setClass(SearchPostsActivity.this,
							PostsPlayActivity.class);
					startActivity(intent);
				}
			});
			ImageView commentAvator = (ImageView) ViewHolder.findViewById(
					convertView, R.id.commentAvator);
			// The launcher icon is set first as a placeholder, so a post whose author has no
			// avatar does not keep a recycled row's image.
			commentAvator.setImageResource(R.drawable.ic_launcher);
			if (model.getUser().getAVFile("avatar") != null) {
				MainUtils.showImage(commentAvator, model.getUser()
						.getAVFile("avatar").getUrl(), true);
			}
			commentAvator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AVUser.getCurrentUser() != null
							&& AVUser.getCurrentUser().getObjectId()
									.equals(model.getUser().getObjectId())) {
						Intent intent = new Intent();
						intent.setClass(SearchPostsActivity.this,
								TransMeActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(SearchPostsActivity.this,
								TransOtherActivity.class);
						intent.putExtra("objectId", model.getUser()
								.getObjectId());
						startActivity(intent);
					}

				}
			});

			final TextView item_text_message = (TextView) ViewHolder
					.findViewById(convertView, R.id.item_text_message);
			// Replies are stored in the same SQPosts class and point back to their main post
			// through mainSQPostsObjectId.
			AVQuery<JYComment> commentQuery = new AVQuery<JYComment>(
					"SQPosts");
			commentQuery.whereEqualTo("mainSQPostsObjectId",
					model.getObjectId());

			// The number of replies is written as text, then parsed back to cap it. For example,
			// 150 results become "150", which parses to 150 > 99 and is replaced by "99+". Zero
			// results or an error leave the text unchanged.
			commentQuery.findInBackground(new FindCallback<JYComment>() {
				public void done(List<JYComment> avObjects, AVException e) {
					if (e == null) {
						if (avObjects != null && avObjects.size() > 0) {
							item_text_message.setText("" + avObjects.size());
							if (Integer.parseInt(item_text_message.getText()
									.toString()
									.trim()) > 99) {
								item_text_message.setText("99+");
							}
						}
					}
				}
			});

			TextView contentName = (TextView) ViewHolder.findViewById(
					convertView, R.id.commentName);
			if (model.getUser() != null)
				contentName.setText(model.getUser().getString("nickName"));

			// A post with more than four photos shows only the first four, through subList.
			List<AVFile> avFiles = model.getPhotos();
			final HorizontalListView postsList = (HorizontalListView) ViewHolder
					.findViewById(convertView, R.id.postsList);
			if (avFiles != null && avFiles.size() > 0) {
				postsList.setVisibility(View.VISIBLE);
				if (avFiles.size() > 4) {
					avFiles = avFiles.subList(0, 4);
				}
				// The divider width also enters the tile width calculation below through
				// getDividerWidth().
				postsList.setDividerWidth(6);
				postsList
						.setAdapter(new TedoBaseAdapter<AVFile>(
								SearchPostsActivity.this, avFiles) {
							@Override
							public View getItemView(final int position,
									View convertView, ViewGroup parent) {
								if (convertView == null) {
									convertView = new ImageView(
											SearchPostsActivity.this);
									((ImageView) convertView)
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
									// Tile size is chosen by the post's full photo count, not the
									// truncated list. It is set only when the ImageView is first
									// created. Width is (screen − 2 × list left offset − 3 ×
									// divider) divided by 1.5, 2, 3 or 4. With a 1080 screen, left
									// 30 and divider 6, that gives 1002: one photo is 668 wide and
									// 720 high, two are 501 × 540, and four or more are 250 × 270
									// after integer division.
									if (model.getPhotos().size() == 1) {
										int ivw = (int) ((MainUtils
												.getWidth(SearchPostsActivity.this)
												- postsList.getLeft() * 2 - postsList
												.getDividerWidth() * 3) / 1.5);
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
												ivw,
												(int) (MainUtils
														.getWidth(SearchPostsActivity.this) / 1.5));
										convertView.setLayoutParams(params);
									} else if (model.getPhotos().size() == 2) {
										int ivw = (MainUtils
												.getWidth(SearchPostsActivity.this)
												- postsList.getLeft() * 2 - postsList
												.getDividerWidth() * 3) / 2;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
												ivw,
												(MainUtils
														.getWidth(SearchPostsActivity.this)) / 2);
										convertView.setLayoutParams(params);
									} else if (model.getPhotos().size() == 3) {
										int ivw = (MainUtils
												.getWidth(SearchPostsActivity.this)
												- postsList.getLeft() * 2 - postsList
												.getDividerWidth() * 3) / 3;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
												ivw,
												(MainUtils
														.getWidth(SearchPostsActivity.this)) / 3);
										convertView.setLayoutParams(params);
									} else if (model.getPhotos().size() > 3) {
										int ivw = (MainUtils
												.getWidth(SearchPostsActivity.this)
												- postsList.getLeft() * 2 - postsList
												.getDividerWidth() * 3) / 4;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(
												ivw,
												(MainUtils
														.getWidth(SearchPostsActivity.this)) / 4);
										convertView.setLayoutParams(params);
									} else if (model.getPhotos().size() == 0) {
										convertView
												.setVisibility(View.GONE);
									}

								}
								((ImageView) convertView)
										.setImageResource(R.drawable.bgoccupied);
								// The click sends every URL in this adapter's list, up to four,
								// plus the tapped position, so the pager opens on the same photo.
								if (model.getPhotos() != null) {
									convertView
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													ArrayList<String> urls_3 = new ArrayList<String>();
													for (int i = 0; i < list
															.size(); i++) {
														urls_3.add(i, list
																.get(i)
																.getUrl());
													}

													Intent intentnew = new Intent(
															SearchPostsActivity.this,
															ImagePagerActivity.class);
													intentnew.putExtra(
															"image_urls",
															urls_3);
													intentnew
															.putExtra(
																	"image_index",
																	position);
													startActivity(intentnew);

												}

											});

								}

								// A 300×300 thumbnail is requested for URLs longer than two
								// characters. When the strip holds a single photo, a 600×600
								// thumbnail is requested right after it for the larger tile.
								if (list.size() >= 1
										&& list.get(position) != null
										&& list.get(position).getUrl().length() > 2) {
									MainUtils
											.showImage(
													(ImageView) convertView,
													list.get(position)
															.getThumbnailUrl(
																	true, 300,
																	300), true);
									if (list.size() == 1) {
										MainUtils
												.showImage(
														(ImageView) convertView,
														list.get(position)
																.getThumbnailUrl(
																		true,
																		600,
																		600),
														true);
									}
								}

								return convertView;
							}

						});
			} else {
				// Posts without photos hide the whole strip, so a recycled row does not show
				// another post's images.
				postsList.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

}
