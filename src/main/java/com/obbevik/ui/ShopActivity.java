/*
 * Shows one product's detail page and lets the user favourite it, add it to the cart or buy it
 * now. onCreate reads gid, storeId, index and adv from the launching intent and wires the views in
 * ini. loadData then fetches the ECGoods record with its store, description blocks and spec
 * options, while loadComment fetches ECComment rows and their ECReply replies on a background
 * thread. The fetched values land in fields (price, goodsNum, postMoney, specArray, changeArray,
 * specList) that the spec dialog built by initSpecDialog and SpecAdapter read and change as
 * options are picked. Both cart paths save an ECCommodity priced as the base price plus the sum of
 * the chosen option changes. setCartsShop refreshes the unconfirmed-cart badge at start, after an
 * add and on restart.
 */
package com.obbevik.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.adapter.CommentAdapter;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.StringUtils;
import com.obbevik.fragment.RightMenuFragment;
import com.obbevik.item.SpecSetModel;
import com.obbevik.item.SpecSetModel.DetailSpec;
import com.obbevik.view.SpecDialog;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.CommentModel;
import com.valderio.consult.model.ReplayModel;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.ImageViewWithProgress;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */

public class ShopActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Receives the head, zoom and content views inflated in ini; the zoom view holds the banner
	 * image that loadData fills.
	 */
	private PullToZoomScrollViewEx scrollView;

	/**
	 * Views looked up in ini, some from the activity layout and some from the inflated content
	 * view; all of them except the banner are routed to onClick.
	 */
	private ImageView mImageShop_back, storeLogo, mstoreShareNew,mshowCart,
			mshop_ImageBanner, mstoreShare, addComment,showCategory;

	private LinearLayout linearDesc,animation_advence,collectGood;

	private TextView mshop_Text_Name, mshop_Text_price, addCart, commitShop,
			mBuyerMsg, mLeaveMsg,marketPrice;

	private TextView titleText;

	/**
	 * Rebuilt on every addCart or commitShop tap. setAddCart and the SpecAdapter buttons read its
	 * buy-count and image views, so they only work while a dialog set up by initSpecDialog exists.
	 */
	private SpecDialog dialog;

	/**
	 * Request code used only when opening MyStoreActivity; onActivityResult reacts to request code
	 * 4 alone, so results for this code change nothing here.
	 */
	private static final int ADD_COMMENT = 200;

	// 商品参数
	private String price;

	/**
	 * Starts as the goods banner URL from loadData and is replaced when the user picks an option
	 * that has its own image, so the dialog keeps showing the last picture chosen.
	 */
	private String filePath;

	/**
	 * Stays null until loadData's query returns; the favourite and buy-now callbacks read it.
	 */
	private AVObject goodsObject;

	/**
	 * Only set and read when status is not 4. Type 1 shows the "price" field but uses sellPrice as
	 * the base for charging.
	 */
	private int type;

	/**
	 * Stock limit. It starts as the goods' goodsNum and is overwritten by a picked option's
	 * non-zero goodsNum. It caps the plus button and gates both purchase paths.
	 */
	private int goodsNum;

	/**
	 * A field rather than a local, so the count chosen in one dialog carries over to the next; the
	 * buttons keep it between 1 and goodsNum.
	 */
	private int buyNum = 1;

	/**
	 * One price change per spec group, indexed like specArray and specList. It is null until
	 * loadData sizes it, which is why addCart checks it first.
	 */
	private double[] changeArray;

	/**
	 * Name of the chosen option per spec group. Entries stay null until picked, and
	 * StringUtils.isArrayFull over this array gates both saves.
	 */
	private String[] specArray;

	private ListView mShopcommentList;

	private String gid,storeId,spid;

	/**
	 * Rebuilt as a fresh one-element list after each buy-now save and handed to OrderPreview as
	 * the "data" extra.
	 */
	private ArrayList<ShopCartModel> models;

	private int goodType;

	/**
	 * Status 4 makes flashPrice the charged base price in loadData.
	 */
	private int status;

	/**
	 * From the "index" extra. 0 always shows the store logo, while 1 shows it only for the stores
	 * listed in onCreate.
	 */
	private int index;

	/**
	 * Filled from loadData's AsyncTask on a worker thread; SpecAdapter reads it when the dialog is
	 * built.
	 */
	private ArrayList<SpecSetModel> specList = new ArrayList<>();

	private ImageView no_pay_tip;

	private TextView no_pay_num,mShop_Text_earnest;

	private RelativeLayout shopDetails,rlProgress;

	private LinearLayout marketsellPrice;

	private ImageView collectImage;

	/**
	 * Set from the count query in loadData and flipped by the favourite callbacks; it chooses
	 * between the add and remove branches in onClick.
	 */
	private boolean isCollect = false;

	private TextView collectText;
	
	/**
	 * Read with getBoolean, so it is false when the extra is absent. It switches labels, colours
	 * and the saved commodity type to the reservation variant.
	 */
	private Boolean adv = false;
	
	/**
	 * Shipping cost, rounded through StringUtils.setDoublePrice and parsed back, then copied into
	 * every saved ECCommodity.
	 */
	private double postMoney;
		
	/**
	 * Right-side menu built in initSlidingMenu; touch opening is disabled, so only the
	 * showCategory toggle opens it.
	 */
	private SlidingMenu menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		// Must run before the extras are read, because the branches below change views that ini
		// looks up.
		ini();
		// If the extras are missing or a read fails, the rest of this block is skipped and only a
		// log line is written. The menu, badge and logo steps below still run.
		try {
			index = getIntent().getExtras().getInt("index");
			gid = getIntent().getExtras().getString("gid");
			storeId = getIntent().getExtras().getString("storeId");
			adv = getIntent().getExtras().getBoolean("adv");
			shopDetails.setBackgroundResource(R.color.tedomankongjihedian);
			
			if(adv){
				
				animation_advence.setVisibility(View.VISIBLE);
				marketsellPrice.setVisibility(View.GONE);
				this.mshop_Text_price.setTextColor(Color.parseColor("#ffda46"));
				commitShop.setText("立即预定");
			}
			
			// Runs before loadData's asynchronous answer has filled either price view, so it
			// compares the texts the layout started with.
			if(mshop_Text_price.getText().toString().equals("￥"+this.marketPrice.getText().toString())){
				this.marketsellPrice.setVisibility(View.GONE);
			}else{
				this.marketsellPrice.setVisibility(View.VISIBLE);
			}
			
			// Without a gid neither the goods nor its comments are queried, and the page keeps its
			// layout defaults.
			if (gid != null) {
				loadData();
				loadComment();
			}
		} catch (Exception e) {
			Log.e("ShopActivity", "no access");
		}

		
		initSlidingMenu();
		
		setCartsShop();
		
		// This checks the badge text as it stands now; setCartsShop's callback later overwrites
		// the badge once the cart count arrives.
		if(AVOSUtils.isUser()){
			if(no_pay_num.getText().toString().equals("0")){
				no_pay_tip.setVisibility(View.GONE);
				no_pay_num.setVisibility(View.GONE);
			}else{
				no_pay_tip.setVisibility(View.VISIBLE);
				no_pay_num.setVisibility(View.VISIBLE);
			}
		}else{
			no_pay_tip.setVisibility(View.GONE);
			no_pay_num.setVisibility(View.GONE);
		}
		
		// Any index other than 0 or 1 leaves the logo's visibility as the layout set it.
		if(index == 1){
			if(this.storeId != null){
				if(storeId.equals("55670582e4b09a1efed4cc45") || storeId.equals("553f8a8de4b067f089b29f66")
						||storeId.equals("5527b719e4b0c0765022e15e") || storeId.equals("553f44fde4b067f089af5945")){
					this.storeLogo.setVisibility(View.VISIBLE);
				}else{
					this.storeLogo.setVisibility(View.GONE);
				}
				
			}
		}else if(index == 0){
			this.storeLogo.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Counts the current user's unconfirmed ECCommodity rows that point at a store and shows the
	 * count on the cart badge; for example, three rows show "3". When the callback gets a null
	 * list, the badge is left unchanged.
	 */
	public void setCartsShop(){
		
		AVQuery<AVObject> gameScore4 = AVQuery.getQuery("ECCommodity");
		gameScore4.whereEqualTo("owner", AVUser.getCurrentUser());
		gameScore4.whereEqualTo("isConfirm", false);
		gameScore4.whereExists("store");
		gameScore4.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> list, AVException e) {
				if(list != null){
					
					if(list.size() == 0){
						no_pay_tip.setVisibility(View.GONE);
						no_pay_num.setVisibility(View.GONE);
					}else{
						no_pay_tip.setVisibility(View.VISIBLE);
						no_pay_num.setVisibility(View.VISIBLE);
						no_pay_num.setText(""+list.size());
					}
				}
			}
		});
	}

	public void ini() {

		
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scrollView);
		
		collectGood = (LinearLayout) findViewById(R.id.collectGood);
		
		collectImage = (ImageView) findViewById(R.id.collectImage);
		
		this.collectText = (TextView) findViewById(R.id.collectText);
		
		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
		
		// The three parts are inflated without a parent because the zoom scroll view takes
		// ownership of them through the setters below.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.profile_head_view, null, false);
		View zoomView = LayoutInflater.from(this).inflate(
				R.layout.profile_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.profile_content_view, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		// Gives the header the full screen width and a fixed height of 280 dp, converted to
		// pixels.
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int mScreenWidth = localDisplayMetrics.widthPixels;
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(
				mScreenWidth, MainUtils.dp2px(getApplication(), 280));
		scrollView.setHeaderLayoutParams(localObject);

		shopDetails = (RelativeLayout) findViewById(R.id.shopDetails);
		
		mshop_ImageBanner = (ImageView) zoomView
				.findViewById(R.id.mshop_ImageBanner);
		mImageShop_back = (ImageView) this.findViewById(R.id.mImageShop_back);
		showCategory = (ImageView) this.findViewById(R.id.showCategory);
		mstoreShareNew = (ImageView) this.findViewById(R.id.mstoreShareNew);
		mshowCart = (ImageView) this.findViewById(R.id.mshowCart);
		addCart = (TextView) this.findViewById(R.id.addCart);
		commitShop = (TextView) this.findViewById(R.id.commitShop);
		no_pay_tip = (ImageView) this.findViewById(R.id.no_pay_tip);
		no_pay_num = (TextView) this.findViewById(R.id.no_pay_num);

		animation_advence  = (LinearLayout) contentView.findViewById(R.id.animation_advence);
		mShop_Text_earnest = (TextView) contentView.findViewById(R.id.mShop_Text_earnest);
		
		marketsellPrice  = (LinearLayout) contentView.findViewById(R.id.marketsellPrice);
		marketPrice = (TextView) contentView.findViewById(R.id.marketPrice);
		titleText = (TextView) contentView.findViewById(R.id.titleText);
		addComment = (ImageView) contentView.findViewById(R.id.addComment);
		storeLogo = (ImageView) contentView.findViewById(R.id.storeLogo);
		mstoreShare = (ImageView) contentView.findViewById(R.id.mstoreShare);
		
		// Strikes through the market price so it reads as the old price beside the selling price.
		marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mBuyerMsg = (TextView) contentView.findViewById(R.id.mBuyerMsg);
		mLeaveMsg = (TextView) contentView.findViewById(R.id.mLeaveMsg);
		mshop_Text_Name = (TextView) contentView
				.findViewById(R.id.mshop_Text_Name);
		mshop_Text_price = (TextView) contentView
				.findViewById(R.id.mshop_Text_price);
		// 正文
		linearDesc = (LinearLayout) contentView
				.findViewById(R.id.linearDesc);
		// 评论列表
		mShopcommentList = (ListView) contentView
				.findViewById(R.id.ShopcommentList);

		// 设置点击事件
		mImageShop_back.setOnClickListener(this);
		commitShop.setOnClickListener(this);
		addComment.setOnClickListener(this);
		storeLogo.setOnClickListener(this);
		mBuyerMsg.setOnClickListener(this);
		mLeaveMsg.setOnClickListener(this);
		showCategory.setOnClickListener(this);
		mstoreShareNew.setOnClickListener(this);
		mshowCart.setOnClickListener(this);
		mstoreShare.setOnClickListener(this);
		addCart.setOnClickListener(this);
		collectGood.setOnClickListener(this);
		// collectGood and collectImage share one branch in onClick. collectText and mLeaveMsg are
		// registered but have no case there, so taps on them reach the default branch.
		collectImage.setOnClickListener(this);
		collectText.setOnClickListener(this);
	}
	
	/**
	 * Builds a right-side menu whose width is 70% of the screen; for example, a 1080-pixel-wide
	 * screen gives 1080 * 7 / 10 = 756 pixels. The menu's content is a RightMenuFragment placed
	 * into menu_frame.
	 */
	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setMode(SlidingMenu.RIGHT);
		int m_width = CommonMethod.getWidth(getApplicationContext()) * 7 / 10;
		menu.setBehindWidth(m_width);
		menu.setShadowDrawable(R.drawable.shadowright);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setFadeDegree(0.35f);

		// 使menu能够响应slidingMenu划出事件
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);
		// 添加slidingmenu滑出时的ui界面
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new RightMenuFragment()).commit();
	}

	@Override
	public void onClick(View v) {

		// One Intent is shared by whichever branch starts an activity; the buy-now save callback
		// captures this same object.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.mImageShop_back:
			finish();
			break;
		case R.id.showCategory:
			menu.toggle();
			if(index == 0){
				intent.putExtra("indexshop", 0);
			}else if(index == 1){
				intent.putExtra("indexshop", 1);
			}
			break;
		case R.id.mstoreShareNew:
			
			// The share link is built from the gid extra on the launching intent, not from the gid
			// field.
			String share2 = "http://share.shop.example/index.php/Home/Share/share/type/3/objectId/"+getIntent().getExtras().getString("gid");
			CommonMethod.tedoShare(ShopActivity.this, share2, mshop_Text_Name.getText().toString());
			break;
		case R.id.mshowCart:
			
			// Logged-in users go to the cart, carrying the launching index; everyone else is sent
			// to LoginActivity.
			if(AVOSUtils.isUser()){
				intent.setClass(ShopActivity.this, ShopCartActivity.class);
				intent.putExtra("index", getIntent().getExtras().getInt("index"));
				startActivity(intent);
			}else{
				intent.setClass(ShopActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.collectGood:
		case R.id.collectImage:
			if (AVUser.getCurrentUser() != null) {
				// Adding goes through the user's ECCollectInfo_2 record. If one exists,
				// goodsObject is added to the first record's goods relation and saved. Otherwise a
				// new record is created for the user and saved, and only after that save succeeds
				// is the relation filled and saved in a second call.
				if (isCollect == false) {
					// 添加收藏
					AVQuery<AVObject> gameScore2 = AVQuery
							.getQuery("ECCollectInfo_2");
					gameScore2.include("goods");
					gameScore2
							.whereEqualTo("user", AVUser.getCurrentUser());
					gameScore2.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> list, AVException e) {
							if (e == null) {
								if (list != null && list.size() > 0) {

									AVRelation relation = list.get(0).getRelation("goods");
									relation.add(goodsObject);
									list.get(0).saveInBackground(new SaveCallback() {
												@Override
												public void done(AVException e) {
													if (e == null) {
														isCollect = true;
														collectImage.setImageResource(R.drawable.mymessage_consult_click_bk);
														MainUtils.showToast(
																getApplication(), "收藏成功");
													} else {
														MainUtils.showToast(
																getApplication(),e.getLocalizedMessage());
													}
												}
											});
								
								} else {
									
									final AVObject object = new AVObject("ECCollectInfo_2");
									new AVRelation().setTargetClass("ECCollectInfo_2");
									object.put("user", AVUser.getCurrentUser());
									object.saveInBackground(new SaveCallback() {
										
										@Override
										public void done(AVException e) {
											if (e == null) {
												
												AVRelation relation = object.getRelation("goods");
												relation.add(goodsObject);
												object.saveInBackground(new SaveCallback() {
													
													@Override
													public void done(AVException arg0) {
														if(arg0 == null){
															isCollect = true;
															MainUtils.showToast(
																	getApplication(), "收藏成功");
															
															collectImage.setImageResource(R.drawable.mymessage_consult_click_bk);
														}else{
															
															MainUtils.showToast(
																	getApplication(), arg0.getLocalizedMessage());
														}
													}
												});
												
											} else {
												MainUtils.showToast(
														getApplication(), e.getLocalizedMessage());
											}
										}
									});
								}
							} else {
								MainUtils.showToast(
										getApplication(), e.getLocalizedMessage());
							}
						}
					});
				}else{
					
					// Removing looks up the user's record whose goods relation contains this gid
					// and saves the edited relation.
					AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
					query.whereEqualTo("user", AVUser.getCurrentUser());
					query.whereEqualTo("goods", AVObject.createWithoutData("ECGoods", gid));
					query.findInBackground(new FindCallback<AVObject>() {
						
						@Override
						public void done(List<AVObject> list, AVException e) {
							if (e == null && list != null && list.size() > 0) {
								
								final AVObject object = list.get(0);
								AVRelation relation = list.get(0).getRelation("goods");
								relation.add(goodsObject);
								relation.remove(AVObject.createWithoutData("ECGoods", gid));
								
								// The icon switches to the unfavourited image before the save
								// completes. isCollect only turns false on success, so a failed
								// save leaves the flag and the icon out of step.
								collectImage.setImageResource(R.drawable.mymessage_consult_click);
								
								object.saveInBackground(new SaveCallback() {
									
									@Override
									public void done(AVException e) {
										
										if (e == null) {
											
											isCollect = false;
											
											collectImage.setImageResource(R.drawable.mymessage_consult_click);
											
											MainUtils.showToast(ShopActivity.this, "取消成功");
										}
									}
								});
								
							}
						}
					});
					
				}

			} else {
				intent.setClass(ShopActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.addCart:

			if (AVOSUtils.isUser()) {
				// price and changeArray are only set once loadData's answer arrives, so a tap
				// before then does nothing.
				if (price == null || changeArray == null) {
					break;
				}
				dialog = new SpecDialog(ShopActivity.this);
				initSpecDialog();
				dialog.getCommitButton().setText("加入购物车");
				dialog.getCommitButton().setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {

								// Checked at commit time against goodsNum, which may already hold
								// the stock of the option the user picked.
								if(goodsNum>0){
									setAddCart();
								}else{
									MainUtils.showToast(getApplication(), "库存不足");
								}
							}
						});
				dialog.show();
			} else {

				// 在这里跳转到登陆界面
				intent.setClass(ShopActivity.this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.commitShop:

			if (AVOSUtils.isUser()) {
				// Buy-now checks stock before the dialog opens, and the spec selection is checked
				// when the dialog's button is pressed.
				if(goodsNum>0){

					dialog = new SpecDialog(ShopActivity.this);
					initSpecDialog();
					dialog.getCommitButton().setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (StringUtils.isArrayFull(specArray)) {

										AVQuery<AVObject> query = AVQuery
												.getQuery("ECGoods");
										query.whereEqualTo("objectId", gid);

										query.findInBackground(new FindCallback<AVObject>() {

											@Override
											public void done(
													List<AVObject> strList,
													AVException e) {
												// ECGoods is queried again by gid only to build the
												// pointer from the returned object's id.
												if (e == null && strList != null && strList.size() > 0) {

													final AVObject commodity = new AVObject("ECCommodity");
													commodity.put("goods",AVObject.createWithoutData("ECGoods",
																			strList.get(0).getObjectId()));
													// The base price is a formatted string from
													// loadData, plus the sum of the chosen option
													// changes; for example, "99.00" with changes {10.0,
													// 0.0} is saved as 109.0.
													commodity.put("price",Double.parseDouble(price)+ sumChange(changeArray));
													
													// Reservation purchases are saved as type 1 and
													// normal ones as type 0; setAddCart always uses 0.
													if (adv == true) {
														commodity.put("type", 1);
													} else {
														commodity.put("type", 0);
													}
													commodity.put("commodityType",0);
													commodity.put("isConfirm",false);
													commodity.put("owner",AVUser.getCurrentUser());
													commodity.put("postMoney",postMoney);
													commodity.put("cateInfo",StringUtils.array2String(specArray,"/"));
													// The quantity is parsed from the dialog's count
													// text, which the plus and minus buttons keep in
													// step with buyNum.
													commodity.put("goodNum",Integer.parseInt(dialog.getBuyNumView().getText().toString()));
													commodity.put("store",AVObject.createWithoutData("ECStore",storeId));
													commodity.saveInBackground(new SaveCallback() {
																@Override
																public void done(AVException e) {
																	if (e == null) {
																		// Builds the single cart line that OrderPreview
																		// receives from the saved commodity and goodsObject.
																		// The goods price goes to the earnest field when adv
																		// is set and to the sell price otherwise.
																		models = new ArrayList<ShopCartModel>();
																		ShopCartModel shopCartModel = new ShopCartModel();
																		shopCartModel.setObjectId(commodity
																				.getObjectId());
																		shopCartModel
																				.setCartPrice(StringUtils
																						.setDoublePrice(commodity
																								.getDouble("price")));
																		shopCartModel
																				.setCartBanner(goodsObject
																						.getAVFile(
																								"goodsBanner")
																						.getUrl());
																		shopCartModel
																				.setCartCate(commodity
																						.getString("cateInfo"));
																		shopCartModel
																				.setCartcount(commodity
																						.getInt("goodNum"));
																		shopCartModel
						                 .setPostPrice(StringUtils.setDoublePrice(commodity
						                        .getDouble("postMoney")));
																	    shopCartModel.setGoodsName(goodsObject
					                    		                .getString("name"));
																	     if (adv == true) {

				                      										shopCartModel
				                    											.setEarnestPrice(StringUtils
					                    												.setDoublePrice(goodsObject
					                    														  .getDouble("price")));
					                    								}else{
					                    									shopCartModel
						                                                    .setCartsellPrice(StringUtils
							            			    		         .setDoublePrice(goodsObject.getDouble("price")));
					                    								}
																		shopCartModel
																		           .setGoodsId(goodsObject.getObjectId());
																		shopCartModel
																				    .setCartcount(commodity.getInt("goodNum"));
																		// Relies on the store pointer being included, which
																		// loadData's query requests.
																		shopCartModel
																				    .setStoreId(goodsObject.getAVObject("store").getObjectId());
																		shopCartModel
																				    .setShopName(goodsObject.getAVObject("store").getString("name"));
																		models.add(shopCartModel);
																		dialog.dismiss();
																		intent.setClass(ShopActivity.this,OrderPreview.class);
																		intent.putExtra("data", models);
																		startActivity(intent);
												}
											}
										});
										} else {
										MainUtils.showToast(ShopActivity.this,
												e.getLocalizedMessage());
										}
										
									}
								});
							} else {
									MainUtils.showToast(getApplication(), "请选择规格！");
							}
						}
					});
					dialog.show();
					
					}else{
						
						MainUtils.showToast(getApplication(), "库存不足");
					}
			} else {
				intent.setClass(ShopActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.storeLogo:
			intent.setClass(ShopActivity.this, MyStoreActivity.class);
			intent.putExtra("storeId", storeId);
			startActivityForResult(intent, ADD_COMMENT);
			break;
		case R.id.mstoreShare:
			String share = "http://share.shop.example/index.php/Home/Share/share/type/3/objectId/"+getIntent().getExtras().getString("gid");
			CommonMethod.tedoShare(ShopActivity.this, share, mshop_Text_Name.getText().toString());
			break;
		case R.id.addComment:
			intent.putExtra("commentId", gid);
			intent.setClass(ShopActivity.this, CommonActivity.class);
			// Request code 4 pairs with onActivityResult, which reloads the comments when the
			// result code is 400.
			startActivityForResult(intent, 4);
			break;
		case R.id.mBuyerMsg:
			intent.putExtra("itemId", gid);
			intent.setClass(ShopActivity.this, MessageAllActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the comment screen's success code triggers a reload; the new list replaces the
		// adapter in loadComment.
		if (requestCode == 4 && resultCode == 400) {
			loadComment();
		}
	}
	
	//加入购物车
	public void setAddCart(){
		
		// Same commodity save as buy-now, but always with type 0 and no order preview. On success
		// it shows a toast, refreshes the cart badge and closes the dialog.
		if (StringUtils.isArrayFull(specArray)) {
			
			AVQuery<AVObject> query = AVQuery.getQuery("ECGoods");
			query.whereEqualTo("objectId", gid);
			query.findInBackground(new FindCallback<AVObject>() {

				@Override
				public void done(List<AVObject> strList, AVException e) {
					if (e == null && strList != null && strList.size() > 0) {
						
						final AVObject commodity = new AVObject("ECCommodity");
						
						commodity.put("goods",AVObject.createWithoutData("ECGoods",strList.get(0).getObjectId()));
						// Uses the same base-plus-changes sum that the dialog shows, so the saved
						// price matches what the user saw.
						commodity.put("price",Double.parseDouble(price) + sumChange(changeArray));
						commodity.put("type", 0);
						commodity.put("commodityType",0);
						commodity.put("isConfirm", false);
						commodity.put("owner", AVUser.getCurrentUser());
						commodity.put("postMoney", postMoney);
						commodity.put("cateInfo",StringUtils.array2String(specArray,"/"));
						commodity.put("goodNum",Integer.parseInt(dialog.getBuyNumView().getText().toString()));
						commodity.put("store",AVObject.createWithoutData("ECStore",storeId));
						commodity.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								if (e == null) {
									
									Toast.makeText(ShopActivity.this, "成功加入购物车！",Toast.LENGTH_SHORT).show();
									setCartsShop();
									dialog.dismiss();
								} else {
									Toast.makeText(ShopActivity.this,e.getLocalizedMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
						
					} else {
						MainUtils.showToast(ShopActivity.this, e.getLocalizedMessage());
					}
				}
			});

		} else {
			MainUtils.showToast(getApplication(), "请选择规格！");
		}
		
	}

	/**
	 * Including store, detailInfo_2, specifications and specifications.options returns those
	 * pointers filled in one round trip, so their fields can be read below without another query.
	 */
	public void loadData() {

		AVQuery<AVObject> query = AVQuery.getQuery("ECGoods");
		query.whereEqualTo("objectId", gid);
		query.include("store");
		query.include("detailInfo_2");
		query.include("specifications");
		query.include("specifications.options");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(final List<AVObject> strList, AVException e) {

				if (e == null  && strList != null && strList.size() > 0) {
					
					goodsObject = strList.get(0);

					mshop_Text_Name.setText(strList.get(0).getString("name"));


					status = strList.get(0).getInt("status");

					// A flash sale (status 4) shows and charges flashPrice, with the regular price
					// as the struck-through market price.
					if(status == 4){

						mshop_Text_price.setText("闪购：￥"+StringUtils.setDoublePrice(strList.get(0).getDouble("flashPrice")));
						price = StringUtils.setDoublePrice(strList.get(0).getDouble("flashPrice"));
						marketPrice.setText(StringUtils.setDoublePrice(strList.get(0).getDouble("price")));

					}else{
						type = strList.get(0).getInt("type");

						// Type 1 displays "price" but sets sellPrice as the charged base; other
						// types display and charge sellPrice.
						if (type == 1) {
							mshop_Text_price
							                .setText("￥"
									                       +StringUtils.setDoublePrice(strList.get(0).getDouble("price")));
							
							price = StringUtils.setDoublePrice(strList.get(0).getDouble("sellPrice"));
							
							marketPrice.setText(StringUtils.setDoublePrice(strList.get(0).getDouble("price")));
						} else {
							mshop_Text_price
									     .setText("￥"
											+StringUtils.setDoublePrice(strList.get(0).getDouble("sellPrice")));
							
							price = StringUtils.setDoublePrice(strList.get(0).getDouble("sellPrice"));
							
							marketPrice.setText(StringUtils.setDoublePrice(strList.get(0).getDouble("price")));
						}
					}
					
					// The earnest view always shows sellPrice, whichever branch above ran.
					mShop_Text_earnest.setText("￥"+StringUtils.setDoublePrice(strList.get(0).getDouble("sellPrice")));
					
					filePath = strList.get(0).getAVFile("goodsBanner").getUrl();
					MainUtils.showImage(mshop_ImageBanner, strList.get(0)
							.getAVFile("goodsBanner").getUrl(), true);
					
					mshop_ImageBanner.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ShopActivity.this, ImageViewActivity.class);
							intent.putExtra("imageUrl", goodsObject.getAVFile("goodsBanner").getUrl());
							startActivity(intent);
						}
					});
					
	                goodType= strList.get(0).getInt("goodType");
	                
					shopDetails.setBackgroundResource(R.color.tedomankongjihedian);
					
					// Stock is read as a double and truncated; for example, 12.0 becomes 12.
					goodsNum = (int)strList.get(0).getDouble("goodsNum");
					
					postMoney = Double.parseDouble(StringUtils.setDoublePrice(strList.get(0).getDouble("postPrice")));

					final ArrayList<AVObject> specObjects = (ArrayList<AVObject>) strList.get(0).getList("specifications");

					// 预先初始化
					specArray = new String[specObjects.size()];
					changeArray = new double[specObjects.size()];
					
                    // Runs off the main thread because fetchIfNeeded may block on the network for
                    // each option. The progress overlay is hidden only on success; on failure it
                    // stays up and a toast shows the message.
                    new AsyncTask<Void, Void, Exception>(){
                    	
						@Override
						protected Exception doInBackground(Void... params) {
							
							Exception result= null;
							
							try {
								
								for (AVObject specValue : specObjects) {
									
									SpecSetModel specModel = new SpecSetModel();
									
									List<AVObject> options = specValue.getList("options");
									
									ArrayList<DetailSpec> strList = new ArrayList<SpecSetModel.DetailSpec>();
									
									for (AVObject avObject : options) {
										
										avObject.fetchIfNeeded();
										
										DetailSpec detailSpec = new SpecSetModel().new DetailSpec();
										detailSpec.setSpecName(avObject.getString("name"));
										
										// Options with an image store a 400 by 400 thumbnail URL,
										// which SpecAdapter later shows in the dialog when that
										// option is picked.
										if (avObject.getAVFile("goodsImage") != null) {
											
											detailSpec.setImage(avObject.getAVFile("goodsImage").getThumbnailUrl(true, 400, 400));
										}
										
										// Each option's price change is rounded through
										// setDoublePrice before it is stored, so the sums shown
										// and saved use those rounded values.
										detailSpec.setPriceChange(Double.parseDouble(StringUtils.setDoublePrice(avObject.getDouble("priceChange"))));
										detailSpec.setGoodsNum(avObject.getInt("goodsNum"));
										detailSpec.setObjectId(avObject.getObjectId());
										
										strList.add(detailSpec);
									}
									specModel.setDetailList(strList);
									specModel.setSpec(specValue.getString("name"));
									specList.add(specModel);
								}
							} catch (Exception e) {
								result = e;
							}
							return result;
						}
						@Override
						protected void onPostExecute(Exception result) {
							super.onPostExecute(result);
							if(result ==null){
								rlProgress.setVisibility(View.GONE);
							}else{
								 MainUtils.showToast(getApplication(), "加载失败"+result.getMessage());
							}
						}
					}.execute();
					
					// 正文信息
					List<AVObject> storyAVObjects = strList.get(0).getList("detailInfo_2");

					// Each description block becomes a text view if it has non-empty content and
					// an image view otherwise, appended in list order.
					if (storyAVObjects != null && storyAVObjects.size() > 0) {

						for (final AVObject storyObject : storyAVObjects) {
								
							if(storyObject.getString("content") != null && !TextUtils.isEmpty(storyObject.getString("content"))){
								
								final TextView text = new TextView(getApplication());
								text.setGravity(Gravity.LEFT);
								text.setTextScaleX(1.0f);
								text.setLineSpacing(1.2f, 1.2f);//设置间距
								text.setPadding(30, 5, 0, 0);
								text.setText(storyObject.getString("content"));
								text.setTextColor(Color.parseColor("#333333"));
								
								// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height
								// fitted to the text.
								LayoutParams params = new LayoutParams(-1, -2);
								linearDesc.addView(text, params);
								
							}else{
								
								final ImageViewWithProgress image = new ImageViewWithProgress(getApplication());
								
								AbsListView.LayoutParams params = new
										  AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, MainUtils.dp2px(getApplication(), 160));
								
								image.getImageView().setScaleType(ScaleType.CENTER_INSIDE);
								
								image.getImageView().setAdjustViewBounds(true);
								
								image.setBackgroundColor(0);
								
								image.setLayoutParams(params);
								
								linearDesc.addView(image);
								
								// Shows a 500 by 500 thumbnail, while the tap below opens the
								// full-size image URL.
								MainUtils.showImage(image, storyObject.getAVFile("image")
														        .getThumbnailUrl(true, 500, 500), true);
								
								image.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (storyObject.getAVFile("image").getUrl() != null) {
										
											Intent intent = new Intent();
											intent.setClass(ShopActivity.this, ImageViewActivity.class);
											intent.putExtra("imageUrl", storyObject.getAVFile("image").getUrl().toString());
											startActivity(intent);
										}
									}
								});
								
							}
							
						}
					}
				
					// Nested in the goods callback, so the store logo only loads after the goods
					// record has arrived.
					AVQuery<AVObject> query = AVQuery.getQuery("ECStore");
					query.whereEqualTo("objectId", storeId);
					query.include("images");
					query.include("detailInfo");
					query.findInBackground(new FindCallback<AVObject>() {
						
						@Override
						public void done(List<AVObject> strList, AVException e) {
							
							if (e == null && strList != null && strList.size() > 0) {

								MainUtils.showImage(storeLogo,strList.get(0).getAVFile("logo")
													   .getUrl(), true);

							}
						}
					});
					
				}
			}
		});
		
		// Only a logged-in user's favourite state is queried. A count of zero means not
		// favourited; any other count means favourited.
		if(AVOSUtils.isUser()){ //登录状态才判断收藏的状态
			
			AVQuery<AVObject> collectQuery = AVQuery.getQuery("ECCollectInfo_2");
			collectQuery.whereEqualTo("user", AVUser.getCurrentUser());
			collectQuery.whereEqualTo("goods", AVObject.createWithoutData("ECGoods", gid));
			collectQuery.countInBackground(new CountCallback() {
				
				@Override
				public void done(int strList, AVException e) {
					if (e == null) {
						
						if(strList == 0){
							
							isCollect = false;
							collectImage.setImageResource(R.drawable.mymessage_consult_click);
						}else{
							
							isCollect = true;
							collectImage.setImageResource(R.drawable.mymessage_consult_click_bk);
						}
					}
				}
			});
			
		}
	}

	/**
	 * Fills the freshly created dialog from the fields that loadData set: image, current total
	 * price, stock and buy count. It also wires the plus and minus buttons and the spec list.
	 */
	private void initSpecDialog() {
		ImageView showGoods = (ImageView) dialog.findViewById(R.id.showGoods);
		TextView price = (TextView) dialog.findViewById(R.id.item_scroller_price);
		TextView saveNumView = (TextView) dialog.findViewById(R.id.item_scroller_count);
		ListView listView = (ListView) dialog.findViewById(R.id.listSpec);

		dialog.getBuyNumView().setText(buyNum + "");
		int i = 0;

		MainUtils.showImage(showGoods, filePath, true);
		
		// The price shown is the base plus the current option changes, so reopening the dialog
		// keeps the earlier choices.
		if(adv){
			price.setText("（预定价）￥"
					+ StringUtils.setDoublePrice(Double.parseDouble(this.price)
					 + sumChange(changeArray)));
		}else{
			price.setText("￥"
					+ StringUtils.setDoublePrice(Double.parseDouble(this.price)
					 + sumChange(changeArray)));
		}
		
		saveNumView.setText(goodsNum + "");

		dialog.getSubView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Minus never goes below 1.
				if (buyNum > 1) {
					buyNum--;
				}
				dialog.getBuyNumView().setText(buyNum + "");
			}
		});

		dialog.getSumView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Plus stops at goodsNum; for example, with goodsNum 3 and buyNum 3 it shows the
				// out-of-stock toast and the count stays at 3.
				if (buyNum < goodsNum) {
					buyNum++;
				} else {
					MainUtils.showToast(getApplication(), "库存不足");
				}

				dialog.getBuyNumView().setText(buyNum + "");
			}
		});

		SpecAdapter adapter = null;
		if (i == 0) {
			// Each dialog gets a new SpecAdapter over the shared specList.
			adapter = new SpecAdapter(ShopActivity.this, specList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the comments for gid, newest first. On a worker thread, each comment's ECReply rows
	 * are then fetched one at a time, oldest first, and the built list is handed to a new
	 * CommentAdapter on the main thread.
	 */
	public void loadComment() {
		// 首先加载评论列表
		final ArrayList<CommentModel> strList = new ArrayList<CommentModel>();
		AVQuery<AVObject> comment = AVQuery.getQuery("ECComment");
		comment.whereEqualTo("itemId", gid);
		comment.orderByDescending("updatedAt");
		comment.include("images");
		comment.include("installation");
		comment.include("commentUser");
		comment.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(final List<AVObject> list, AVException e) {
				// With an error or no comments, nothing is replaced and the list keeps whatever
				// adapter it had.
				if (e == null && list != null && list.size() > 0) {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... arg0) {
							for (AVObject object : list) {
								CommentModel model = new CommentModel();
								AVQuery<AVObject> query = AVQuery
										.getQuery("ECReply");
								query.include("from"); // 包含from的Pointer
								query.include("fromInstallation");
								query.orderByAscending("updatedAt");
								query.whereEqualTo("mainComment", AVObject
										.createWithoutData("ECComment",
												object.getObjectId()));
								ArrayList<ReplayModel> models = new ArrayList<ReplayModel>();
								try {
									// A blocking find, allowed here because doInBackground runs
									// off the main thread. If it fails, the comment is still
									// added, just without replies.
									List<AVObject> replyList = query.find();
									if (replyList != null && replyList.size() > 0) {
										for (AVObject reply : replyList) {
											ReplayModel replayModel = new ReplayModel();
											replayModel.setContent(reply
													.getString("content")); // 回复的内容
											AVUser user = (AVUser) reply.getAVObject("from");
											if(user != null){
												replayModel.setFrom_name(user.getString("nickName"));
											}else{
												replayModel.setFrom_name("匿名用户");
											}
											
											models.add(replayModel);
										}
										model.setReplay(models);
									}
								} catch (AVException e1) {
									e1.printStackTrace();
								}

								model.setUid(object.getObjectId());
								
								AVUser user = (AVUser) object.getAVObject("commentUser");
								
								// Signed-in comments take the nickname, user id and avatar.
								// Anonymous ones use the installation id as the reply target and a
								// fixed anonymous name.
								if(user != null){
									
									model.setUname(user.getString("nickName"));
									model.setReplyId(user.getObjectId());
									model.setIsAnonymity(false);
									if(user.getAVFile("avatar") != null){
								
										model.setAvatar(user.getAVFile("avatar").getUrl());
									}
								}else{
									
									model.setIsAnonymity(true);
									AVInstallation av = (AVInstallation) object.getAVObject("installation");
									if(av != null){
										model.setReplyId(av.getObjectId());
									}
									
									model.setUname("匿名用户");
								}

								model.setcTime(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").format(object
										.getCreatedAt()));
								model.setContent(object.getString("content"));

								if ((ArrayList<String>) object.getList("images") != null) {
									model.setImages((ArrayList<String>) object
											.getList("images")); // 图片
								}
								strList.add(model);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							mShopcommentList.setAdapter(new CommentAdapter(
									ShopActivity.this, strList));
						}

					}.execute();
				}
			}
		});
	}

	/**
	 * Adds up the option price changes; for example, {10.0, -5.0, 0.0} gives 5.0, and an empty
	 * array gives 0.
	 */
	private double sumChange(double[] nums) {
		double sum = 0d;

		for (double num : nums) {
			sum += num;
		}
		return sum;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the cart badge when the user comes back from another screen, such as the cart
		// or order preview.
		setCartsShop();
	}
	
	/**
	 * One row per spec group with a button per option. A tap records the choice at the row's
	 * position in specArray and changeArray, updates stock, price and image in the dialog, and
	 * highlights only that button in its row.
	 */
	private class SpecAdapter extends TedoBaseAdapter<SpecSetModel> {

		public SpecAdapter(Context context, ArrayList<SpecSetModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused, so the buttons
			// are rebuilt each time and their highlight is restored from specArray.
			final View view = mInflate.inflate(R.layout.item_spec, null);
			TextView tv = (TextView) view.findViewById(R.id.mTextSpec);
			tv.setText(list.get(position).getSpec());
			final LinearLayout linearLayout = (LinearLayout) view
					.findViewById(R.id.linearDetail);

			final ArrayList<DetailSpec> strList = list.get(position)
					.getDetailList();

			if (strList != null && strList.size() > 0) {

				for (int i = 0; i < strList.size(); i++) {

					final int initPosition = i;
					final Button button = new Button(getApplication());
					button.setTextColor(Color.parseColor("#333333"));
					button.setBackgroundResource(R.drawable.detai_input_box01);

					if (StringUtils.isContain(specArray, strList.get(i)
							.getSpecName())) {
						button.setBackgroundResource(R.drawable.detai_input_boxred);
						button.setTextColor(Color.parseColor("#cc0003"));
					}

					button.setText(strList.get(i).getSpecName());
					linearLayout.addView(button);
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							DetailSpec detailSpec = strList.get(initPosition);

							// An option without an image falls back to filePath, which may hold an
							// image from an earlier pick.
							if (detailSpec.getImage() != null
									&& !TextUtils.isEmpty(detailSpec.getImage())) {

								filePath = strList.get(initPosition).getImage();

								MainUtils.showImage(dialog.getGoodsImage(),
										strList.get(initPosition).getImage(),
										true);
							} else {
								MainUtils.showImage(dialog.getGoodsImage(),
										filePath, true);
							}
							specArray[position] = button.getText().toString();
							changeArray[position] = detailSpec.getPriceChange();

							// An option stock of 0 leaves the previous goodsNum and stock text
							// unchanged.
							if (detailSpec.getGoodsNum() != 0) {
								goodsNum = detailSpec.getGoodsNum();

								dialog.getNumView()
										.setText(detailSpec.getGoodsNum() + "");
							}
							if (adv) {

								// Shows the sum of the changes plus the base; for example, changes
								// {10.0, 5.0} and price "99.00" display 114.0 after formatting.
								dialog.getPriceView().setText("（预订价）"
										+ StringUtils
												.setDoublePrice(sumChange(changeArray)
														+ Double.parseDouble(price)));
							} else {
								dialog.getPriceView().setText(
										StringUtils
												.setDoublePrice(sumChange(changeArray)
														+ Double.parseDouble(price)));
							}

							// Clears every button in this row first, so only the newly tapped
							// option stays highlighted.
							int count = linearLayout.getChildCount();
							for (int i = 0; i < count; i++) {
								Button temp = (Button) linearLayout
										.getChildAt(i);
								temp.setBackgroundResource(R.drawable.detai_input_box01);
								temp.setTextColor(Color.parseColor("#333333"));
							}

							button.setBackgroundResource(R.drawable.detai_input_boxred);
							button.setTextColor(Color.parseColor("#cc0003"));
						}
					});
				}
			}
			return view;
		}
	}

}
