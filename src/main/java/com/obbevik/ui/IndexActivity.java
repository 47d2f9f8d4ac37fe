/*
 * Hosts the app's main tabbed screen: a bottom bar of tabs swaps fragments in one content
 * container, and the title bar's icons, title and search controls are shown or hidden to match the
 * chosen tab. onCreate binds the views, routes their taps to the single onClick switch, attaches a
 * right-side sliding menu and opens the transaction tab (index 6). It also starts two background
 * loads: the unread message count and the community tag list. setTabSelection creates each
 * fragment on first use and afterwards only hides or shows it, so every tab keeps its state across
 * switches. SharedPreferences flags make several tip screens appear only once, and the back key is
 * handled as press-twice-to-leave.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.SDKInitializer;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.fragment.AnimationFragment;
import com.obbevik.fragment.BrandsFragment;
import com.obbevik.fragment.ConsultFragment;
import com.obbevik.fragment.FeaturrdsFragment;
import com.obbevik.fragment.MeFragment;
import com.obbevik.fragment.NewConsultFragment;
import com.obbevik.fragment.RightMenuFragment;
import com.obbevik.fragment.ShopFragment;
import com.obbevik.fragment.TransactionFragment01;
import com.obbevik.ui.dialog.DialogRightActivity;
import com.obbevik.ui.dialog.DialogTipActivity;
import com.obbevik.ui.publish.PublishActivity01;
import com.obbevik.ui.publishposts.PostsActivity01;
import com.obbevik.ui.publishposts.PostsFragment;
import com.obbevik.ui.publishposts.SearchPostsActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.SQPostsTagModel;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so that one onClick method handles taps on every view registered in
 * initListener, switching on the view id.
 */
public class IndexActivity extends FragmentActivity implements OnClickListener {

	// 四个Tab布局
	private LinearLayout index_animation, index_me, index_consult, index_addRelease,
			index_Transaction, msgLayout, mLayout_Shop, mLayout_dongman;
	private LinearLayout mBtnTransaction;
	private ImageView no_message_tip, mImage_setting, addPosts, postsSetting, back_home, mImage_consult, mImage_Transaction,
			mImage_animation, mImage_me, mImageSearch,mImageSearchPosts, tv_msg;

	private TextView BtnShequ, tv_title, no_message_num, mText_consult,
			mText_me,  mText_animation;
	private TextView mText_brand, mText_shop, mText_brand_shop;

