/*
 * Shows one goods listing: a background query loads it by the "objectId" intent extra, with its
 * owner and images, and counts a browse. For a logged-in user the same query also works out like
 * and follow state. The main thread then fills the image pager, prices, description, owner card
 * and the comment list. onClick handles liking, commenting, sharing, chatting, buying, following
 * and closing the comment bar. The field model is set only inside loadData's background work and
 * is read by almost every click handler and both adapters. The action bar (relativeBar) and the
 * comment input bar (relativeComment) swap visibility: showEdit opens the input, and sending or
 * displayHide closes it.
 */
package com.obbevik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.obbevik.R;
import com.obbevik.common.ChatManager;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.MessageAgent;
import com.obbevik.common.PushUtils;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.CacheService;
import com.obbevik.item.JYComment;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.chat.ChatRoomActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.obbevik.view.viewpager.AutoScrollViewPager;
import com.linearlistview.LinearListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One goods detail screen; it is the click listener for most of its own views, and onClick
 * branches on the view id.
 */
public class Shop_DetailsActivity extends Activity implements OnClickListener {
	private TitleRelativeLayout detailTitelBar;
	private LinearListView listView;
	private ImageView item_consult_likes;
	private ImageView item_consult_message;
	private ImageView item_consult_share;
	private RelativeLayout mRelativiLay;
	private Button mBtnChat;
	private CommentAdapter adapter;
	private AVIMConversation conversation;
	private MessageAgent messageAgent;
	private MessageAgent messageAgent2;
	private TextView commentReply;
	private TextView itemBrowse;
	private ImageView msellOut;
	private ImageView imageBanner;
	private RelativeLayout relativeBar;
	private RelativeLayout relativeComment;
	private EditText editText;
	private Button sendComment;  
	private View mHeader;  
	private TextView itemDynamicPrice;  
	private TextView itemDynamicSellPrice;
	private TextView commentContent;
	private TextView commentName;
	private ImageView commentAvator;
	private TextView commentTime;
	private TextView item_text_likes;
	private TextView item_text_message;
	private ImageView displayHide;
	private RelativeLayout detailLayout;
	private RelativeLayout progressLayout;	
	/**
	 * Shared by CommentAdapter and both send paths; new comments go in at index 0 to match the
	 * newest-first order of the loaded list.
	 */
	private List<JYComment> commentList = new ArrayList<JYComment>();
    private AutoScrollViewPager autoScrollViewPager;    
    private  CirclePageIndicator localCirclePageIndicator ;   
    private Button nextCommitStep;
    /**
     * The loaded goods row; null until loadData's doInBackground finds a match.
     */
    private JYGoodsModel model;
    /**
     * From the "status" extra: 0 shows the sold-out badge, 1 hides it, and any other value leaves
     * the layout's visibility; onPostExecute sets the badge again from the fetched sold flag.
     */
    private int status;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_details);
		initView();
		loadData();	
		// getExtras() is dereferenced directly, so the starting intent must carry extras; loadData
		// reads the "objectId" extra from them too.
		status = getIntent().getExtras().getInt("status");
		if(status == 0){
			msellOut.setVisibility(View.VISIBLE);
		}else if(status == 1){
			msellOut.setVisibility(View.GONE);
		}		
	}	
	
	/**
	 * Binds the views, hides details behind the progress layout until loading succeeds, sizes the
	 * header pager and wires click listeners.
	 */
	@SuppressLint("InflateParams") public void initView(){
		detailTitelBar = (TitleRelativeLayout)findViewById(R.id.detailTitelBar);
		listView = (LinearListView)findViewById(R.id.mlistView);
		item_consult_likes = (ImageView)findViewById(R.id.item_consult_likes);
		item_consult_message = (ImageView)findViewById(R.id.item_consult_message);
		item_consult_share = (ImageView)findViewById(R.id.item_consult_share);
		
		mRelativiLay = (RelativeLayout)findViewById(R.id.mRelativiLay);
		mBtnChat = (Button)findViewById(R.id.mBtnChat);
		nextCommitStep = (Button)findViewById(R.id.nextCommitStep);
		commentReply = (TextView)findViewById(R.id.commentReply);
		itemBrowse = (TextView)findViewById(R.id.itemBrowse);
		msellOut = (ImageView) findViewById(R.id.msellOut);
		imageBanner = (ImageView)findViewById(R.id.imageBanner);
		relativeBar = (RelativeLayout)findViewById(R.id.relativeBar);
		relativeComment = (RelativeLayout)findViewById(R.id.relativeComment);
		editText = (EditText)relativeComment.findViewById(R.id.editComment);
		sendComment = (Button)findViewById(R.id.sendComment);
		itemDynamicPrice = (TextView)findViewById(R.id.itemDynamicPrice);		
		itemDynamicSellPrice = (TextView)findViewById(R.id.itemDynamicSellPrice);
		commentContent = (TextView)findViewById(R.id.commentContent);
		commentName = (TextView)findViewById(R.id.commentName);
		commentAvator = (ImageView)findViewById(R.id.commentAvator);
		commentTime = (TextView)findViewById(R.id.commentTime);
		item_text_likes = (TextView)findViewById(R.id.item_text_likes);
		item_text_message = (TextView)findViewById(R.id.item_text_message);
		
		displayHide = (ImageView)findViewById(R.id.displayHide);		
		detailLayout = (RelativeLayout)findViewById(R.id.detailLayout);
		progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		
		progressLayout.setVisibility(View.VISIBLE);
		detailLayout.setVisibility(View.GONE);
	    mHeader = findViewById(R.id.header);

	    autoScrollViewPager = (AutoScrollViewPager) mHeader.findViewById(R.id.autoScrollViewPager);
        // The header is screen width wide and 5/8 of it tall in integer pixels, e.g. 1080 px wide
        // gives 1080*5/8 = 675 px tall.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(MainUtils.getWidth(Shop_DetailsActivity.this),  	   
        		MainUtils.getWidth(Shop_DetailsActivity.this) * 5 / 8);  
        mHeader.setLayoutParams(localLayoutParams);  

        // Pages turn every 3000 ms, and turning stops while the user touches the pager.
        autoScrollViewPager.setInterval(3000L);  
        autoScrollViewPager.setStopScrollWhenTouch(true);  
        localCirclePageIndicator = (CirclePageIndicator) mHeader.findViewById(R.id.indicator);
        localCirclePageIndicator.setBackgroundColor(Color.TRANSPARENT);
        // Dot radius is 2 dp converted to pixels; unselected dots are translucent grey, the
        // selected one translucent white, with no stroke.
        localCirclePageIndicator.setRadius(MainUtils.dp2px(getApplication(), 2));
        localCirclePageIndicator.setPageColor(Color.argb(220, 128, 128, 128));
        localCirclePageIndicator.setFillColor(Color.argb(220, 255, 255, 255));
        localCirclePageIndicator.setStrokeColor(Color.TRANSPARENT);
        localCirclePageIndicator.setStrokeWidth(0);	
        
		// onClick has no branch for commentAvator, so taps on it do nothing until onPostExecute
		// replaces this listener.
		commentAvator.setOnClickListener(this);
		mRelativiLay.setOnClickListener(this);
		item_consult_likes.setOnClickListener(this);
		item_consult_message.setOnClickListener(this);
		item_consult_share.setOnClickListener(this);
		mBtnChat.setOnClickListener(this);
		nextCommitStep.setOnClickListener(this);
		commentReply.setOnClickListener(this);
		displayHide.setOnClickListener(this);
		
		// Tapping the title bar closes the screen.
		detailTitelBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Runs the goods query synchronously on an AsyncTask thread and returns the failure, or null
	 * on success; onPostExecute fills the UI only when that result is null.
	 */
	private void loadData(){
		new AsyncTask<Void, Void, Exception>() {			
			@Override
			protected Exception doInBackground(Void... params) {
				Exception e=null;
				try {
					// include() fetches the owner and images pointers with the goods row, so
					// onPostExecute can read the owner's nickname, avatar and the image URLs
					// without further queries.
					AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
					query.include("owner");
					query.include("images");
					query.whereExists("owner");							
					query.whereEqualTo("objectId", getIntent().getExtras().getString("objectId"));
					// An AVException, or no goods row with an owner for the objectId extra
					// (whereExists("owner") filters out rows without one), is handed to
					// onPostExecute.
					List<JYGoodsModel> found = query.find();
					if (found.isEmpty())
						return new Exception("goods not found");
					// Only the first match is used.
					model = found.get(0);
					model.addBrowse();
					//用户是否喜欢
					if(AVUser.getCurrentUser() !=null){
						model.setLike(AVUser.getCurrentUser());
						// Counts the current user's followees that equal the goods owner: a count
						// of exactly 1 marks the owner as followed, and any other count, 0
						// included, marks not followed.
						AVQuery<AVUser> query2=AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), AVUser.class);
						query2.whereEqualTo("followee", model.getOwner());
						int intvar = query2.count();
						if(intvar == 1)
							model.setFollow(true);
						else
							model.setFollow(false);
					
						model.setLike(AVUser.getCurrentUser());
						model.setCommentCount();
					}				
				} catch (AVException e1) {
					e = e1;
				}	
				return e;				
			}

			@SuppressLint("ShowToast") @Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				if(e==null){
					progressLayout.setVisibility(View.GONE);
					detailLayout.setVisibility(View.VISIBLE);
					if(AVUser.getCurrentUser() !=null){
						// When the viewer owns the goods, the follow, chat and buy buttons are
						// hidden.
						if(AVUser.getCurrentUser().getObjectId().equals(model.getOwner().getObjectId())){
							commentReply.setVisibility(View.GONE);
							mBtnChat.setVisibility(View.GONE);
							nextCommitStep.setVisibility(View.GONE);
						}					
					}
					// The sold flag from the server overrides the badge that onCreate set from the
					// status extra.
					if(model.getSold()){
						msellOut.setVisibility(View.VISIBLE);
					}else{
						msellOut.setVisibility(View.GONE);
					}
					// The pager gets the image URL strings. Auto scroll starts and the pager
					// resets to page 0 before the indicator is bound to it.
					autoScrollViewPager.setAdapter(new MyPagerAdapter(getApplication(), model.getImagesStr()));
					autoScrollViewPager.startAutoScroll();
					autoScrollViewPager.setCurrentItem(0);
					
					localCirclePageIndicator.setViewPager(autoScrollViewPager);
					// 浏览
					itemBrowse.setText("" + model.getBrowse());					
					// 设置价格
					itemDynamicPrice.setText("￥" + StringUtils.setDoublePrice(model.getPrice().doubleValue()));
					// The struck-through second price is the cost price, formatted the same way as
					// the selling price.
					itemDynamicSellPrice.setText("￥" + StringUtils.setDoublePrice(model.getCostPrice().doubleValue()));
					
					// Compares the two rendered strings, so the struck price is hidden whenever
					// both prices format to the same text.
					if(itemDynamicPrice.getText().toString().equals(itemDynamicSellPrice.getText()))//比较有无折扣
					{
						itemDynamicSellPrice.setVisibility(View.GONE);
					}
					// The strikethrough flag is set either way; it only shows while the cost price
					// view is visible.
					itemDynamicSellPrice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
					// Renders the goods name in brackets, a tab, then the description.
					commentContent.setText("[" + model.getName() + "]\t"+ model.getContent());
					commentName.setText(model.getOwner().getString("nickName"));
					// The owner's avatar is optional; with none, the layout's default image stays.
					if(model.getOwner().getAVFile("avatar") != null){
						MainUtils.showImage(commentAvator, model.getOwner()
								.getAVFile("avatar").getUrl(), true);
					}
					if (model.getBanner() != null) {
						MainUtils.showImage(imageBanner, model.getBanner()
								.getUrl(), true);
					}
					// Replaces the listener from initView. The viewer's own listing opens
					// TransMeActivity; any other owner, or a guest viewer, opens
					// TransOtherActivity with the owner's objectId. Every path finishes this
					// screen.
					commentAvator.setOnClickListener(new OnClickListener() {											
						@Override
						public void onClick(View arg0) {
							if(AVUser.getCurrentUser() !=null){
								if(AVUser.getCurrentUser().getObjectId().equals(model.getOwner().getObjectId())){//自身
									Intent intent = new Intent();
									intent.setClass(Shop_DetailsActivity.this,TransMeActivity.class);
									startActivity(intent);
									finish();	
								}else{
									Intent intent = new Intent();
									intent.setClass(Shop_DetailsActivity.this,TransOtherActivity.class);
									intent.putExtra("objectId", model.getOwner().getObjectId());
									startActivity(intent);
									finish();
								}
							}else{
								Intent intent = new Intent();
								intent.setClass(Shop_DetailsActivity.this,TransOtherActivity.class);
								intent.putExtra("objectId", model.getOwner().getObjectId());
								startActivity(intent);
								finish();
							}
		
							
						}
					});
					// 是否关注
					if(model.isFollow()){
						// The follow label text set here is what the commentReply branch of
						// onClick compares against to decide between follow and unfollow.
						commentReply.setText("已关注");
						commentReply.setTextColor(Color.parseColor("#adadad"));				
						commentReply.setBackgroundResource(R.drawable.detai_input_box);
					}else{
						commentReply.setText("关注");
					}
					// The filled or empty like icon is set only for a logged-in user, since like
					// state is computed only for one.
					if(AVUser.getCurrentUser() !=null){
						if (model.getLike()) {
							item_consult_likes.setImageResource(R.drawable.shop_dianzan_bk);
						} else {
							item_consult_likes.setImageResource(R.drawable.shop_dianzan);
						}						
					}
					item_text_likes.setText(""+ model.getCount());
					// Re-parses the count it just wrote and caps the display: a count of 120 shows
					// "99+", while 99 shows as is.
					if(Integer.parseInt(item_text_likes.getText().toString().trim())>99){
						item_text_likes.setText("99+");
					}
					commentTime.setText(StringUtils.getTime(model.getPolishDate()));
					// Loads this goods' comments newest first, with their from and to users
					// included.
					AVQuery<JYComment> JYComments = new AVQuery<JYComment>("JYComment");
					JYComments.include("from");
					JYComments.include("to");
					JYComments.orderByDescending("createdAt");
					JYComments.whereEqualTo("goods", model);					
					JYComments.findInBackground(new FindCallback<JYComment>() {
						@Override
						public void done(List<JYComment> avObjects, AVException e) {
							// On an error or an empty result the list, counter and adapter stay
							// untouched, so adapter can still be null; the send path handles that
							// by creating one.
							if (e == null && avObjects!=null && avObjects.size()>0) {
								commentList.clear();								
								commentList.addAll(avObjects);								
								item_text_message.setText("" + avObjects.size());
								if(Integer.parseInt(item_text_message.getText().toString().trim())>99){
									item_text_message.setText("99+");
								}								
								adapter = new CommentAdapter(getApplication(), commentList);
								listView.setAdapter(adapter);								
							}
						}
					});

				}				
			}
			
		}.execute();
	
	}

	//打开评论条
	private void showEdit()
	{	
		// Swaps the action bar for the input bar and focuses the input. The keyboard is requested
		// 200 ms later from a Timer thread, after the visibility and focus changes have been
		// issued.
		relativeBar.setVisibility(View.GONE);
		relativeComment.setVisibility(View.VISIBLE);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
	             inputManager.showSoftInput(editText, 0); 
			}
		}, 200);
	}
	//收起软键盘
	public void hideSoftInputMode()
	{
		// Hides the keyboard 100 ms later, using the input field's window token.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
	             inputManager.hideSoftInputFromWindow(editText.getWindowToken(),0);
			}
	    }, 100);
	}
	@Override
	public void onClick(View v) {
		// Guests get no response. A logged-in user toggles the like, sees the icon and count
		// change at once, and the model is then saved with no callback, so a failed save is not
		// reflected in the UI.
		if (v.getId() == R.id.item_consult_likes) {// 喜欢
			if(AVUser.getCurrentUser() !=null){
				if (model.getLike() == true) {// 已经喜欢
					model.setLike(AVUser.getCurrentUser(), false);
					item_consult_likes.setImageResource(R.drawable.shop_dianzan);
					item_text_likes.setText("" + model.getCount());

					// Same 99+ cap as the initial display.
					if (Integer.parseInt(item_text_likes.getText().toString()
							.trim()) > 99) {
						item_text_likes.setText("99+");

					}

				} else {// 未喜欢
					model.setLike(AVUser.getCurrentUser(), true);
					item_consult_likes
							.setImageResource(R.drawable.shop_dianzan_bk);
					item_text_likes.setText("" + model.getCount());
					if (Integer.parseInt(item_text_likes.getText().toString()
							.trim()) > 99) {
						item_text_likes.setText("99+");

					}

				}
				model.saveInBackground();
			}
			

		} else if (v.getId() == R.id.item_consult_message) {// 评论
			// Each time the input bar opens, the send button gets a fresh listener. Sending
			// therefore posts a top-level comment or a reply, depending on which was opened last.
			showEdit();
			editText.setHint("");
			sendComment.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The empty check comes before the login check, so a guest who has typed text
					// is sent to login and the draft stays in the field.
					if(TextUtils.isEmpty(editText.getText().toString().trim())){
						MainUtils.showToast(getApplication(), "评论不能为空");
					}else if(AVUser.getCurrentUser() == null){
						Intent intent = new Intent();
						intent.setClass(Shop_DetailsActivity.this,LoginActivity.class);
						startActivity(intent);
					}else{
						// A top-level comment goes from the current user to the goods owner, is
						// saved in the background with no callback, and is shown locally at once.
						final JYComment object = new JYComment();
						object.setContent(editText.getText().toString().trim());
						object.setFrom(AVUser.getCurrentUser());
						object.setTo(model.getOwner());
						object.setGoods(model);
						object.setIsRead(false);
						object.saveInBackground();						
						relativeBar.setVisibility(View.VISIBLE);
						relativeComment.setVisibility(View.GONE);
						commentList.add(0,object);	
						// adapter is still null when the initial comment query failed or found
						// nothing.
						if(adapter == null){
							adapter = new CommentAdapter(getApplication(),commentList);
							listView.setAdapter(adapter);							
						}else{
							adapter.notifyDataSetChanged();
						}
						// Push parameters: index 0 is the comment text and index 1 the sender's
						// nickname. The text is read here, before editText is cleared a few lines
						// below.
						String params[] = new String[2];
						params[1] = AVUser.getCurrentUser().getString("nickName");
						params[0] = editText.getText().toString();
						PushUtils.pushOrderMessage(model.getOwner().getObjectId(), params);
						
						// The counter comes from the local list size, including the comment just
						// added, and is capped at 99+.
						item_text_message.setText(""+ commentList.size());
						if(Integer.parseInt(item_text_message.getText().toString().trim())>99){
							item_text_message.setText("99+");
						}						
						editText.setText("");
						hideSoftInputMode();
					}											
				}
			});
		} else if (v.getId() == R.id.item_consult_share) {
			// The share link is built from the goods objectId and shared together with the goods
			// name.
			String url = "http://share.example/index.php/Home/Share/share/type/5/objectId/" + model.getObjectId();
			CommonMethod.tedoShare(this, url, model.getName());
		} else if (v.getId() == R.id.mBtnChat) {// 快聊		
			
			// Guests are sent to login. Otherwise the owner is registered in CacheService and a
			// conversation with the owner is fetched. On success that conversation is registered
			// and the chat room opens with its id and the goods id; on failure the error message
			// is toasted.
			if(AVUser.getCurrentUser() !=null){
				final ChatManager chatManager = ChatManager.getInstance();
				CacheService.registerUser(model.getOwner());				
				chatManager.fetchConversationWithUserId(model.getOwner().getObjectId(),new AVIMConversationCreatedCallback() {
									@Override
									public void done(AVIMConversation conv,AVException e) {
										if (e != null) {
											Toast.makeText(Shop_DetailsActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
										} else {					
											chatManager.registerConversation(conv);
											CacheService.registerConv(conv);
											Intent intent = new Intent(Shop_DetailsActivity.this,ChatRoomActivity.class);
											intent.putExtra("convid",conv.getConversationId());
											intent.putExtra("goodsId",getIntent().getExtras().getString("objectId"));
											startActivity(intent);
										}
									}
								});
			}
			else{
				Intent intent = new Intent();
				intent.setClass(this,LoginActivity.class);
				startActivity(intent);
			}			
		} else if(v.getId() == R.id.nextCommitStep){
			// Guests go to login, and sold goods only get a toast. Otherwise an ECCommodity row
			// for one unit is saved, holding a pointer to the goods, the unit price, postage and
			// the buyer.
			if(AVUser.getCurrentUser() !=null){
				if(model.getSold()){
					MainUtils.showToast(getApplication(), "已经卖出，无法购买");
				}else{
					final AVObject commodity = new AVObject("ECCommodity");
					commodity.put("jyGoods", AVObject.createWithoutData("JYGoods", model.getObjectId()));
					commodity.put("price", model.getPrice());//单价
					commodity.put("commodityType", 2);
					commodity.put("isConfirm",false);
					commodity.put("owner",AVUser.getCurrentUser());
					commodity.put("postMoney", model.getPostMoney());//快递价
					commodity.put("cateInfo","交易商品");
					commodity.put("goodNum",1);
					commodity.put("type",0);
					commodity.put("isUsedScore", false);
					// The order preview opens only after the save succeeds, because the
					// commodity's objectId, passed on as the cart item's objectId, exists only
					// once the row is saved; on failure the error is toasted and nothing opens.
					commodity.saveInBackground(new SaveCallback() {			
						@Override
						public void done(AVException e) {						
								if (e != null) {
									MainUtils.showToast(getApplication(), e.getLocalizedMessage());
									return;
								}
								Intent intent = new Intent();
								ArrayList<ShopCartModel> data = new ArrayList<ShopCartModel>();
								ShopCartModel cartModel = new ShopCartModel();
								cartModel.setPostPrice(StringUtils.setDoublePrice(model.getPostMoney()));
								cartModel.setCartcount(1);
								cartModel.setCartPrice(StringUtils.setDoublePrice(model.getPrice()));
								cartModel.setGoodsName(model.getName());
								cartModel.setShopName(model.getOwner().getString("nickName"));
								if (model.getBanner() != null)
									cartModel.setCartBanner(model.getBanner().getUrl());
								// Both the store id and the goods id carry the goods objectId.
								cartModel.setStoreId(model.getObjectId());//交易商品的goods
								cartModel.setGoodsId(model.getObjectId());//交易商品的goods								
								cartModel.setObjectId(commodity.getObjectId());
								cartModel.setCartsellPrice(StringUtils.setDoublePrice(model.getCostPrice()));
								data.add(cartModel);		
								intent.setClass(Shop_DetailsActivity.this, OrderPreview.class);
								// The preview gets order type 2, the seller's objectId and a
								// one-item cart list.
								intent.putExtra("orderType",2);
								intent.putExtra("soldUser",model.getOwner().getObjectId());
								intent.putExtra("data", data);
								startActivity(intent);
								
						}
					});	
				}				
			}else{
				Intent intent = new Intent();
				intent.setClass(this,LoginActivity.class);
				startActivity(intent);
			}
		}
		else if(v.getId() == R.id.commentReply){
			if(AVUser.getCurrentUser() !=null){
				// The action depends on the label text. "Follow" updates the label at once and
				// then follows in the background, so a failed request is only toasted while the
				// label stays changed. The followed label opens a confirmation dialog instead.
				if(commentReply.getText().toString().equals("关注")){
					commentReply.setText("已关注");
					commentReply.setTextColor(Color.parseColor("#adadad"));				
					commentReply.setBackgroundResource(R.drawable.detai_input_box);
					isFollow(model.getOwner().getObjectId(),true);
					MainUtils.showToast(getApplication(), "关注成功！");
				}else if(commentReply.getText().toString().equals("已关注")){
					dialogs();									
				}							
			}else{
				Intent intent = new Intent();
				intent.setClass(this,LoginActivity.class);
				startActivity(intent);
			}			
			
		}else if(v.getId() == R.id.mRelativiLay){
			
		}
		else if(v.getId() == R.id.displayHide){
			// Closes the input bar, discards the draft and hides the keyboard.
			relativeBar.setVisibility(View.VISIBLE);
			relativeComment.setVisibility(View.GONE);
			editText.setText("");
			hideSoftInputMode();
		}
	}

	/**
	 * Confirms an unfollow. Confirming unfollows the owner in the background and restores the red
	 * follow label; cancelling only closes the dialog.
	 */
	public void dialogs() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认取消关注吗？");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("提示");
		
		// 设置确定按钮
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){ 
		    @Override 
		    public void onClick(DialogInterface dialog, int which) { 
		    	dialog.dismiss(); 
		    	isFollow(model.getOwner().getObjectId(),false);	
				commentReply.setText("关注");
				commentReply.setTextColor(Color.parseColor("#f44152"));				
				commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
				MainUtils.showToast(getApplication(), "取消成功！");

		    } 
		});

		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() { 
		    

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();  
			} 
		}); 

		// 生成一个Dialog对话框，show()显示出来

		builder.create().show();
	}
	/**
	 * Follows or unfollows the user with the given objectId on behalf of the current user; it does
	 * nothing when nobody is logged in, and any failure is shown as a toast.
	 */
	private void isFollow(String toObjectId,boolean follow){
		if(AVUser.getCurrentUser() != null){
			if(follow){
				 AVUser.getCurrentUser().followInBackground(toObjectId, new FollowCallback() {
			        public void done(AVObject object, AVException e) {
			        	if(e != null)
			        		MainUtils.showToast(getApplication(), e.getLocalizedMessage());
			        }
			    });
			}else{
				 AVUser.getCurrentUser().unfollowInBackground(toObjectId, new FollowCallback() {
			        public void done(AVObject object, AVException e) {
			        	if(e != null)
			        		MainUtils.showToast(getApplication(), e.getLocalizedMessage());
			        }
			    });
			}
		
		
		}
			
  	    
	}
	//广告
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Context used to inflate each page.
		 */
		Context mContext;
		/**
		 * The constructor copies the given URLs into this list, so later changes to the caller's
		 * list do not affect the pages.
		 */
		ArrayList<String> mContent = new ArrayList<String>();

		public MyPagerAdapter(Context paramContext, List<String> paramList) {	  

			this.mContext = paramContext;

			this.mContent.clear();
			this.mContent.addAll(paramList);
		}
		public void addAll(Collection<String> paramList) {

			this.mContent.addAll(paramList);
		}

		@Override
		public void destroyItem(ViewGroup paramViewGroup, int paramInt,
				Object paramObject) {

			paramViewGroup.removeView((View) paramObject);
		}

		@Override
		public int getCount() {

			// One page per image URL.
			return this.mContent == null ? 0 : this.mContent.size();
		}

		/**
		 * Returns null for an index outside 0..size-1. The "" + prefix turns a null element into
		 * the string "null".
		 */
		public String getItemContent(int paramInt) {

			if ((this.mContent == null) || (paramInt < 0)
					|| (paramInt >= this.mContent.size()))
				return null;
			return "" + this.mContent.get(paramInt);
		}

		/**
		 * Each page is a square, screen width on each side, showing one image URL. The URL is kept
		 * as the view's tag, and the page view itself is returned as the page key.
		 */
		public Object instantiateItem(ViewGroup paramViewGroup,
				final int position) {

			final String str = getItemContent(position);
			View localView = LayoutInflater.from(this.mContext).inflate(
					R.layout.item_viewpager_header, null);
			ImageView localImageView = (ImageView) localView .findViewById(R.id.article_banner_item_cover);
			AbsListView.LayoutParams localLayoutParams = new AbsListView.LayoutParams(
					MainUtils.getWidth(Shop_DetailsActivity.this),
					MainUtils.getWidth(Shop_DetailsActivity.this) );
			localView.setLayoutParams(localLayoutParams);

			MainUtils.showImage(localImageView, str, true);
			localImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> urls = new ArrayList<String>();
					// Builds the full-screen viewer's URL list from this adapter's entries, one
					// for each image on the model, and opens the viewer at the tapped page.
					for(int i = 0;i < model.getImages().size();i++){
						urls.add(i, getItemContent(i).trim());
					}
					Intent intentnew= new Intent(Shop_DetailsActivity.this, ImagePagerActivity.class);  
					intentnew.putExtra("image_urls",urls);  
					intentnew.putExtra("image_index", position);						
					startActivity(intentnew);	
				}
			});
			localView.setTag(str);
			// Pages are inserted at child index 0 of the container.
			paramViewGroup.addView(localView, 0, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			localView.requestLayout();
			paramViewGroup.requestLayout();
			return localView;
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {

			// Works because instantiateItem returns the page view itself as the key.
			return paramView.equals(paramObject);
		}

		@Override
		public void setPrimaryItem(ViewGroup paramViewGroup, int paramInt,
				Object paramObject) {

			super.setPrimaryItem(paramViewGroup, paramInt, paramObject);
		}
	}
	//评论
	private class CommentAdapter extends TedoBaseAdapter<JYComment>{

		/**
		 * Lists comments from the shared commentList; the list is not copied, so
		 * notifyDataSetChanged picks up inserts made elsewhere.
		 */
		public CommentAdapter(Context context, List<JYComment> list) {
			super(context, list);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given and inflates a row otherwise.
			final JYComment commentModel = list.get(position);
			if(convertView == null){
				convertView = mInflate.inflate(R.layout.item_message_play2, parent, false);
			}
			TextView content = ViewHolder.findViewById(convertView, R.id.commentContent);
			content.setText(commentModel.getContent());
			ImageView avatar = ViewHolder.findViewById(convertView, R.id.commentAvator);
			// With no avatar file, the launcher icon is shown.
			if(commentModel.getAvatar() != null)
				MainUtils.showImage(avatar, commentModel.getAvatar().getUrl(),true);
			else{
				avatar.setImageResource(R.drawable.ic_launcher);
			}
			TextView commentReply = ViewHolder.findViewById(convertView, R.id.commentReply);
			// A comment added locally has no createdAt until its background save completes, so the
			// current time is shown for it instead.
			if(commentModel.getCreatedAt() != null)
				commentReply.setText(StringUtils.getTime(commentModel.getCreatedAt()));
			else 
				commentReply.setText(StringUtils.getTime(new Date()));
			TextView commentName = ViewHolder.findViewById(convertView, R.id.commentName);
			commentName.setText(commentModel.getNickName());		
			LinearLayout linearWrap = ViewHolder.findViewById(convertView, R.id.linearWrap);
			// A logged-in user's tap opens the input bar with a reply hint and rebinds the send
			// button to reply to this row's author; a guest's tap opens login.
			linearWrap.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(AVUser.getCurrentUser() !=null){
						showEdit();
						editText.setHint("回复:" + commentModel.getNickName());
						sendComment.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(TextUtils.isEmpty(editText.getText().toString().trim())){
									MainUtils.showToast(getApplication(), "回复不能为空");
								}else{
									final JYComment object = new JYComment();
									object.setContent(editText.getText().toString().trim());
									object.setFrom(AVUser.getCurrentUser());
									// The reply is addressed to the author of the tapped comment
									// (its from user) and records that author's nickname as
									// fromName.
									object.setTo((AVUser)commentModel.getAVObject("from"));
									object.setFromName(commentModel.getNickName());
									object.setIsRead(false);
									object.setGoods(model);
									object.saveInBackground();	
									
									relativeBar.setVisibility(View.VISIBLE);
									relativeComment.setVisibility(View.GONE);
									commentList.add(0,object);
									item_text_message.setText(""+ commentList.size());
									String params[] = new String[2];
									params[1] = AVUser.getCurrentUser().getString("nickName");
									// The push message text is the replied-to nickname, two
									// spaces, then the reply text, and it goes to the tapped
									// comment's author.
									params[0] = "回复@" + commentModel.getNickName() + "  " + editText.getText().toString();
									PushUtils.pushOrderMessage(commentModel.getFrom().getObjectId(), params);
									
									// Refreshes this adapter so the reply just inserted at index 0
									// appears at the top.
									CommentAdapter.this.notifyDataSetChanged();
									editText.setText("");
									editText.setHint("");
									hideSoftInputMode();
								}	
															
							}
						});
					}else{
						Intent intent = new Intent();
						intent.setClass(Shop_DetailsActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					
				}
			});
			return convertView;
		}
	}
}
