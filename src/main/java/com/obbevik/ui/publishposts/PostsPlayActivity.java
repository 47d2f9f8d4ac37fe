/*
 * Shows one post in full and lets the signed-in user act on it. postsLoad fetches the post named
 * by the "objectId" extra and fills the header, photos, liker strip and follow button. It then
 * loads the follow-up posts on a background task into SQThreathPostsModelgAdapter, and each row of
 * that list fetches its own comments. onClick sends taps to follow, like, photo picking or sending
 * a follow-up; sending uploads new local photos, saves the follow-up, pushes a notice to the
 * author and adds experience points. sqmodel starts empty and is replaced when postsLoad's query
 * returns, so the follow and like actions work on real data only after that.
 */
package com.obbevik.ui.publishposts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.PushUtils;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.EmptyAVFile;
import com.obbevik.item.SQCommmentModel;
import com.obbevik.item.SQExpModel;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.publish.ViewPagerActivity;
import com.obbevik.ui.transaction.TransMeActivity;
import com.obbevik.ui.transaction.TransOtherActivity;
import com.linearlistview.LinearListView;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.model.CollectModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.ListViewForScrollView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the views that initview registers; onClick picks a
 * branch by view id, and ids with no branch do nothing.
 */
public class PostsPlayActivity extends Activity implements OnClickListener {
	TextView titlePosts;//标题
	TextView contentPosts;//帖子内容
	TextView namePosts;//用户的名字
	TextView commentTime;//时间
    TextView commentReplyPosts;//关注
    CircleImageView commentAvatorPosts;//头像
    private LinearLayout desc_listPosts;
    HorizontalListView itemLikePosts;
    /**
     * Holds the photo upload task started from the send branch of onClick.
     */
    private AsyncTask asyncTask;
    /**
     * A new ProgressDialog is made on each send; the handler writes upload progress into it, so it
     * must exist before the upload task posts its first message.
     */
    private ProgressDialog dialog;
    /**
     * Wait dialog shown while a follow-up is saved and dismissed in that save task's
     * onPostExecute.
     */
    private Dialog dialogjiazai;
    /**
     * Set by the count query in getPopWindow and by the save callbacks; it decides whether a tap
     * on the collect item removes the post or adds it.
     */
    private boolean isCollect = false;
    
    /**
     * The follow-up being written. A successful send replaces it with a fresh model, so the next
     * send makes a new object instead of saving over the last one.
     */
    private SQPostsModel postsModel;
    private SQPostsModel replyPostsModel;
    private Button sendThreadPosts;//发表跟贴
    private Button sendComment;
    private ImageView moreCollectNew;
    private PopupWindow popupWindow;
     /**
      * Title of the loaded post, passed to the share call; it stays null until postsLoad's query
      * has returned.
      */
     String shareName;
     /**
      * URL of the post's first photo, set each time a photo row is bound; until then sharing
      * passes the empty default.
      */
     String imagePath = "";
     
    ListViewForScrollView ThreadListPosts;//跟贴列表
    private ImageView addThreadPosts;//跟贴的图片添加
    private EditText editThreadPosts;//跟贴
    private GridView showPhotos;
    private TitleRelativeLayout titlePostsPlay;
    ListViewForScrollView postsListView;
    /**
     * Filled on a worker thread in postsLoad and handed to the follow-up list adapter only in
     * onPostExecute.
     */
    List<SQPostsModel>  threathPostsList = new ArrayList<SQPostsModel >();//跟贴的列表
    /**
     * The main post. It is a blank model until postsLoad's callback assigns the query result, and
     * the follow, like and collect actions all read it.
     */
    SQPostsModel sqmodel=new SQPostsModel();
    private EditText editComment;
    private RelativeLayout relativeComment;
    ImageView item_consult_likes;//点赞图标
	TextView item_text_likes;//点赞数
	 /**
	  * One entry per user in the post's "like" relation, holding that user's id and avatar URL for
	  * the horizontal liker strip.
	  */
	 ArrayList<CollectModel> likeListView = new ArrayList<CollectModel>();
    private LinearLayout linearLayoutZan;
    private RelativeLayout threath;
    private ImageView displayHide;
    private List<SQCommmentModel> commentList = new ArrayList<SQCommmentModel>();
  /**
   * Points at the CommentAdapter most recently made by any follow-up row; each row's comment query
   * overwrites it.
   */
  private CommentAdapter adapter2;
  /**
   * Records of uploaded photos, each with its objectId and local path. isContain checks it so a
   * path is uploaded once, and the save step builds the photo list from it in order.
   */
  private ArrayList<EmptyAVFile> emptyAVFiles = new ArrayList<EmptyAVFile>();
  /**
   * Photo paths or URLs chosen for the follow-up, kept at the same indexes as goodsList, which
   * also carries the marker entry at its end.
   */
  private ArrayList<String> tempList = new ArrayList<String>();
    /**
     * Data of the photo grid: the photos of tempList, plus the marker string appended last when
     * there are 2 to 4 photos, which GoodsAdapter draws as the add button.
     */
    private ArrayList<String> goodsList = new ArrayList<String>();
    private GoodsAdapter adapter;