	/**
	 * Right-side drawer built in initSlidingMenu; swiping is turned off, so it opens only through
	 * toggle() from the settings icon.
	 */
	private SlidingMenu menu;
	/**
	 * Each tab fragment stays null until setTabSelection first selects its tab and is reused after
	 * that; hideFragments and the click handlers check these fields for null before using them.
	 */
	private ShopFragment shopFragment;
	private BrandsFragment brandsFragment;
	private NewConsultFragment consultFragment;
	private ConsultFragment consultFragment1;
	private PostsFragment postsFragment;
	private AnimationFragment animationFragment;
	private FeaturrdsFragment featurrdsFragment;
	private MeFragment meFragment;
	private TransactionFragment01 transFragment;
	private LinearLayout ll_local;
	private int index;
	
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}


	private Handler mHandler;

	private SharedPreferences sp;

	/**
	 * Holds the sort menu last built by getPopWindow; the menu item listeners dismiss it through
	 * this field.
	 */
	private PopupWindow popupWindow;

	// 标签帖
	private GridViewForScrollView LabelView;
	/**
	 * Tag models from the last successful setLabel query, in ascending sort order; the grid
	 * adapter and each cell's click listener look entries up by position.
	 */
	private ArrayList<SQPostsTagModel> strListTag;
	
	private EditText shopSearch;
	private RelativeLayout title_bar;

	/**
	 * Builds the screen in a fixed order: the layout must be set before initView looks up views,
	 * and initListener dereferences those views. The first-launch tip, the default transaction-tab
	 * state and the unread-count and tag loads follow.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// 在使用SDK各组件之前初始化context信息
		SDKInitializer.initialize(getApplication());
		fragmentManager = getSupportFragmentManager();
		initView();
		initListener();
		// 初始化完view再运行该方法
		initSlidingMenu();
		try {
			index = 1;
		} catch (Exception e) {
			index = 0;
		}
		// DialogTipActivity is shown only while the "XZwp1" flag is absent or true; the flag is
		// written false right after, so the tip appears on the first launch only.
		sp = CommonMethod.getPreferences(getApplicationContext());
		Editor editor = sp.edit();
		// 首次进入时显示提示
		if (sp.getBoolean("XZwp1", true)) {
			Intent intent = new Intent();
			intent.setClass(getApplication(), DialogTipActivity.class);
			startActivity(intent);
		}
		editor.putBoolean("XZwp1", false);
		editor.commit();
		
		// Puts the title bar into the same transaction-tab state that a tap on index_Transaction
		// sets up.
		mLayout_dongman.setVisibility(View.VISIBLE);
		title_bar.setBackgroundResource(R.color.me_bg_all);
		ll_local.setVisibility(View.GONE);
		msgLayout.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("闲置交易");
		title_bar.setBackgroundResource(R.color.me_bg_all);
		defaultAllBack();
		
		// 6 selects TransactionFragment01, so it is the fragment visible at start-up.
		setTabSelection(6);

		shopSearch.setVisibility(View.GONE);
		mImage_setting.setVisibility(View.GONE);
		addPosts.setVisibility(View.GONE);
		postsSetting.setVisibility(View.GONE);
		msgLayout.setVisibility(View.VISIBLE);
		mImageSearch.setVisibility(View.VISIBLE);
		mImageSearchPosts.setVisibility(View.GONE);
		// Sets the selected-state transaction icon after defaultAllBack has reset it to the plain
		// one.
		mImage_Transaction.setImageResource(R.drawable.index_xianzhi_bk);
		// The unread badge is refreshed only when a user is signed in; the callback hides both
		// badge views for a count of 0 and otherwise shows the number as text, for example 3 shows
		// "3".
		if (AVUser.getCurrentUser() != null) {
			MessageActivity
					.getMessageCount(new MessageActivity.OnCountCallBack() {
						@Override
						public void getCount(int count) {
							if (count == 0) {
								no_message_tip.setVisibility(View.GONE);
								no_message_num.setVisibility(View.GONE);
							} else {
								no_message_tip.setVisibility(View.VISIBLE);
								no_message_num.setVisibility(View.VISIBLE);
								no_message_num.setText(count + "");
							}
						}
					});
		}
		// Starts the asynchronous tag query; the tag grid is filled only when the query returns.
		setLabel();
	}

	/**
	 * Builds a dialog sized to the full screen width and height from the dialog_tip_idle layout,
	 * where a tap on the dialog_tip area dismisses it; the caller still has to call show().
	 */
	private Dialog getBottomTip() {
		final Dialog dialogBottom = new Dialog(this, R.style.Translucent_NoTitle);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_tip_idle, null);
		dialogBottom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogBottom.setContentView(view);
		dialogBottom.getWindow().setLayout(CommonMethod.getWidth(getApplicationContext()),
				CommonMethod.getHeight(getApplicationContext())
		);
		RelativeLayout iv = (RelativeLayout) view.findViewById(R.id.dialog_tip);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBottom.dismiss();
			}
		});
		return dialogBottom;
	}

	/**
	 * Same construction as getBottomTip, but inflates the dialog_tip_right layout.
	 */
	private Dialog getBottomRight() {
		final Dialog dialogBottom = new Dialog(this, R.style.Translucent_NoTitle);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_tip_right, null);
		dialogBottom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogBottom.setContentView(view);
		dialogBottom.getWindow().setLayout(CommonMethod.getWidth(getApplicationContext()),
				CommonMethod.getHeight(getApplicationContext())
		);
		RelativeLayout iv = (RelativeLayout) view.findViewById(R.id.dialog_tip);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBottom.dismiss();
			}
		});
		return dialogBottom;
	}

	/**
	 * Refreshes the unread badge each time the activity returns from the stopped state, for
	 * example after the message screen closes, using the same rule as onCreate.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (AVUser.getCurrentUser() != null) {
			MessageActivity
					.getMessageCount(new MessageActivity.OnCountCallBack() {
						@Override
						public void getCount(int count) {
							if (count == 0) {
								no_message_tip.setVisibility(View.GONE);
								no_message_num.setVisibility(View.GONE);
							} else {
								no_message_tip.setVisibility(View.VISIBLE);
								no_message_num.setVisibility(View.VISIBLE);
								no_message_num.setText(count + "");
							}
						}
					});
		}
	}

	private void initSlidingMenu() {
		// 初始化侧滑栏
		menu = new SlidingMenu(this);
		// TOUCHMODE_NONE turns off swipe-to-open over the content, so only menu.toggle() opens the
		// drawer.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setMode(SlidingMenu.RIGHT);
		// The drawer takes 70% of the screen width as an integer: on a 1080-pixel-wide screen,
		// 1080 * 7 / 10 = 756 pixels.
		int slidingWidth = (int) (CommonMethod.getWidth(getApplicationContext()) * 7 / 10);
		menu.setBehindWidth(slidingWidth);
		menu.setShadowDrawable(R.drawable.shadowright);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		// Places RightMenuFragment into the menu_frame container inflated by setMenu; commit() is
		// asynchronous, so the fragment appears after onCreate returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new RightMenuFragment()).commit();
	}


	/**
	 * Routes taps from the bottom tabs and title-bar controls to this activity's onClick;
	 * shopSearch and the tag cells get their own listeners elsewhere.
	 */
	private void initListener() {
		index_consult.setOnClickListener(this);
		index_animation.setOnClickListener(this);
		index_Transaction.setOnClickListener(this);
		index_addRelease.setOnClickListener(this);
		index_me.setOnClickListener(this);
		ll_local.setOnClickListener(this);
		back_home.setOnClickListener(this);
		mImage_setting.setOnClickListener(this);
		addPosts.setOnClickListener(this);
		postsSetting.setOnClickListener(this);
		msgLayout.setOnClickListener(this);
		tv_msg.setOnClickListener(this);
		mBtnTransaction.setOnClickListener(this);
		mImageSearch.setOnClickListener(this);
		mImageSearchPosts.setOnClickListener(this);

	}

	/**
	 * Looks up every view field used by this class, so it must run after setContentView and before
	 * initListener or any visibility changes.
	 */
	private void initView() {
		mBtnTransaction = (LinearLayout) findViewById(R.id.mBtnTransaction);
		// fragment的title
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);

		// 动漫
		index_animation = (LinearLayout) findViewById(R.id.index_animation);
		// 闲置
		index_Transaction = (LinearLayout) findViewById(R.id.index_Transaction);
		// 我的消息
		msgLayout = (LinearLayout) findViewById(R.id.mMymessage);
		tv_msg = (ImageView) findViewById(R.id.tv_msg);

		// 论坛
		index_consult = (LinearLayout) findViewById(R.id.index_consult);
		// 加号
		index_addRelease = (LinearLayout) findViewById(R.id.index_addRelease);
		// 个人中心
		index_me = (LinearLayout) findViewById(R.id.index_me);
		// 标签栏的开关
		ll_local = (LinearLayout) findViewById(R.id.ll_local);
		// 顶部的关于论坛
		BtnShequ= (TextView) findViewById(R.id.CommunityTop);
		// 返回按钮
		back_home = (ImageView) findViewById(R.id.back_home);
		mImageSearch = (ImageView) findViewById(R.id.mImageSearch);
		mImageSearchPosts = (ImageView) findViewById(R.id.mImageSearchPosts);

		mImage_setting = (ImageView) findViewById(R.id.mImage_setting);
		addPosts = (ImageView) findViewById(R.id.addPosts);
		postsSetting = (ImageView) findViewById(R.id.postsSetting);
		LabelView = (GridViewForScrollView) findViewById(R.id.LabelView);

		mImage_consult = (ImageView) findViewById(R.id.mImage_consult);
		mImage_Transaction = (ImageView) findViewById(R.id.mImage_Transaction);
		mImage_me = (ImageView) findViewById(R.id.mImage_me);
		mImage_animation = (ImageView) findViewById(R.id.mImage_animation);
		mText_animation = (TextView) findViewById(R.id.mText_animation);

		mText_consult = (TextView) findViewById(R.id.mText_consult);
		mText_me = (TextView) findViewById(R.id.mText_me);
		no_message_tip = (ImageView) findViewById(R.id.no_message_tip);
		no_message_num = (TextView) findViewById(R.id.no_message_num);

		tv_title = (TextView) findViewById(R.id.tv_title);
		shopSearch = (EditText) findViewById(R.id.shopSearch);
		// Opens SearchActivity and forwards the "index" int extra that this activity was started
		// with.
		shopSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, SearchActivity.class);
				intent.putExtra("index", getIntent().getExtras().getInt("index"));
				startActivity(intent);
			}
		});
		// 动漫的尾巴条
		mLayout_dongman = (LinearLayout) findViewById(R.id.mLayout_dongman);

	}

	/**
	 * Loads tags of type 1 from the SQPostsTag class in the cloud backend, sorted by their sort
	 * field, and binds them to the tag grid. On an error, a null result or an empty list nothing
	 * changes, so the grid keeps any adapter it already had.
	 */
	public void setLabel(){
		// 初始化标签值
		AVQuery<AVObject> query = AVQuery.getQuery("SQPostsTag");
		query.orderByAscending("sort");
		query.whereEqualTo("type", 1);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null && avObjects != null
						&& avObjects.size() > 0) {
					// A fresh list for each result, so each successful call replaces the grid's
					// data instead of appending to it.
					strListTag = new ArrayList<SQPostsTagModel>();
					for (AVObject object : avObjects) {
						// Null entries are skipped; image URL and name stay unset in the model
						// when absent, while sort and objectId are always copied.
						if (object != null) {
							SQPostsTagModel zmodel = new SQPostsTagModel();
							if (object.getAVFile("image") != null)
								zmodel.setTagImage(object.getAVFile("image")
										.getUrl());
							if (object.getString("name") != null)
								zmodel.setTagName(object.getString("name"));
							zmodel.setTagSort(object.getInt("sort"));
							zmodel.setTagObjectId(object.getObjectId());
							strListTag.add(zmodel);
						}
					}

					// The adapter is created inside the callback after strListTag is filled; its
					// cells read strListTag directly by position.
					LabelView.setAdapter(new TedoBaseAdapter<SQPostsTagModel>(
							IndexActivity.this, strListTag) {
						@Override
						public View getItemView(final int position,
												View convertView, ViewGroup parent) {
							final ViewHolder zviewHolder;
							if (convertView == null) {
								zviewHolder = new ViewHolder();
								convertView = mInflate.inflate(
										R.layout.item_posts_tag, null);
								zviewHolder.tagImage = (ImageView) convertView
										.findViewById(R.id.item_tag_image);
								zviewHolder.tagName = (TextView) convertView
										.findViewById(R.id.item_tag_name);
								zviewHolder.reLayLabel = (RelativeLayout) convertView
										.findViewById(R.id.reLayLabel);
								// Cell width depends on the tag's sort value: within 1 to 4, 9 to
								// 12 and 17 to 20, even values get one sixth of the screen width
								// and odd values one quarter, while within 5 to 8, 13 to 16 and
								// above 20 the parity is swapped. On a 1080-pixel screen, sort 3
								// gets 1080 / 4 = 270 pixels, sort 6 also 270, and sort 5 gets
								// 1080 / 6 = 180. Values of 4 or less, including 0, take the first
								// branch.
								if (strListTag.get(position).getTagSort() <= 4) {
									if (strListTag.get(position).getTagSort() % 2 == 0) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 6,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									} else if (strListTag.get(position)
											.getTagSort() % 2 == 1) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 4,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									}
								} else if (strListTag.get(position).getTagSort() >= 5
										&& strListTag.get(position).getTagSort() <= 8) {
									if (strListTag.get(position).getTagSort() % 2 == 1) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 6,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									} else if (strListTag.get(position)
											.getTagSort() % 2 == 0) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 4,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									}
								} else if (strListTag.get(position).getTagSort() >= 9
										&& strListTag.get(position).getTagSort() <= 12) {
									if (strListTag.get(position).getTagSort() % 2 == 0) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 6,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									} else if (strListTag.get(position)
											.getTagSort() % 2 == 1) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 4,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									}
								} else if (strListTag.get(position).getTagSort() >= 13
										&& strListTag.get(position).getTagSort() <= 16) {
									if (strListTag.get(position).getTagSort() % 2 == 1) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 6,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									} else if (strListTag.get(position)
											.getTagSort() % 2 == 0) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 4,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									}
								} else if (strListTag.get(position).getTagSort() >= 17
										&& strListTag.get(position).getTagSort() <= 20) {
									if (strListTag.get(position).getTagSort() % 2 == 0) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 6,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									} else if (strListTag.get(position)
											.getTagSort() % 2 == 1) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 4,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									}
								} else {
									if (strListTag.get(position).getTagSort() % 2 == 1) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 6,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									} else if (strListTag.get(position)
											.getTagSort() % 2 == 0) {
										LayoutParams params = new LayoutParams(
												MainUtils.getWidth(IndexActivity.this) / 4,
												LayoutParams.MATCH_PARENT);
										zviewHolder.reLayLabel
												.setLayoutParams(params);
									}
								}

								// The width is applied only when a cell is first inflated; a
								// recycled convertView keeps the width it got then, and only its
								// text and image are rebound below.
								convertView.setTag(zviewHolder);
							} else {
								zviewHolder = (ViewHolder) convertView.getTag();
							}
							zviewHolder.tagName
									.setText(strListTag.get(position)
											.getTagName());
							MainUtils.showImage(zviewHolder.tagImage,
									strListTag.get(position).getTagImage(),
									true);
							// Choosing a tag puts its name on the community title, hides the grid
							// and passes the tag's objectId with 1 to PostsFragment.LableReverse.
							// If the community tab was never opened, the fragment is null and only
							// the title changes.
							convertView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									BtnShequ.setText(strListTag.get(position).getTagName());
									LabelView.setVisibility(View.GONE);
									if (postsFragment != null) {
										postsFragment.LableReverse(
												strListTag.get(position)
														.getTagObjectId(), 1);
									}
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
	 * Caches a tag cell's child views on the cell through setTag, so recycled cells skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tagName;
		ImageView tagImage;
		RelativeLayout reLayLabel;
	}

	/**
	 * Support fragment manager taken in onCreate; setTabSelection needs it set before its first
	 * call.
	 */
	private FragmentManager fragmentManager;

	// 设置点击事件
	public void setTabSelection(int index) {
		// Index mapping: 0 shop, 1 animation, 2 posts, 3 FeaturrdsFragment, 4 me, 5 brands, 6
		// transaction; any other value commits with every fragment hidden. A fragment is added to
		// R.id.content the first time its tab is chosen and only shown after that.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏所有的fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			hideFragments(transaction);
			if (shopFragment == null) {
				shopFragment = new ShopFragment();
				transaction.add(R.id.content, shopFragment);
			} else { // 如果不为空，则直接将它显示出来
				transaction.show(shopFragment);
			}
			break;
		case 1:
			hideFragments(transaction);
			if (animationFragment == null) {
				animationFragment = new AnimationFragment();
				transaction.add(R.id.content, animationFragment);
			} else { // 如果不为空，则直接将它显示出来
				transaction.show(animationFragment);
			}
			break;
		case 2:
			hideFragments(transaction);
			if (postsFragment == null) {
				postsFragment = new PostsFragment();
				transaction.add(R.id.content, postsFragment);
			} else { // 如果不为空，则直接将它显示出来
				transaction.show(postsFragment);
			}
			break;
		case 3:
			hideFragments(transaction);
			if (featurrdsFragment == null) {
				featurrdsFragment = new FeaturrdsFragment();
				transaction.add(R.id.content, featurrdsFragment);
			} else { // 如果不为空，则直接将它显示出来
				transaction.show(featurrdsFragment);
			}
			break;
		case 4:
			hideFragments(transaction);
			if (meFragment == null) {
				meFragment = new MeFragment();
				transaction.add(R.id.content, meFragment);
			} else { // 如果不为空，则直接将它显示出来
				transaction.show(meFragment);
			}
			break;
		case 5:
			hideFragments(transaction);
			if (brandsFragment == null) {
				brandsFragment = new BrandsFragment();
				transaction.add(R.id.content, brandsFragment);
			} else { // 如果不为空，则直接将它显示出来
				transaction.show(brandsFragment);
			}
			break;
		case 6:
			hideFragments(transaction);
			if (transFragment == null) {
				transFragment = new TransactionFragment01();
				transaction.add(R.id.content, transFragment);
			} else { // 如果不为空，则直接将它显示出来
				transaction.show(transFragment);
			}
			break;
		}

		// commit() schedules the transaction, which runs after the current call returns rather
		// than immediately.
		transaction.commit();
	}

	// 隐藏所有的fragment
	private void hideFragments(FragmentTransaction transaction) {
		// 如果不为null，则隐藏
		if (consultFragment != null) {
			// Hiding keeps each fragment attached with its views, so returning to a tab only needs
			// a show.
			transaction.hide(consultFragment);
		}
		if (consultFragment1 != null) {
			transaction.hide(consultFragment1);
		}
		if (postsFragment != null) {
			transaction.hide(postsFragment);
		}
		if (shopFragment != null) {
			transaction.hide(shopFragment);
		}
		if (brandsFragment != null) {
			transaction.hide(brandsFragment);
		}
		if (animationFragment != null) {
			transaction.hide(animationFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
		if (transFragment != null) {
			transaction.hide(transFragment);
		}
		if (featurrdsFragment != null) {
			transaction.hide(featurrdsFragment);
		}
	}

	/**
	 * Single dispatcher for every registered view. Each tab case resets all tab icons through
	 * defaultAllBack, highlights its own tab, switches the fragment and then sets the visibility
	 * of each title-bar control for that tab; most cases also collapse the tag grid.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// When AVOSUtils.isUser() is true the message list opens; otherwise LoginActivity is
		// started instead.
		case R.id.tv_msg://我的消息
			if (AVOSUtils.isUser()) {
				intent = new Intent();
				intent.setClass(IndexActivity.this, MessageActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(IndexActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		// Request code 222 is shared with the publish flow in the index_addRelease case.
		case R.id.addPosts: // 发帖
			if (AVOSUtils.isUser()) {
				Intent intent1 = new Intent();
				intent1.setClass(IndexActivity.this, PostsActivity01.class);
				intent1.putExtra("index", getIntent().getExtras().getInt("index"));
				startActivityForResult(intent1, 222);
			} else {
				intent = new Intent();
				intent.setClass(IndexActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			LabelView.setVisibility(View.GONE);
			break;
		
		case R.id.mImage_setting:// 打开侧滑栏
			menu.toggle();
			break;

		case R.id.ll_local:// 切换标签栏的显示
			// Toggles the tag grid; the other title and tab actions hide it again.
			if (LabelView.getVisibility() == View.GONE) {
				LabelView.setVisibility(View.VISIBLE);
			} else {
				LabelView.setVisibility(View.GONE);
			}
			break;
		// Opens the sort menu anchored under postsSetting and closes the tag grid.
		case R.id.postsSetting:
			getPopWindow();
			LabelView.setVisibility(View.GONE);
			break;
		case R.id.mImageSearchPosts:
			intent.setClass(getApplication(),
					SearchPostsActivity.class);
			startActivity(intent);
			LabelView.setVisibility(View.GONE);

			break;

		// 闲置
		case R.id.index_Transaction:

			defaultAllBack();
			title_bar.setBackgroundResource(R.color.me_bg_all);
			mImage_Transaction.setImageResource(R.drawable.index_xianzhi_bk);
			setTabSelection(6);
			ll_local.setVisibility(View.GONE);
			shopSearch.setVisibility(View.GONE);
			mImage_setting.setVisibility(View.GONE);
			addPosts.setVisibility(View.GONE);
			postsSetting.setVisibility(View.GONE);
			msgLayout.setVisibility(View.VISIBLE);
			mImageSearch.setVisibility(View.VISIBLE);
			mImageSearchPosts.setVisibility(View.GONE);
			LabelView.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("闲置交易");

			break;

		// 社区
		case R.id.index_consult:
			// DialogRightActivity is shown only on the first community visit, tracked by the
			// "PostsAdd" flag, which is written false on every visit.
			sp = CommonMethod.getPreferences(getApplicationContext());
			Editor editorposts = sp.edit();
			if (sp.getBoolean("PostsAdd", true)) {
				Intent intentp = new Intent();
				intentp.setClass(getApplication(), DialogRightActivity.class);
				startActivity(intentp);
			}
			editorposts.putBoolean("PostsAdd", false);
			editorposts.commit();

			defaultAllBack();
			mImage_consult.setImageResource(R.drawable.index_consult_bk);
			mText_consult.setTextColor(Color.parseColor("#ffda46"));
			title_bar.setBackgroundResource(R.color.tedoposts);
			setTabSelection(2);
			ll_local.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			mImage_setting.setVisibility(View.GONE);
			shopSearch.setVisibility(View.GONE);
			tv_title.setText("社区");
			msgLayout.setVisibility(View.GONE);
			mImageSearch.setVisibility(View.GONE);
			mImageSearchPosts.setVisibility(View.VISIBLE);
			addPosts.setVisibility(View.VISIBLE);
			postsSetting.setVisibility(View.VISIBLE);
			LabelView.setVisibility(View.GONE);
			// setpanduanSingn runs only for a signed-in user; setTabSelection(2) above has already
			// created postsFragment, so the null check passes from then on.
			if (AVOSUtils.isUser()) {
				if (postsFragment != null)
					postsFragment.setpanduanSingn();
			}

			break;

		// 发布
		case R.id.index_addRelease:
			LabelView.setVisibility(View.GONE);
			sp = CommonMethod.getPreferences(IndexActivity.this);
			Editor editor = sp.edit();
			// 首次点击时先显示提示
			if (sp.getBoolean("addcommit", true)) {
				Intent intent1 = new Intent();
				intent1.setClass(IndexActivity.this, OneEjectActivity.class);
				intent1.putExtra("display", false);
				startActivity(intent1);
			} else {

				if (AVOSUtils.isUser()) {
					 Intent intent1 = new Intent();
					 intent1.setClass(IndexActivity.this,
					 PublishActivity01.class);
					 intent1.putExtra("index", getIntent().getExtras().getInt("index"));
					 startActivityForResult(intent1, 222);

				} else {
					Intent intent1 = new Intent();
					intent1.setClass(IndexActivity.this, LoginActivity.class);
					startActivity(intent1);
				}
			}
			editor.putBoolean("addcommit", false);
			editor.commit();

			break;

		// 动漫集合店
		case R.id.index_animation:
			// Collection-shop tab; it is the only tab that shows the settings icon, which toggles
			// the sliding menu.
			defaultAllBack();
			title_bar.setBackgroundResource(R.color.tedomankongjihedian);
			mImage_animation.setImageResource(R.drawable.index_mankong_bk);
			mText_animation.setTextColor(Color.parseColor("#ffda46"));
			setTabSelection(1);
			tv_title.setVisibility(View.GONE);
			ll_local.setVisibility(View.GONE);
			shopSearch.setVisibility(View.GONE);
			mImage_setting.setVisibility(View.VISIBLE);
			addPosts.setVisibility(View.GONE);
			postsSetting.setVisibility(View.GONE);
			msgLayout.setVisibility(View.GONE);
			mImageSearch.setVisibility(View.VISIBLE);
			mImageSearchPosts.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			LabelView.setVisibility(View.GONE);
			tv_title.setText("Tedo漫控集合店");

			break;
		// Once setTabSelection(4) has run, meFragment exists, so setLvExperience is called on
		// every tap of the me tab.
		case R.id.index_me:
			title_bar.setBackgroundResource(R.color.me_bg_all);// 个人中心
			LabelView.setVisibility(View.GONE);
			defaultAllBack();
			mImage_me.setImageResource(R.drawable.index_me_bk);
			mText_me.setTextColor(Color.parseColor("#ffda46"));
			setTabSelection(4);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText("我");
			msgLayout.setVisibility(View.VISIBLE);
			shopSearch.setVisibility(View.GONE);
			ll_local.setVisibility(View.GONE);
			mImage_setting.setVisibility(View.GONE);
			addPosts.setVisibility(View.GONE);
			postsSetting.setVisibility(View.GONE);
			mImageSearch.setVisibility(View.GONE);
			mImageSearchPosts.setVisibility(View.GONE);
			if (meFragment != null) {
				meFragment.setLvExperience();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new PopupWindow on every call, replacing the field; each of its three entries
	 * dismisses the window and then calls a sort method on PostsFragment if that fragment exists.
	 */
	private void getPopWindow() {
		popupWindow = new PopupWindow(IndexActivity.this);
		View view = LayoutInflater.from(getApplication()).inflate(
				R.layout.popup_posts_class, null);
		popupWindow.setContentView(view);
		view.findViewById(R.id.sequence_Reverse).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						if (postsFragment != null)
							postsFragment.orderDescendingOrder();
					}
				});
		// 逆序
		view.findViewById(R.id.win_Reverse).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						if (postsFragment != null)
							postsFragment.orderByReverse();
					}
				});
		// 热度
		view.findViewById(R.id.win_Heat).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						if (postsFragment != null)
							postsFragment.sortByHeat();
					}
				});
		// A background drawable together with setFocusable and setOutsideTouchable lets a tap
		// outside the window or the back key close it.
		popupWindow.setBackgroundDrawable(getApplication().getResources()
				.getDrawable(R.drawable.search_posts_selected_bk));
		popupWindow.setWidth(MainUtils.dp2px(getApplication(), 120));
		popupWindow.setHeight(MainUtils.dp2px(getApplication(), 130));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Shown below postsSetting, shifted 10 pixels right and 2 pixels up.
		popupWindow.showAsDropDown(postsSetting, 10, -2);
	}

	

	/**
	 * 将四个Tab的图片改成灰色,字体改成黑色
	 */
	private void defaultAllBack() {
		// The transaction tab has no text label field, so only its icon is reset here.
		mImage_consult.setImageResource(R.drawable.index_consult);
		mImage_me.setImageResource(R.drawable.index_me);
		mImage_animation.setImageResource(R.drawable.index_mankong);
		mImage_Transaction.setImageResource(R.drawable.index_xianzhi);
		mText_animation.setTextColor(Color.parseColor("#3c3d42"));
		mText_consult.setTextColor(Color.parseColor("#3c3d42"));
		mText_me.setTextColor(Color.parseColor("#3c3d42"));
	}

	/**
	 * 返回时跳转到HomeActivity并关闭当前页面
	 */
	@Override
	public void onBackPressed() {

		// HomeActivity is started with no extra flags, then this activity finishes and leaves the
		// back stack.
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		this.finish();

	}
	
    /**
     * Static, so the pending-exit state is shared by every instance of this activity until the
     * timer clears it or the process ends.
     */
    private static Boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key-down runs exitBy2Click; returning false reports the key as not consumed
        // by this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }
    private void exitBy2Click() {
        Timer tExit;
        // A first press sets isExit, shows the R.string.drop toast and schedules a reset after
        // 3000 ms on a Timer thread. A second press within that window goes to the home screen and
        // ends the process. Presses 1 s apart exit; presses 4 s apart each just show the toast
        // again.
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, getString(R.string.drop), Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000);
        } else {
            // Launching the HOME category brings up the launcher before System.exit(0) stops the
            // process.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            System.exit(0);
        }
    }

}