    /**
     * initview runs first because every query callback below writes into the views it binds. The
     * objectId load and the two createWithoutData calls each sit in their own try, so a failure in
     * one does not stop the next.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_play);
        initview();
        //帖子的单个显示
        try{
        // A missing extras bundle throws here; the catch below logs it and postsLoad is skipped.
        postsObjId = this.getIntent().getExtras().getString("objectId");
        if(postsObjId != null) {
        	postsLoad();
        }
        }catch (Exception e) {
        	 Log.e("jiang","no access");
		}
        // Prefills the photo grid from the post named by the separate "objId" extra.
        addloadData();
        postsModel=new SQPostsModel();
        try{
        // createWithoutData makes a reference carrying that objectId, so a later save of
        // postsModel writes to that object. If the call throws, the plain model made on the line
        // above is kept.
        postsModel = AVObject.createWithoutData(SQPostsModel.class,this.getIntent().getExtras().getString("objId"));
        }catch(Exception e){
         e.printStackTrace();
        }
        try{
        // Reference to an experience record by the "expObjectId" extra; the send callbacks replace
        // it with the user's queried SQExp row when one exists.
        sqExpmodel = AVObject.createWithoutData(SQExpModel.class,this.getIntent().getExtras().getString("expObjectId"));
        }catch(Exception e){
         e.printStackTrace();
        }
    }
    
	/**
	 * Read from the "objectId" extra; postsLoad runs only when it is non-null, though other
	 * methods read the extra directly.
	 */
	private String postsObjId;
    /**
     * Binds every view and registers click handlers; tapping the title bar closes the activity.
     */
    public void initview(){
    	titlePostsPlay = (TitleRelativeLayout) findViewById(R.id.titlePostsPlay);
    	titlePostsPlay.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
    	titlePosts = (TextView) findViewById(R.id.titlePosts);
    	contentPosts = (TextView) findViewById(R.id.contentPosts);
    	namePosts = (TextView) findViewById(R.id.namePosts);
    	commentTime = (TextView) findViewById(R.id.commentTime);
    	commentReplyPosts= (TextView) findViewById(R.id.commentReplyPosts);
    	desc_listPosts = (LinearLayout) findViewById(R.id.desc_listPosts);
        commentAvatorPosts = (CircleImageView) findViewById(R.id.commentAvatorPosts);
        
    	linearLayoutZan =(LinearLayout)findViewById(R.id.linearLayoutZan);
    	itemLikePosts = (HorizontalListView) findViewById(R.id.itemLikePosts);
    	item_consult_likes =(ImageView)findViewById(R.id.item_consult_likes);
    	item_text_likes = (TextView)findViewById(R.id.item_text_likes);
    	
        ThreadListPosts =(ListViewForScrollView)findViewById(R.id.ThreadListPosts);
        threath =(RelativeLayout)findViewById(R.id.threath);
        addThreadPosts=(ImageView)findViewById(R.id.addThreadPosts);
        editThreadPosts =(EditText)findViewById(R.id.editThreadPosts);
        sendThreadPosts = (Button)findViewById(R.id.sendThreadPosts);
        showPhotos = (GridView)findViewById(R.id.showPhotos);
        postsListView = (ListViewForScrollView)findViewById(R.id.postsListView);
		editComment = (EditText)findViewById(R.id.editComment);
		relativeComment = (RelativeLayout)findViewById(R.id.relativeComment);
		displayHide=(ImageView)findViewById(R.id.displayHide);
        sendComment = (Button)findViewById(R.id.sendComment);
        moreCollectNew	=(ImageView)findViewById(R.id.moreCollectNew);
        //监听相应的点击事件
        commentAvatorPosts.setOnClickListener(this);
        commentReplyPosts.setOnClickListener(this);
        linearLayoutZan.setOnClickListener(this);
        addThreadPosts.setOnClickListener(this);
        editThreadPosts.setOnClickListener(this);
        sendThreadPosts.setOnClickListener(this);
        displayHide.setOnClickListener(this);
        sendComment.setOnClickListener(this);
        // Each tap on the more icon builds a new popup through getPopWindow.
        moreCollectNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPopWindow();	
			}
		});
    }
    
    /**
     * Builds a new popup on each call. The collect label starts with the layout's text and changes
     * only when the count query returns, so until then isCollect keeps its previous value.
     */
    private void getPopWindow(){
		popupWindow=new PopupWindow(PostsPlayActivity.this);
		//使用下面的layout作为布局
		LayoutInflater inflater=LayoutInflater.from(getApplication());
		View view = inflater.inflate(R.layout.popup_posts_more, null);
		popupWindow.setContentView(view);
		final TextView winCollect = (TextView) view.findViewById(R.id.winCollect);
		//查询该帖子是否已被收藏
		AVQuery<AVObject> ECCollectQuery=AVQuery.getQuery("ECCollectInfo_2");
		ECCollectQuery.whereEqualTo("user",AVUser.getCurrentUser());
		ECCollectQuery.whereEqualTo("posts", AVObject.createWithoutData("SQPosts", getIntent().getExtras().getString("objectId")));
		ECCollectQuery.countInBackground(new CountCallback() {
			
			@Override
			public void done(int arg0, AVException arg1) {
				if(arg1==null){
					if(arg0==0){
						isCollect=false;
						winCollect.setText("收藏");
					}else{
						isCollect=true;
						winCollect.setText("取消收藏");
					}
				}
			}
		});
		
		//收藏
		view.findViewById(R.id.win_Collect).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both collect and uncollect need a signed-in user; otherwise the login screen
				// opens. In every case the popup is dismissed right after the tap, before any
				// callback returns.
				if(AVUser.getCurrentUser()!=null){
					// Uncollecting removes this post from the first matching row.
					if(isCollect==true){
						// Looks up the user's collect row that holds this post; only the first
						// match is edited.
						AVQuery<AVObject> query = AVQuery.getQuery("ECCollectInfo_2");
						query.whereEqualTo("user", AVUser.getCurrentUser());
						query.whereEqualTo("posts", AVObject.createWithoutData("SQPosts", getIntent().getExtras().getString("objectId")));
						query.findInBackground(new FindCallback<AVObject>() {
							@Override
							public void done(List<AVObject> list, AVException exception) {
								if (exception == null) {
									if(list!=null&&list.size()>0){
									AVObject temp=list.get(0);
									AVRelation<AVObject> relation = list.get(0).getRelation("posts");
									relation.add(sqmodel);
									 relation.remove(AVObject.createWithoutData("SQPosts", getIntent().getExtras().getString("objectId")));
									 winCollect.setText("收藏");
									 // isCollect turns false only after the save succeeds, so the
									 // next tap collects again.
									 temp.saveInBackground(new SaveCallback() {
										
										@Override
										public void done(AVException arg0) {
											if(arg0==null){
												isCollect=false;
												winCollect.setText("收藏");
												MainUtils.showToast(PostsPlayActivity.this, "取消成功");
											}
										}
									});							
								}
							}
						}
					});
				}else{
					//取得该用户的收藏列表
					AVQuery<AVObject> ECCollectQuery=AVQuery.getQuery("ECCollectInfo_2");
					ECCollectQuery.include("posts");
					ECCollectQuery.whereEqualTo("user", AVUser.getCurrentUser());
					ECCollectQuery.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> list, AVException exception) {
							if (exception == null) {
								//已经存在收藏信息
								if(list!=null&&list.size()>0){

									// An existing row gets the loaded post added to its "posts"
									// relation and is saved; on success the label switches to
									// "取消收藏".
									AVRelation<AVObject> relation = list.get(0).getRelation("posts");
									relation.add(sqmodel);
									list.get(0).saveInBackground(new SaveCallback() {
										
										@Override
										public void done(AVException arg0) {
											if(arg0==null){
												isCollect=true;
												winCollect.setText("取消收藏");
												MainUtils.showToast(PostsPlayActivity.this.getApplication(), "收藏成功");
											}else{
												MainUtils.showToast(PostsPlayActivity.this.getApplication(), arg0.getLocalizedMessage());
											}
										}
									});
									}else{
										//不存在
										final AVObject object = new AVObject("ECCollectInfo_2");// 构建对象
										AVRelation<AVObject> relation = new AVRelation<AVObject>();
										relation.setTargetClass("ECCollectInfo_2");
										//用户信息
										object.put("user", AVUser.getCurrentUser());
										object.saveInBackground(new SaveCallback() {
											
											@Override
											public void done(AVException arg0) {
												if(arg0==null){
													AVRelation<AVObject> relation = object.getRelation("posts");
													relation.add(sqmodel);
													object.saveInBackground(new SaveCallback() {
														
														@Override
														public void done(AVException arg0) {
															if(arg0==null){
																isCollect=true;
																MainUtils.showToast(PostsPlayActivity.this.getApplication(), "收藏成功");
																winCollect.setText("取消收藏");
															}else{
																MainUtils.showToast(PostsPlayActivity.this.getApplication(), arg0.getLocalizedMessage());
															}
														}
													});
												}else{
													MainUtils.showToast(PostsPlayActivity.this.getApplication(), arg0.getLocalizedMessage());
												}
											}
										});
									}
									
								}else{
									MainUtils.showToast(PostsPlayActivity.this.getApplication(), exception.getLocalizedMessage());
								}
						}
					});
				}
			}else{
				Intent	intent=new Intent();
				intent.setClass(PostsPlayActivity.this, LoginActivity.class);
				startActivity(intent);
			}
				// Runs right after the queries start, so their callbacks later update winCollect
				// in a popup that is no longer shown.
				popupWindow.dismiss();
			}
		});
		//分享
		view.findViewById(R.id.win_Share).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The share link ends with the post's objectId; the title and first photo URL go
				// with it and may still be null or empty if postsLoad has not finished.
				String url = "http://share.example/index.php/Home/Share/share/type/7/objectId/"+PostsPlayActivity.this.getIntent().getExtras().getString("objectId");
				String logoPath = imagePath;
				CommonMethod.tedoSharePosts(PostsPlayActivity.this, url, shareName,logoPath);

			}
		});

		
		// Size is 120 by 100 dp converted to pixels. Focusable and outside-touchable let a tap
		// outside close it, and it drops below the more icon shifted by 10 and -12 px.
		popupWindow.setBackgroundDrawable(PostsPlayActivity.this.getApplication().getResources().getDrawable(R.drawable.search_posts_selected_bk));
		popupWindow.setWidth( MainUtils.dp2px(getApplication(), 120));
		popupWindow.setHeight(  MainUtils.dp2px(getApplication(), 100));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(moreCollectNew, 10, -12);
	}

    /**
     * Confirmation shown when the follow button already reads "已关注". Confirm unfollows the author
     * in the background, marks the model as not followed and styles the button back to red "关注";
     * cancel only closes the dialog.
     */
    public void dialogs(){
		AlertDialog.Builder builder = new AlertDialog.Builder(PostsPlayActivity.this);  
        builder.setMessage("确认取消关注吗？");  
        builder.setIcon(R.drawable.ic_launcher);  
        builder.setTitle("提示"); 
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
                // Needs the loaded post's user; the button reads "已关注" only after postsLoad has
                // styled it, so sqmodel is loaded by then.
                isFollow(sqmodel.getUser().getObjectId(), false);
                sqmodel.setFollow(false);
				commentReplyPosts.setText("关注");
				commentReplyPosts.setTextColor(Color.parseColor("#f44152"));
				commentReplyPosts.setBackgroundResource(R.drawable.detai_input_boxred);
                MainUtils.showToast(getApplication(), "取消成功！");
            }  
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }  
        });  
        builder.create().show();
	}
    
    /**
     * Does nothing when signed out. The callbacks are null, so success or failure of the follow
     * change is never checked.
     */
    private void isFollow(String objectId, boolean isFollow) {
		if (AVUser.getCurrentUser() != null) {
			if (isFollow) {// 关注此用户
				AVUser.getCurrentUser().followInBackground(objectId, null);
			} else {// 取消关注此用户
				AVUser.getCurrentUser().unfollowInBackground(objectId, null);
			}
		}
	}
    
    /**
     * Only restyles the button: true gives grey "已关注", false gives red "关注". onClick compares the
     * button text against these exact strings, so changing them changes which branch runs.
     */
    private void isFollow(TextView textview,boolean isFollow){
    	if(isFollow){
    		textview.setText("已关注");
    		textview.setBackgroundResource(R.drawable.detai_input_box);
    		textview.setTextColor(Color.parseColor("#adadad"));
    	}else{
			textview.setText("关注");
			textview.setBackgroundResource(R.drawable.detai_input_boxred);
			textview.setTextColor(Color.parseColor("#f44152"));
		}
    }
    
    /**
     * Fetches the post with its photos, likers and author included; everything below runs in the
     * query callback on the main thread and only when one row comes back.
     */
    public   void postsLoad(){
    	AVQuery<SQPostsModel> avQuery = AVQuery.getQuery("SQPosts");
    	avQuery.whereEqualTo("objectId",this.getIntent().getExtras().getString("objectId"));
    	avQuery.include("photos");
    	avQuery.include("like");
    	avQuery.include("user");
    	avQuery.findInBackground(new FindCallback<SQPostsModel>() {
    		public void done(final List<SQPostsModel> list, AVException e) {
    			if(e == null && list != null && list.size() > 0) {
    				 final AVObject object = list.get(0);
    				 // setLike with the current user is called before getLike and getCount are
    				 // read further down.
    				 sqmodel=list.get(0);
    				 sqmodel.setLike(AVUser.getCurrentUser());
    				 if (AVUser.getCurrentUser() != null) {
    					 // Counts whether the author is among the current user's followees. The
    					 // answer arrives after this callback ends, so it overrides the follow
    					 // styling set further down.
    					 AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), AVUser.class).whereEqualTo("followee", sqmodel.getUser()).countInBackground(new CountCallback() {
    						 @Override
    						 public void done(int count, AVException e1) {
    							 if (e1 == null) {
    								 sqmodel.setFollow(count > 0);
    								 isFollow(commentReplyPosts, count > 0);
    							 }
    						 }
    					 });
    				 }
    				 sqmodel.addBrowse();//帖子的浏览量
    				 if(object.getString("title").toString() != null) {
    					 titlePosts.setText(sqmodel.getTitle());
    					 shareName = sqmodel.getTitle();
    				 }
    				 if(object.getString("content").toString() != null) {
    					 contentPosts.setText(sqmodel.getContent());
    				 }
    				 commentTime.setText(StringUtils.getTime(sqmodel.getCreatedAt()));
    				 // The avatar is requested as a 300 by 300 thumbnail; the name comes from the
    				 // author's "nickName".
    				 if(object.getAVObject("user")!=null){
    					 if((object.getAVObject("user")).getAVFile("avatar")!=null){
    						 MainUtils.showImage(commentAvatorPosts,(object.getAVObject("user")).getAVFile("avatar").getThumbnailUrl(true,300,300),true);
    					 }
    					 namePosts.setText(object.getAVObject("user").getString("nickName"));
    				 }
    				 // Tapping the author's avatar opens the own-profile screen when the author is
    				 // the current user, otherwise the other-user screen with the author's id.
    				 commentAvatorPosts.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(object.getAVObject("user").getObjectId())) {

								Intent intent = new Intent();
								intent.setClass(PostsPlayActivity.this,TransMeActivity.class);
								startActivity(intent);

							} else {
								Intent intent = new Intent();
								intent.setClass(PostsPlayActivity.this,TransOtherActivity.class);
								intent.putExtra("objectId", object.getAVObject("user").getObjectId());
								startActivity(intent);
							}
						}
					});
    				 // Reads the "like" relation. Each liker becomes a CollectModel with its id
    				 // and avatar URL, and the count text shows the list size, or "999+" above
    				 // 999. This query answers after this callback has finished, so with at least
    				 // one liker its size replaces the getCount text set below.
    				 if(object.getRelation("like").getQuery()!=null){
    					AVRelation<AVObject> goodsRelation = object.getRelation("like");
    		    	    AVQuery<AVObject> querylike = goodsRelation.getQuery();
    		    	    querylike.findInBackground(new FindCallback<AVObject>() {
						
						@Override
					public void done(List<AVObject> list, AVException e) {
						if(e == null && list != null && list.size() > 0) {
							for (AVObject object : list) {
                            	
                                CollectModel model = new CollectModel();
                                if(list.size()>999){
                                	item_text_likes.setText("999+");
								}else{
									item_text_likes.setText(list.size()+"");
								}
								if (object.getObjectId() != null) {
                                    model.setStoreId(object.getObjectId());//获得用户的ID
                                }
                                if (object.getAVFile("avatar") != null) {
                                    model.setLogo(object.getAVFile("avatar").getUrl());
                                }
                                likeListView.add(model);
                            }
							 // The liker strip reuses item views through ViewHolderNew; tapping an
							 // avatar opens the own or other profile by the stored id.
							 itemLikePosts.setAdapter(new TedoBaseAdapter<CollectModel>(PostsPlayActivity.this, likeListView) {
		                            @Override
		                            public View getItemView(final int position, View convertView, ViewGroup parent) {
		                            	 ViewHolderNew likeviewholder;
		                                if (convertView == null) {
		                                	likeviewholder = new ViewHolderNew();
		                                    convertView = mInflate.inflate(R.layout.item_like_image, null);
		                                    likeviewholder.image = (ImageView) convertView.findViewById(R.id.commentAvatorlikes);
		                                    convertView.setTag(likeviewholder);
		                                } else {
		                                	likeviewholder = (ViewHolderNew) convertView.getTag();
		                                }
		                                MainUtils.showImage(likeviewholder.image, likeListView.get(position).getLogo(), true);
		                                likeviewholder.image.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
													if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId()
				                                            .equals(likeListView.get(position).getStoreId())){
							                            	Intent intent=new Intent();
							                            	intent.setClass(PostsPlayActivity.this, TransMeActivity.class);
							                            	startActivity(intent);
							                            }else{
							                            	Intent intent=new Intent();
							                            	intent.setClass(PostsPlayActivity.this, TransOtherActivity.class);
							                            	intent.putExtra("objectId",likeListView.get(position).getStoreId());
							                            	startActivity(intent);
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
    				 
    				if( object.getAVObject("user").getObjectId()
                    		.toString()!=null){
                    	 commentAvatorPosts.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(object.getAVObject("user").getObjectId())) {

									Intent intent = new Intent();
									intent.setClass(PostsPlayActivity.this,TransMeActivity.class);
									startActivity(intent);

								} else {

									Intent intent = new Intent();
									intent.setClass(PostsPlayActivity.this,TransOtherActivity.class);
									intent.putExtra("objectId", object.getAVObject("user").getObjectId());
									startActivity(intent);
								}
							}
						});}
    				 
				// One full-width, center-cropped image per photo. Binding any row sets imagePath
				// to the first photo's URL.
				List<AVFile> avFiles = sqmodel.getPhotos();
				 if(avFiles!=null&&avFiles.size()>0){
						postsListView.setAdapter(new TedoBaseAdapter<AVFile>(PostsPlayActivity.this,avFiles){
							@Override
							public View getItemView(final int position, View convertView,ViewGroup parent){
								if (convertView == null){
									convertView = new ImageView(PostsPlayActivity.this);
									AbsListView.LayoutParams params=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,MainUtils.dp2px(PostsPlayActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT));
				                    ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
									((ImageView)convertView).setAdjustViewBounds(true);
				                    convertView.setLayoutParams(params);
								}
								imagePath  = list.get(0).getUrl();
							    MainUtils.showImage(((ImageView)convertView), list.get(position).getUrl(), true);
							    if(sqmodel.getPhotos()!=null){
								// A tap opens the pager with every photo URL and the tapped index;
								// tapping the third of five photos passes index 2.
								convertView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										 ArrayList<String> urls_group = new ArrayList<String>();
								                    for (int j = 0; j < list.size(); j++) {
								                        urls_group.add(j, list.get(j).getUrl());
								                    }
								                    Intent intentnew = new Intent(PostsPlayActivity.this, ImagePagerActivity.class);
								                    intentnew.putExtra("image_urls", urls_group);
								                    intentnew.putExtra("image_index", position);
								                    startActivity(intentnew);
									}
								});}
								return convertView;
							}
						});
					 }
				// The follow button is hidden when the post belongs to the current user.
				if(AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(sqmodel.getUser().getObjectId()))  {
					commentReplyPosts.setVisibility(View.GONE);
				 }else{
					 commentReplyPosts.setVisibility(View.VISIBLE);
				 }
				isFollow(commentReplyPosts, sqmodel.isFollow());
				if(sqmodel.isFollow()) {
					commentReplyPosts.setText("已关注");
					commentReplyPosts.setBackgroundResource(R.drawable.detai_input_box);
					commentReplyPosts.setTextColor(Color.parseColor("#adadad"));
				}else {
					commentReplyPosts.setText("关注");
					commentReplyPosts.setBackgroundResource(R.drawable.detai_input_boxred);
					commentReplyPosts.setTextColor(Color.parseColor("#f44152"));
				}
				// Filled like icon when the current user likes the post. A negative count shows 0,
				// and anything above 99 shows "99+"; a count of 150 becomes "99+".
				if(sqmodel.getLike()==true){
       	    		 item_consult_likes.setImageResource(R.drawable.shop_dianzan_bk);
       	    	 }else{
       	    		 item_consult_likes.setImageResource(R.drawable.shop_dianzan);
       	    	 }
       	    	 if(sqmodel.getCount()<0){
       	    		 item_text_likes.setText("0");
       	    	 }else{
       	    		 item_text_likes.setText(""+sqmodel.getCount());
       	    	 }
       	    	// The text here holds only digits from the branches above, so parseInt reads the
       	    	// count back.
       	    	if(Integer.parseInt(item_text_likes.getText().toString().trim())>99){
        	    	item_text_likes.setText("99+");
        	    }
    			 // Follow-ups load only after the main post. A dialog covers the load, the
    			 // blocking find runs on a worker thread, and the adapter is set on the main
    			 // thread.
    			 final Dialog dialog2 = CommonMethod.showMyDialog(PostsPlayActivity.this);
					new AsyncTask<Void, Void, Exception>(){
					@Override
					protected void onPreExecute() {
					super.onPreExecute();
					dialog2.show();
					}
					@Override
					protected Exception doInBackground(Void... params) {
					try{
						AVQuery<SQPostsModel> sqquery = AVQuery.getQuery("SQPosts");
    						// Selects non-main posts whose mainSQPostsObjectId is this post,
    						// oldest first, so index 0 is the earliest reply.
    						sqquery.whereEqualTo("mainSQPostsObjectId",PostsPlayActivity.this.getIntent().getExtras().getString("objectId"));
    		    		    sqquery.include("photos");
    		    		    sqquery.include("user");
    		    		    sqquery.whereEqualTo("isMain", false);
    		    		    sqquery.orderByAscending("createdAt");
    		    		    threathPostsList.clear();
    		    		    threathPostsList.addAll(sqquery.find());
    		    		    for (SQPostsModel m : threathPostsList) {
    		    		    	m.setLike(AVUser.getCurrentUser());
    		    		    }
					}catch(Exception e){
					// Errors are returned, but onPostExecute ignores them and sets the adapter on
					// whatever the list holds.
					return e;
					}
					return null;
					}
					@Override
					protected void onPostExecute(Exception result) {
					super.onPostExecute(result);
					dialog2.dismiss();
					ThreadListPosts.setAdapter(new SQThreathPostsModelgAdapter(PostsPlayActivity.this.getApplication(),threathPostsList));
					}
					}.execute();
    		}	
    		}
			});

    }
    
    /**
     * Swaps the follow-up bar for the comment bar and focuses the comment field. The keyboard is
     * requested on a Timer thread 200 ms later, after this method has returned.
     */
    private void showEdit() {
		relativeComment.setVisibility(View.VISIBLE);
		threath.setVisibility(View.GONE);
		editComment.setFocusableInTouchMode(true);
		editComment.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editComment, 0);
			}
		}, 200);
	}
    
    /**
     * Hides the keyboard 100 ms later on a Timer thread, using the comment field's window token.
     */
    public void hideSoftInputMode() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(editComment.getWindowToken(), 0);
			}
		}, 100);
	}

    public void onClick(View v) {
    	// Closing the comment bar brings back the follow-up bar, drops the draft comment and hides
    	// the keyboard.
    	if(v.getId() == R.id.displayHide){
    		threath.setVisibility(View.VISIBLE);
			relativeComment.setVisibility(View.GONE);
			editComment.setText("");
			hideSoftInputMode();
    		
    	}else if(v.getId() == R.id.commentReplyPosts){
  
    		if (AVUser.getCurrentUser() != null) {
				// The button text picks the action: "关注" follows at once and restyles before the
				// server answers, while "已关注" asks for confirmation through dialogs.
				if(commentReplyPosts.getText().toString().equals("关注")){
					commentReplyPosts.setText("已关注");
	                commentReplyPosts.setTextColor(Color.parseColor("#adadad"));
					commentReplyPosts.setBackgroundResource(R.drawable.detai_input_box);
					// With isFollow false, !false styles the button as followed and the ternary
					// gives true, so the author is followed; setFollow(true) then records it.
					isFollow(commentReplyPosts, !sqmodel.isFollow());
					isFollow(sqmodel.getUser().getObjectId(), sqmodel.isFollow() ? false : true);
					sqmodel.setFollow(true);
	                MainUtils.showToast(getApplication(), "关注成功！");
				}else if(commentReplyPosts.getText().toString().equals("已关注")){
					dialogs();
				}
			}else{
				Intent intent=new Intent();
            	intent.setClass(this, LoginActivity.class);
            	startActivity(intent);
			}
    		
    	}else if(v.getId()==R.id.linearLayoutZan){
    		// Toggles the like through the model, whose getCount then gives the new total; the
    		// text is capped at "99+" and the post is saved in the background without waiting.
    		if((AVUser.getCurrentUser())!=null){
    		if(sqmodel.getLike()==true){
    			sqmodel.setLike(AVUser.getCurrentUser(), false);
    			item_consult_likes.setImageResource(R.drawable.shop_dianzan);
    			item_text_likes.setText(""+sqmodel.getCount());
    		    if(Integer.parseInt(item_text_likes.getText().toString().trim())>99){
    	    	 item_text_likes.setText("99+");
    		     }
    		}else{
    			sqmodel.setLike(AVUser.getCurrentUser(), true);
    			item_consult_likes.setImageResource(R.drawable.shop_dianzan_bk);
    			 item_text_likes.setText(""+sqmodel.getCount());
    		 if(Integer.parseInt(item_text_likes.getText().toString().trim())>99){
    	    	item_text_likes.setText("99+");
    		    }
    		}
    		sqmodel.saveInBackground();
    		}else{
				Intent intent=new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
			}
    	}
    	//跟帖功能图片添加
    	else if(v.getId() == R.id.addThreadPosts){
    		
    		// Shows the grid and opens the photo picker with request code 200; onActivityResult
    		// adds the returned paths.
    		showPhotos.setVisibility(View.VISIBLE);
    		  Intent intent = new Intent();
              intent.setClass(this, ThreadPhotoActivity.class);
              intent.putExtra("count",0);
              startActivityForResult(intent, 200);
    	}
    	//跟贴上传上去
    	else if(v.getId() == R.id.sendThreadPosts) {
    		
    		if((AVUser.getCurrentUser())!=null){
    			// Title, author, non-main flag and main post id are set before the content check,
    			// so an empty draft still leaves them on postsModel.
    			postsModel.setTitle("跟帖标题");
        		if(AVUser.getCurrentUser()!=null){
    			postsModel.setUser(AVUser.getCurrentUser());
    		    }
    		    postsModel.setIsMain(false);
    		    postsModel.setMainSQPostsObjectId(this.getIntent().getExtras().getString("objectId").toString());
    			  // Empty or blank text is rejected with a toast. Untrimmed length must be under
    			  // 300: 299 characters pass, 300 return early. The trimmed text is what gets
    			  // stored.
    			  if(TextUtils.isEmpty(editThreadPosts.getText().toString().trim())) {
    		  			MainUtils.showToast(getApplication(), "请填写帖子内容");
    		  		}else {
    		  			if(editThreadPosts.getText().length()<300){
                             postsModel.setContent(editThreadPosts.getText().toString().trim());    			
    		  			}else{
    		  				 MainUtils.showToast(getApplication(), "对不起，你的字数超过300");
    		  				 return;
    		  			}
                       dialog = new ProgressDialog(this);
                    		
                    		// With any chosen photos, an upload task runs first and the save task
                    		// follows on success; without photos the save runs at once on whatever
                    		// emptyAVFiles holds.
                    		if(tempList.size()>0){
                                //如果有图片传的话
                    			asyncTask = new AsyncTask<Void, Void, Exception>(){
                    				@Override
                    				protected void onPreExecute() {
                    					super.onPreExecute();
                    					dialog.setMessage("图片上传中……");
                    					dialog.setCanceledOnTouchOutside(false);
                    					dialog.show();
                    				}
                       				@Override
                    				protected Exception doInBackground(Void... params) {
                       					try {
                       						 int count = 0;
											// Paths already in emptyAVFiles are skipped. Each new
											// file is uploaded with a blocking save after its
											// width and height are read with inJustDecodeBounds,
											// which decodes no pixels.
											for(String strList:tempList){//tempList 存放的是图片路径
                       							if (!isContain(emptyAVFiles, strList)) {
                       								final AVFile avFile = AVFile.withAbsoluteLocalPath("posts.jpg", strList);
                                                   BitmapFactory.Options options = new BitmapFactory.Options();
                                                   options.inJustDecodeBounds = true;
                                                    BitmapFactory.decodeFile(strList, options);
                                                   avFile.addMetaData("height", options.outHeight);
                                                    avFile.addMetaData("width", options.outWidth);
                                                   avFile.save();
                                                   EmptyAVFile tempFile = new EmptyAVFile();
                                                    tempFile.setObjectId(avFile.getObjectId());
                                                    tempFile.setImagePath(strList);
                                                    emptyAVFiles.add(tempFile);
                                                   	}
                                                    	// count grows for skipped paths too, so progress
                                                    	// reads against the whole list; with three paths the
                                                    	// dialog steps through 1/3, 2/3 and 3/3.
                                                    	count ++;
                                                    	Message msg = new Message();
                                                    	msg.obj = count;
                                                   handler.sendMessage(msg);
                       						}
                       					}catch(IOException e) {
                       						return e;
                       					}catch (AVException e) {
                       						return e;
                       					}
                       					return null;
                       				}
                       				@Override
                       				protected void onPostExecute(Exception result) {
                       					super.onPostExecute(result);
                       					// The progress dialog is dismissed only when it is showing
                       					// and reports indeterminate.
                       					if(dialog!=null){
                       						if(dialog.isShowing()){
                       							if(dialog.isIndeterminate()){
                       								dialog.dismiss();
                       							}
                       						}
                       					}
                       					// The follow-up is saved only when every upload succeeded.
                       					// A failed upload is shown and nothing more happens here.
                       					if(result==null){
                       						// Second stage: rebuilds AVFile references from the
                       						// recorded objectIds in order, attaches them as the
                       						// photos and saves the follow-up with a blocking save.
                       						new AsyncTask<Void, Void, Exception>(){
                       							@Override
                       							protected void onPreExecute() {
                       								super.onPreExecute();
                       								dialogjiazai = MainUtils.showWaitDialog(PostsPlayActivity.this);	
                       								dialogjiazai.show();
                       							}
                       							@SuppressWarnings("deprecation")
                                                @Override
                       							protected Exception doInBackground(Void... params) {
                                                   try {
                              					    ArrayList<AVFile> tempAVFiles = new ArrayList<AVFile>();
                                                   int count = 0;
                                                   	for(EmptyAVFile emptyAVFile:emptyAVFiles){
                                                   	       AVFile file = AVFile.withObjectId(emptyAVFile.getObjectId());
                                                           tempAVFiles.add(file);
                                                           count++;
                                                            }
                                                   postsModel.setPhotos(tempAVFiles);
													postsModel.save();
												} catch (Exception e) {
													return e;
												}
												return null;
                       						}
                                      			 @Override
                          							protected void onPostExecute(Exception result) {
                       								super.onPostExecute(result);
                       								
                									dialogjiazai.dismiss();
                       								
                          								if(result == null) {
                       									// The push text is read from the draft before the
                       									// draft is cleared a few lines below; the notice
                       									// goes to the main post's author.
                       									String[] msg  = PushUtils.getAlter(null, 8, editThreadPosts.getText().toString().trim(), null, null);
                       									PushUtils.pushOrderMessage(sqmodel.getUser(),msg);
                          								Intent intent = new Intent();
                          								MainUtils.showToast(getApplication(), "发布成功");
                          								showPhotos.setVisibility(View.GONE);
                          								editThreadPosts.setText("");						
                          								// On success the grid, the three photo lists and the
                          								// model are reset, and result code 400 is set for
                          								// the caller.
                          								postsModel = new SQPostsModel();
                          								emptyAVFiles.clear();
                          								tempList.clear();
                          								goodsList.clear();
                          								setResult(400, intent);
                          								//经验。跟帖
										                AVQuery<SQExpModel> sqexp=AVQuery.getQuery("SQExp");
										                sqexp.whereEqualTo("user", AVUser.getCurrentUser());
										                sqexp.findInBackground(new FindCallback<SQExpModel>() {
															
															@Override
															public void done(List<SQExpModel> arg0, AVException arg1) {
																if(arg1==null){
																	if(arg0!=null&&arg0.size()>0){
																		sqExpmodel=arg0.get(0);
																		sqExpmodel.setExp(sqExpmodel.getExp()+2);
																		if(2>=(MainUtils.setlastLvExp(sqExpmodel.getExp())-sqExpmodel.getExp())){
																			sqExpmodel.setIntegral(sqExpmodel.getIntegral()
																				+MainUtils.setIntegral(MainUtils.setmyLv(sqExpmodel.getExp()+2)));//升级获取的积分
																		}
																		sqExpmodel.saveInBackground();
																		
																	}else{
																		// With no row, the current sqExpmodel gets 2
																		// experience, the current user and a fixed last sign
																		// date; a parse failure is ignored and the save
																		// still runs.
																		sqExpmodel.setExp(2);
																		sqExpmodel.setUser(AVUser.getCurrentUser());
																		String timeStr = "1971-01-01 08:00:00";
																		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																		try {
																		     sqExpmodel.setLastSignDate(simple.parse(timeStr));
																		} catch (Exception e) {
																			}
																		sqExpmodel.saveInBackground();
																	}
																}
															}
														});
                       									}else{
                       										// A failed save shows its message; the draft and the
                       										// chosen photos are kept.
                       										MainUtils.showToast(getApplication(), result.getLocalizedMessage());
                       									}
                       								}
                       							}.execute();
                       						}else{
                       							// A failed upload shows its message and the save
                       							// stage does not start.
                       							MainUtils.showToast(getApplication(), result.getLocalizedMessage());
                       						}
                       					}
                       				}.execute();
                       				
                       			}else{
                       				// Path with no chosen photos: the same save as the second
                       				// stage, but on success only the grid visibility, draft and
                       				// model are reset and the lists are not cleared.
                       				new AsyncTask<Void, Void, Exception>(){
                       					@Override
                       					protected void onPreExecute() {
                       						super.onPreExecute();
                       						dialogjiazai = MainUtils.showWaitDialog(PostsPlayActivity.this);	
                       						dialogjiazai.show();
                       					}
                                        @Override
                       					protected Exception doInBackground(Void... params) {
                                           try {
                                    		    ArrayList<AVFile> tempAVFiles = new ArrayList<AVFile>();
                                           int count = 0;
                                           	for(EmptyAVFile emptyAVFile:emptyAVFiles){
                                           	       AVFile file = AVFile.withObjectId(emptyAVFile.getObjectId());
                                                   tempAVFiles.add(file);
                                                   count++;
                                                    }
                                           postsModel.setPhotos(tempAVFiles);
											postsModel.save();
										} catch (Exception e) {
											return e;
										}
										return null;
                   						}
                              			 @Override
                      					protected void onPostExecute(Exception result) {
                                            super.onPostExecute(result);
                                            dialogjiazai.dismiss();
                                            if(result==null){
                                            	String[] msg  = PushUtils.getAlter(null, 8, editThreadPosts.getText().toString().trim(), null, null);
   									         	PushUtils.pushOrderMessage(sqmodel.getUser(),msg);
              								  MainUtils.showToast(getApplication(), "发布成功");
	                          								showPhotos.setVisibility(View.GONE);
	                          								editThreadPosts.setText("");						
	                          								postsModel = new SQPostsModel();
	                          								Intent intent = new Intent();
	                          								setResult(400, intent);
	                          								//经验。跟帖
											                AVQuery<SQExpModel> sqexp=AVQuery.getQuery("SQExp");
											                sqexp.whereEqualTo("user", AVUser.getCurrentUser());
											                sqexp.findInBackground(new FindCallback<SQExpModel>() {
																
																@Override
																public void done(List<SQExpModel> arg0, AVException arg1) {
																	if(arg1==null){
																		if(arg0!=null&&arg0.size()>0){
																			sqExpmodel=arg0.get(0);
																			sqExpmodel.setExp(sqExpmodel.getExp()+2);
																			if(2>=(MainUtils.setlastLvExp(sqExpmodel.getExp())-sqExpmodel.getExp())){
																				sqExpmodel.setIntegral(sqExpmodel.getIntegral()
																					+MainUtils.setIntegral(MainUtils.setmyLv(sqExpmodel.getExp()+2)));//升级获取的积分
																			}
																			sqExpmodel.saveInBackground();
																		}else{
																			sqExpmodel.setExp(2);
																			sqExpmodel.setUser(AVUser.getCurrentUser());
																			String timeStr = "1971-01-01 08:00:00";
																			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																			try {
																			     sqExpmodel.setLastSignDate(simple.parse(timeStr));
																			} catch (Exception e) {
																				}
																			sqExpmodel.saveInBackground();
																		}
																	}
																}
															});
                                                }else{
                                            	 MainUtils.showToast(getApplication(), result.getLocalizedMessage());
                                            }
                         				}
                        			}.execute();
                       			}
					}
    		 }else{
					Intent intent=new Intent();
					intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
				}
      	}
    }
    
    //加载跟贴对应的帖子
    private void addloadData(){
		 // Loads photos from class "SQPosts" by the "objId" extra. Each file goes into
		 // emptyAVFiles, and its URL goes into both goodsList and tempList.
		 AVQuery<SQPostsModel> avQuery = AVQuery.getQuery("SQPosts");
		 // Uses "objId", not "objectId". The result is kept in model, and its photo URLs fill the
		 // three lists in the same order.
		 avQuery.whereEqualTo("objectId", this.getIntent().getExtras().getString("objId"));
		 avQuery.include("photos");
		 avQuery.include("user");
		 avQuery.findInBackground(new FindCallback<SQPostsModel>() {
			@Override
			public void done(List<SQPostsModel> list, AVException e) {
				if(e == null && list != null && list.size() > 0) {
					model = list.get(0);
					List<AVFile> avFiles = model.getPhotos();
					if(avFiles != null)
					for(AVFile file : avFiles) {
						EmptyAVFile emptyAVFile = new EmptyAVFile(file.getObjectId(), file.getUrl());
						emptyAVFiles.add(emptyAVFile);
						// 添加数据的地方 
						goodsList.add(file.getUrl());
						tempList.add(file.getUrl());
						}
					 // The marker is appended only for 2 to 4 URLs; three photos give a four-entry
					 // grid with the marker last, while zero or one photo gets none.
					 if(goodsList.size()>1&&goodsList.size()<5){
		                	goodsList.add("2130837756");
							}
					adapter = new GoodsAdapter(getApplication(),goodsList);
		            showPhotos.setAdapter(adapter);				
		    }	}
		 	});
	    }

    /**
     * Request code 0 or a null intent returns early, so results 201 and 202 also need an intent.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 || data == null) {
            return;
        }
        if (requestCode == 200) {            
        	// Removes the marker by value before adding, so it can be appended again at the end.
        	// The "data" extra must be a Collection of strings, or the cast fails.
        	if(goodsList.size()>1){
        		goodsList.remove("2130837756");
        	}
        	goodsList.addAll((Collection<String>) data.getExtras().get(
                    "data"));
        	tempList.addAll((Collection<String>) data.getExtras().get(
                    "data"));  
        	 // Marker again only for 2 to 4 entries: [a, b, marker] plus two picks becomes [a, b,
        	 // c, d, marker], while four picks give six photos and no marker.
        	 if(goodsList.size()>1&&goodsList.size()<5){
             	goodsList.add("2130837756");
             }
             adapter = new GoodsAdapter(PostsPlayActivity.this.getApplication(),goodsList);
             showPhotos.setAdapter(adapter); 
        }
         // 201 comes back from the photo pager and only refreshes the grid; 202 closes this
         // screen.
         if (requestCode == 201) {            
             adapter.notifyDataSetChanged();  
        }
         if (requestCode == 202) {  //返回activity      
    		    finish();    
    	}
        
	}

    /**
     * Grid cell adapter. The last cell is tried as an integer: if it parses it is the marker and
     * is drawn as the add button with no delete icon or banner, and if parsing throws the catch
     * draws it as a normal photo.
     */
    private class GoodsAdapter extends TedoBaseAdapter<String> {
        public GoodsAdapter(Context context,ArrayList list) {
            super(context, list);
    }

		@Override
		public View getItemView(final int position, View converView, ViewGroup parent) {
		ViewHolderThread viewHolder;
		if (converView == null) {
		converView = mInflate.inflate(R.layout.item_edit_photonew, null);
		viewHolder = new ViewHolderThread();
		viewHolder.show = (ImageView) converView.findViewById(R.id.showGoods);
		viewHolder.delete = (ImageView) converView.findViewById(R.id.deleteGoods);
		viewHolder.banner = (LinearLayout) converView.findViewById(R.id.banner);
		converView.setTag(viewHolder);
		} else {
		viewHolder = (ViewHolderThread) converView.getTag();
		}
		if(position == list.size()-1){
		try {
		int temp = Integer.parseInt(list.get(position));
		viewHolder.show.setImageResource(temp);
		viewHolder.delete.setVisibility(View.GONE);
		viewHolder.banner.setVisibility(View.GONE);
		viewHolder.show.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PostsPlayActivity.this, PhotoShowAllActivity2.class);
			// count leaves out the marker cell: [a, b, marker] passes 2.
			intent.putExtra("count", goodsList.size()-1);
			startActivityForResult(intent, 200);
		}
		});
		} catch (Exception e) {
		if (list.get(position).startsWith("http://")) {
		MainUtils.showImage(((ImageView) viewHolder.show), list.get(position), true);
		} else {
		MainUtils.showFileImage(((ImageView) viewHolder.show), list.get(position), true);
		}
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		       // Deleting removes the upload record and the same index from both lists, which
		       // share indexes. If the grid drops to 4, the marker is appended: five photos minus
		       // one leaves four plus the marker.
		       removeFromEmptyFile(list.get(position));
		       goodsList.remove(position);
			   tempList.remove(position);
			   if(goodsList.size() == 4) {
				   goodsList.add("2130837756");
			   }
			   adapter.notifyDataSetChanged();
			}
		});

		}
		}else {
		if (list.get(position).startsWith("http://")) {
		MainUtils.showImage(((ImageView) viewHolder.show), list.get(position), true);
		} else {
		MainUtils.showFileImage(((ImageView) viewHolder.show), list.get(position), true);
		}
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			   // Photo cells before the last one delete the same way; a marker, if present, stays
			   // last.
			   removeFromEmptyFile(list.get(position));
			   goodsList.remove(position);
			   tempList.remove(position);
			   adapter.notifyDataSetChanged();
					}
				});
				// Tapping a photo opens the pager with tempList and this index under request code
				// 201; photo indexes match tempList because the marker is always last.
				viewHolder.show.setOnClickListener(new View.OnClickListener() {
					@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PostsPlayActivity.this, ViewPagerActivity.class);
					intent.putExtra("photos", tempList);
					intent.putExtra("position", position);
					startActivityForResult(intent, 201);
				}
			});
		}
		return converView;
	}
}
    
    /**
     * Removes every record whose local path equals s, using the iterator so the list can shrink
     * while it is being walked; a null or empty list returns at once.
     */
    private void removeFromEmptyFile(String s) {
		if (emptyAVFiles == null || emptyAVFiles.size()==0) {
			return;
		}
      Iterator<EmptyAVFile> e = emptyAVFiles.iterator();
      while (e.hasNext()) {
          EmptyAVFile element = e.next();
          
          if (element.getImagePath().equals(s)) {
              e.remove();
          }
      }
	}
    
    /**
     * True on the first record whose path equals strList; null or empty lists give false.
     */
    private boolean isContain(ArrayList<EmptyAVFile> emptyAVFiles,
			String strList) {
		boolean flag= false;
		if(emptyAVFiles==null || emptyAVFiles.size()<=0){
			return flag;
		}
		for(EmptyAVFile temp : emptyAVFiles){
			if(temp.getImagePath().equals(strList)){
				flag = true; 
				break;
			}
		}
		return flag;
	}

	/**
	 * Created with the activity on the main thread, so messages from the upload worker are handled
	 * there; super runs handleMessage and then the text shows count over the number of chosen
	 * photos.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			dialog.setMessage("正在上传……" + msg.obj + "/" + tempList.size());

		}

	};

    protected void onRestart() {
	super.onRestart();
	}

 /**
  * Binds one follow-up per row: like state and count, floor label, author, date, up to four
  * thumbnails, and a comment query started on every bind.
  */
 class SQThreathPostsModelgAdapter extends TedoBaseAdapter<SQPostsModel> {

		public SQThreathPostsModelgAdapter(Context context, List<SQPostsModel> list) {
			super(context, list);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			final SQPostsModel modelfgt = list.get(position);
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_dynamic_thread, parent, false);
			}
			TextView itemThreathContent = ViewHolder.findViewById(convertView, R.id.itemThreathContent);
	        final TextView displayTime =  ViewHolder.findViewById(convertView, R.id.commentTime1);  
			TextView itemUserName = ViewHolder.findViewById(convertView, R.id.itemUserName); 
			final ImageView itemUserAvator = ViewHolder.findViewById(convertView, R.id.itemUserAvator);
	        TextView postsFloor = ViewHolder.findViewById(convertView, R.id.postsFloor);
	        final LinearListView messageListView = ViewHolder.findViewById(convertView, R.id.messageListView);
	        final TextView itemThreadPostsText = ViewHolder.findViewById(convertView, R.id.itemThreadPostsText);
	        LinearLayout itemMoreReply = ViewHolder.findViewById(convertView, R.id.itemMoreReply);
	        LinearLayout threadMessageLinout = ViewHolder.findViewById(convertView, R.id.threadMessageLinout);
	        LinearLayout itemThreathLike= ViewHolder.findViewById(convertView, R.id.itemThreathLike);
	        final ImageView itemThreathLikeImage = ViewHolder.findViewById(convertView, R.id.itemThreathLikeImage);
	        final TextView itemThreathLikeText= ViewHolder.findViewById(convertView, R.id.itemThreathLikeText);
	        // This row's own comments, so each row shows the comments of its own follow-up.
	        final List<SQCommmentModel> commentList = new ArrayList<SQCommmentModel>();
		    if(modelfgt.getUser()!=null){
				   if(modelfgt.getLike()==true){
		    			itemThreathLikeImage.setImageResource(R.drawable.shop_dianzan_bk);
		    		}else{
		    			itemThreathLikeImage.setImageResource(R.drawable.shop_dianzan);
		    		}
		    	 }
			// Same display rule as the main post: negative counts show 0 and counts above 99 show
			// "99+".
			if(modelfgt.getCount()<0){
	    		 itemThreathLikeText.setText("0");
	    	 }else{
	    		 itemThreathLikeText.setText(""+modelfgt.getCount());
	    	 }
	    	 if(Integer.parseInt(itemThreathLikeText.getText().toString().trim())>99){
	    		 itemThreathLikeText.setText("99+");
	    		  }
	    	// The main post counts as floor 1, so the earliest follow-up at position 0 is labelled
	    	// "2楼".
	    	postsFloor.setText((position+2)+"楼");
	        // The placeholder avatar is set on every bind so a reused row does not keep the
	        // previous author's image.
	        itemUserAvator.setImageResource(R.drawable.ic_launcher);
	        if(modelfgt.getUser().getAVFile("avatar")!=null){
	        	MainUtils.showImage(itemUserAvator,(modelfgt.getUser().getAVFile("avatar")).getUrl(),true);
	            itemUserName.setText((modelfgt.getUser().getString("nickName")));
	   
	        }			
            itemUserAvator.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(modelfgt.getUser().getObjectId())) {
						Intent intent = new Intent();
						intent.setClass(PostsPlayActivity.this,TransMeActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(PostsPlayActivity.this,TransOtherActivity.class);
						intent.putExtra("objectId", modelfgt.getUser().getObjectId());
						startActivity(intent);
					}
				}
			});
	       itemThreathContent.setText(modelfgt.getContent());
	       // Follow-ups show only the date, unlike the main post's StringUtils.getTime text.
	       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	       displayTime.setText(sdf.format(modelfgt.getCreatedAt()));
	       if(modelfgt.getPhotos()!=null){
	    	   List<AVFile> avFiles =   modelfgt.getPhotos();
             if(avFiles!=null&&avFiles.size()>0){
                	//判断集合是否大于4
             if(avFiles.size()>4){
                // Only the first four photos are shown, through a subList view of the model's
                // list.
                avFiles = avFiles.subList(0, 4);
                }
            final HorizontalListView itemThreathListImg = ViewHolder.findViewById(convertView, R.id.itemThreathListImg); 
            itemThreathListImg.setDividerWidth(6);
            itemThreathListImg.setAdapter(new TedoBaseAdapter<AVFile>(PostsPlayActivity.this.getApplication(),avFiles){
              @Override
		      public View getItemView(final int position, View convertView,ViewGroup parent){
			  if (convertView == null){
				  convertView = new ImageView(PostsPlayActivity.this.getApplication());
			      ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                  // Cell size depends on the model's full photo count, not the truncated list. On
                  // a 1080 px screen with left 0 and divider 6, one photo gives a width of
                  // (1080-0-18)/2.2, cut to 482, and a height of 490; three or more give width
                  // 1062/4 = 265 and height 270.
                  if(modelfgt.getPhotos().size()==1){
            	  int itemWidth = ((int)((MainUtils.getWidth(PostsPlayActivity.this) -itemThreathListImg.getLeft() * 2 -itemThreathListImg.getDividerWidth() * 3)/2.2));
            	  AbsHorizontalListView.LayoutParams params=new AbsHorizontalListView.LayoutParams(itemWidth,(int)((MainUtils.getWidth(PostsPlayActivity.this))/2.2));
                  convertView.setLayoutParams(params);
                   }else if(modelfgt.getPhotos().size()==2){
            		   //宽度
            		   int itemWidth = ((MainUtils.getWidth(PostsPlayActivity.this) - itemThreathListImg.getLeft() * 2 -itemThreathListImg.getDividerWidth() * 3 )/3);
            		   AbsHorizontalListView.LayoutParams params=new AbsHorizontalListView.LayoutParams(itemWidth,(MainUtils.getWidth(PostsPlayActivity.this))/3);
            		   convertView.setLayoutParams(params);
                          }else if(modelfgt.getPhotos().size()>2){
                  int itemWidth = ((MainUtils.getWidth(PostsPlayActivity.this) -itemThreathListImg.getLeft() * 2 -itemThreathListImg.getDividerWidth() * 3 )/4);
                  AbsHorizontalListView.LayoutParams params=new AbsHorizontalListView.LayoutParams(itemWidth,(MainUtils.getWidth(PostsPlayActivity.this))/4);
                  convertView.setLayoutParams(params);
	  }
		}
				((ImageView)convertView).setImageResource(R.drawable.bgoccupied);
			    // A tap opens the pager with the URLs of this row's shown photos (at most four)
			    // and the tapped index.
			    convertView.setOnClickListener(new OnClickListener() {
					//点击单个图片的时候
					@Override
					public void onClick(View v) {
						   ArrayList<String> urls_group = new ArrayList<String>();
		                    for (int j = 0; j < list.size(); j++) {
		                        urls_group.add(j, list.get(j).getUrl());
		                    }
		                    Intent intentnew = new Intent(PostsPlayActivity.this, ImagePagerActivity.class);
		                    intentnew.putExtra("image_urls", urls_group);
		                    intentnew.putExtra("image_index", position);
		                    startActivity(intentnew);
             }
		  });
          // The placeholder set above stays unless the URL is longer than two characters.
          if(list.get(position)!=null&&list.get(position).getUrl().length()>2){
              MainUtils.showImage(((ImageView)convertView), list.get(position).getUrl(), true);
              }
			return convertView;
		}
              });
	       }
	       }

	    // Fetches this follow-up's comments oldest first, including their "from" and "to" users;
	    // an error or an empty result clears the row's count and list.
	    AVQuery<SQCommmentModel> commentQuery = new AVQuery<SQCommmentModel>("SQComment");
	    commentQuery.include("from");
        commentQuery.include("to");
        commentQuery.orderByAscending("createdAt");
        commentQuery.whereEqualTo("posts", modelfgt);
        commentQuery.findInBackground(new FindCallback<SQCommmentModel>() {
            @Override
            public void done(List<SQCommmentModel> list, AVException e) {
                // On an error or an empty result, the row's count and comments are cleared.
                if (e == null && list!=null&&list.size()>0) {
                    commentList.clear();
                    commentList.addAll(list);
                    itemThreadPostsText.setText(""+list.size());
                    if(Integer.parseInt(itemThreadPostsText.getText().toString().trim())>99){
                     itemThreadPostsText.setText("99+");
	            	}
                adapter2 = new CommentAdapter(PostsPlayActivity.this.getApplication(),commentList);
    			messageListView.setAdapter(adapter2);
                } else {
                    itemThreadPostsText.setText("0");
                    messageListView.setAdapter(null);
                }
            }
        });
        // Opens the full reply list for this follow-up by its objectId.
        itemMoreReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
				 intent.putExtra("gObjectId", modelfgt.getObjectId());//取得ID
				 intent.setClass(PostsPlayActivity.this, MoreReplyActivity.class);
				 startActivity(intent);
			}
		});
        // Commenting replaces sendComment's listener, so the send button now targets this
        // follow-up until another row or a reply sets a new one.
        threadMessageLinout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AVUser.getCurrentUser() != null) {
					//评论跟帖   
					threath.setVisibility(View.GONE);
					showEdit();
					editComment.setHint("");
					sendComment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								if (TextUtils.isEmpty(editComment.getText().toString().trim())) {
									MainUtils.showToast(getApplication(), "评论不能为空");
								} else {
									// Type 0 comment from the current user to the follow-up's
									// author. It is saved in the background without waiting and
									// put at the head of the row's list, ahead of the older
									// comments.
									final SQCommmentModel objects = new SQCommmentModel();
									objects.setContent(editComment.getText().toString().trim());
									objects.setFrom(AVUser.getCurrentUser());
									objects.setType(0);
									objects.setTo(modelfgt.getUser());
									objects.setPosts(modelfgt);
									objects.saveInBackground();
									relativeComment.setVisibility(View.GONE);								
									commentList.add(0, objects);
									// A row that had no comments has no adapter yet, so one is
									// made on this row's list.
									if(messageListView.getAdapter()==null){
									  adapter2 = new CommentAdapter(PostsPlayActivity.this,commentList);
						    	      messageListView.setAdapter(adapter2);	
									} else {
						    	        ((CommentAdapter) messageListView.getAdapter()).notifyDataSetChanged();
						    		 }
							         // data[0] is the comment text and data[1] the sender's
							         // nickname; both are read before the draft is cleared below.
							         String[] data=new String[2];
							         data[1]=AVUser.getCurrentUser().getString("nickName");
							         data[0]=editComment.getText().toString();
							         PushUtils.pushOrderMessage(modelfgt.getUser().getObjectId(), data);
									 itemThreadPostsText.setText(""+commentList.size());
									 if(Integer.parseInt(itemThreadPostsText.getText().toString().trim())>99){
									    itemThreadPostsText.setText("99+");
									 }
									editComment.setText("");
									hideSoftInputMode();
								}
						}
					});
				}else{
					Intent intent=new Intent();
	            	intent.setClass(PostsPlayActivity.this, LoginActivity.class);
	            	startActivity(intent);
				}
			}
		});
        //单个的点赞功能
        itemThreathLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AVUser.getCurrentUser()!=null){
                if(modelfgt.getUser()!=null){
	              if(modelfgt.getLike()==true){
	       	    			modelfgt.setLike(AVUser.getCurrentUser(), false);
	       	    			itemThreathLikeImage.setImageResource(R.drawable.shop_dianzan);
	       	    			// The model's count has moved by one; it is capped again at 99.
	       	    			itemThreathLikeText.setText(""+modelfgt.getCount());
	       	    		    if(Integer.parseInt(itemThreathLikeText.getText().toString().trim())>99){
	       	    		    	itemThreathLikeText.setText("99+");
	       	    		    }
	       	    		}else{
	       	    			modelfgt.setLike(AVUser.getCurrentUser(), true);
	       	    			itemThreathLikeImage.setImageResource(R.drawable.shop_dianzan_bk);
	       	    		   itemThreathLikeText.setText(""+modelfgt.getCount());
	       	    		   if(Integer.parseInt(itemThreathLikeText.getText().toString().trim())>99){
	       	    			itemThreathLikeText.setText("99+");
	       	    			}
	       	    		}
	              modelfgt.saveInBackground();
	              }
                }else{
					Intent intent=new Intent();
	            	intent.setClass(PostsPlayActivity.this, LoginActivity.class);
	            	startActivity(intent);
				}
			}
		});

        return convertView;
       }    
     }

    //定义的内部类
    public static class ViewHolderNew {
        ImageView image;
		TextView name;
    }
    /**
     * Views of one photo grid cell: the image, its delete icon and the banner hidden on the add
     * cell.
     */
    private static class ViewHolderThread {
		//个体中的所有的控件
		private ImageView show;
		private ImageView delete;
		private LinearLayout banner;
	    }
    /**
     * The post loaded by addloadData.
     */
    private SQPostsModel model;
    //经验
    private SQExpModel sqExpmodel = new SQExpModel();
    /**
     * Each line is the nickname followed directly by the content, with only the nickname coloured:
     * "Ann" and "hi" become "Annhi" with the first three characters coloured.
     */
    private class CommentAdapter extends TedoBaseAdapter<SQCommmentModel> {

        public CommentAdapter(Context context, List<SQCommmentModel> list) {
            super(context, list);
        }
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            final SQCommmentModel commentModel =  list.get(position);
            if (convertView == null) {
                convertView = mInflate.inflate(R.layout.item_message_playnew, parent, false);
            }
            TextView content = ViewHolder.findViewById(convertView, R.id.commentContent);
            String string = commentModel.getNickName()+commentModel.getContent();
            SpannableString spannableString = new SpannableString(string);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.commentcolor)), 0, commentModel.getNickName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            content.setText(spannableString);
            RelativeLayout linearWrap=  ViewHolder.findViewById(convertView, R.id.linearWrap);
            linearWrap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					  // Replying shows the comment bar with a "回复：" hint naming the target and
					  // replaces sendComment's listener, so the next send targets this comment.
					  if(AVUser.getCurrentUser()!=null){
		        		    showEdit();
		        			editComment.setHint("回复："+ commentModel.getNickName());
		        			sendComment.setOnClickListener(new OnClickListener() {
		    					@Override
		    					public void onClick(View v) {
		    						if (TextUtils.isEmpty(editComment.getText().toString().trim())) {
		    							MainUtils.showToast(getApplication(), "回复不能为空");
		    						} else {
		    							// Type 1 reply to the author of the tapped comment, on the
		    							// same post; it goes to the head of this adapter's list
		    							// and is saved in the background.
		    							SQCommmentModel object = new SQCommmentModel();
		    							object.setContent(PostsPlayActivity.this.editComment.getText().toString().trim());
		    							object.setFrom(AVUser.getCurrentUser());
		    							object.setTo((AVUser) commentModel.getAVObject("from"));
		    							object.setType(1);
		    							object.setPosts((SQPostsModel) commentModel.getAVObject("posts"));
		    							object.saveInBackground();
		    							relativeComment.setVisibility(View.GONE);
		    							list.add(0, object);
		    							String[] data=new String[2];
								        data[1] = AVUser.getCurrentUser().getString("nickName");
								        // The push text names the replied user before the draft;
								        // the draft and hint are then cleared and the follow-up
								        // bar is shown again.
								        data[0]="回复@"+ commentModel.getNickName()+"  "+ PostsPlayActivity.this.editComment.getText().toString();
		    							PushUtils.pushOrderMessage(commentModel.getFrom().getObjectId(), data);
		    							CommentAdapter.this.notifyDataSetChanged();
		    							editComment.setText("");
		    							editComment.setHint("");
		    							hideSoftInputMode();
		    							threath.setVisibility(View.VISIBLE);
		    						}
		    					}
		    				});
		        		   }else{
		        			   Intent intent=new Intent();
			                	intent.setClass(PostsPlayActivity.this, LoginActivity.class);
			                	startActivity(intent);
		        		   }
				}
			});
            return convertView;
        }
    }

}
