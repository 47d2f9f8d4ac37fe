/*
 * Shows the signed-in user's profile screen: avatar and nickname, followee and follower counts,
 * and four switchable lists of goods on sale, goods sold, a paged feed of main posts, and the
 * user's own recent posts. onCreate wires the tab labels and click handlers, starts on the feed
 * tab, then calls loadData(), which runs several AVQuery lookups at once that fill shared
 * in-memory lists and set counts or adapters as each returns. Switching tabs and onResume rebuild
 * the chosen list's adapter over those same lists, so adapters and background callbacks work on
 * one shared state. Tapping the avatar starts a camera or gallery pick, then a system crop, and
 * the result is uploaded and stored as the user's avatar.
 */
package com.obbevik.ui.transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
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
import com.obbevik.common.StringUtils;
import com.obbevik.item.CacheService;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.MyUser;
import com.obbevik.item.SQPostsModel;
import com.obbevik.logic.ImageManager;
import com.obbevik.ui.OrderDealActivity;
import com.obbevik.ui.Shop_DetailsActivity;
import com.obbevik.ui.chat.ChatRoomActivity;
import com.obbevik.ui.publish.EditPublishActivity01;
import com.obbevik.ui.publishposts.PostsPlayActivity;
import com.obbevik.ui.withdraw.OrderReturnActivity;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.model.ShopCartModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.LoadMoreListView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人中心
 */
public class TransMeActivity extends Activity implements OnClickListener {
    /**
     * Page length for the feed query in loadData(): page n skips n * 6 posts and fetches up to 6,
     * so page 2 starts at the 13th post.
     */
    private static final int PAGE_SIZE = 6; // 每次读取的数量
	
	private CircleImageView userAvatar;  //头像
	private LinearLayout fansLinLout,concernLinLout,slideLine;
	private TextView nickname,focusNum,followNum,selledNum,one,two,three,myText;
	//引用全局变量ImageManager
	private ImageManager mImageManager;
	/**
	 * Local avatar file under external storage. onCreate sets it to "<external>/dobi/avator.png"
	 * and deletes any old copy, so later exists() checks only see a fresh camera capture or crop
	 * output. The crop intent writes here and the upload reads from here.
	 */
	private File file;
	
	private LoadMoreListView  listView2,listViewSold,listViewGoods;
	private LoadMoreListView  listViewAposted;//已经发布
	private LoadMoreListView  listViewSocialExt; //动态
	View emptyView;
	private TextView sellingNum,four;
	private TitleRelativeLayout backlayoutview;
	private ScrollView scrollView;
	/**
	 * These four lists are owned by the activity and handed to the adapters, so removing a row in
	 * an adapter and reloading in loadData() both change the same object that the ListView is
	 * showing.
	 */
	private List<JYGoodsModel>  sellingGoodsList = new ArrayList<JYGoodsModel>(); //在售
	private List<JYGoodsModel>  selledGoodsList = new ArrayList<JYGoodsModel>();  //已售
	private List<SQPostsModel>  goodSocialExtList = new ArrayList<SQPostsModel>(); //动态
	private List<SQPostsModel>  aPostedExtList = new ArrayList<SQPostsModel>(); //已发帖
	
	//关注的人及粉丝
	private List<MyUser> followeeList = new ArrayList<MyUser>();
	/**
	 * Filled by the followee and follower queries in loadData(). followeeList is also edited in
	 * place by the follow buttons in both follow adapters, which keeps the focusNum count in step
	 * without another query.
	 */
	private List<MyUser> followerList = new ArrayList<MyUser>();
	private int ints = 0;
	
	private Dialog dialog;//选择照片的dialog
	private Dialog dialogs;
	
	//状态为0时显示在售，为1时显示已售，为2时显示好友动态，为3时显示已发帖
	private int possions = 2;
	
	//记录当前的页数
    private int currentPage = 0; //加载下一页
    // 是否已加载完所有数据
    private boolean isLoadAll = false;
    /**
     * Adapter for the paged feed. It is shared between updateDataSociaExt(), which replaces it,
     * and loadData(), which only creates one when this is still null and otherwise calls
     * notifyDataSetChanged on it.
     */
    private SQPostsModelgAdapter postsadapter;
	  
	/**
	 * Builds the screen. Views are looked up first because every listener and loadData() uses
	 * them. The feed tab is selected before loadData() runs, so the feed adapter already exists
	 * when the first page arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_me);
		
		listViewGoods = (LoadMoreListView)findViewById(R.id.listViewGoods);
		listViewSold = (LoadMoreListView)findViewById(R.id.listViewSold); //已售
		listView2 = (LoadMoreListView)findViewById(R.id.listView2);
		listViewAposted = (LoadMoreListView)findViewById(R.id.listViewAposted);
		listViewSocialExt = (LoadMoreListView)findViewById(R.id.listViewSocialExt);
		
		myText = (TextView)findViewById(R.id.myText); //当前
		four = (TextView)findViewById(R.id.four);
		followNum = (TextView)findViewById(R.id.followNum);
		three = (TextView)findViewById(R.id.three);
		focusNum = (TextView)findViewById(R.id.focusNum);
		two = (TextView)findViewById(R.id.two);
		selledNum = (TextView)findViewById(R.id.selledNum);
		one = (TextView)findViewById(R.id.one);
		userAvatar = (CircleImageView)findViewById(R.id.userAvatar);
		slideLine= (LinearLayout)findViewById(R.id.slideLine);//下划线
		nickname = (TextView)findViewById(R.id.nickname);  //用户昵称
		backlayoutview = (TitleRelativeLayout) findViewById(R.id.myTitleBar);//返回
		fansLinLout = (LinearLayout)findViewById(R.id.fansLinLout); //粉丝
		concernLinLout = (LinearLayout)findViewById(R.id.concernLinLout);//关注
		
		// The fans and following rows open the same ConcernSilkActivity. Only the "SilkConcern"
		// extra differs: 3 here and 2 for the following row.
		fansLinLout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentf = new Intent();
				intentf.putExtra("SilkConcern",3);
				intentf.setClass(TransMeActivity.this, ConcernSilkActivity.class);
				startActivity(intentf);
			}
		});
		concernLinLout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent();
				intents.putExtra("SilkConcern",2);
				intents.setClass(TransMeActivity.this, ConcernSilkActivity.class);
				startActivity(intents);
			}
		});
		
		// Scrolling to the end of the feed list asks for the next page. loadData() reads
		// currentPage to decide how far to skip, but it also reruns every other query in this
		// class.
		listViewSocialExt.setOnLoadingListener(new LoadMoreListView.OnLoadingListener() {
            @Override
            public void onLoad() {
            	loadData();
            }
        });
		
		//返回
		backlayoutview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Initial tab state: all labels are shown, then the feed label is hidden and the header
		// reads the feed title. slideLine(2) builds the feed adapter, and the four lines after it
		// repeat the list visibility that slideLine has already set.
		setVisibility();
		 three.setVisibility(View.GONE);
		 myText.setText("好友动态");
		 possions = 2;
		 slideLine(2);
		 setVisibiList();
		 listViewGoods.setVisibility(View.GONE);
		 listViewSold.setVisibility(View.GONE);
		 listViewAposted.setVisibility(View.GONE);
		 listViewSocialExt.setVisibility(View.VISIBLE);

		// Each of the four tab labels follows one pattern. Show all labels, hide the tapped one,
		// set the header text, record the tab in possions so onResume can restore it, rebuild that
		// tab's adapter through slideLine, then make its list visible.
		one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 possions = 0;
				 setVisibility();
				 one.setVisibility(View.GONE);
				 myText.setText("在售");
				 slideLine(0);
				 setVisibiList();
				 listViewGoods.setVisibility(View.VISIBLE);
			}
		});
		
		two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 setVisibility();
				 two.setVisibility(View.GONE);
				 myText.setText("已售");
				 possions = 1;
				 slideLine(1);
				 setVisibiList();
				 listViewSold.setVisibility(View.VISIBLE);
			}
		});
		
		three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 setVisibility();
				 three.setVisibility(View.GONE);
				 myText.setText("好友动态");
				 possions = 2;
				 slideLine(2);
				 setVisibiList();
				 listViewSocialExt.setVisibility(View.VISIBLE);
			}
		});
		
		four.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 setVisibility();
				 four.setVisibility(View.GONE);
				 myText.setText("已发帖");
				 possions = 3;
				 slideLine(3);
				 setVisibiList();
				 listViewAposted.setVisibility(View.VISIBLE);
			}
		});
		
		// Header fill from the cached current user. The avatar is loaded only when the user has an
		// "avatar" file, so the view keeps its layout image otherwise. Nothing is shown when
		// nobody is signed in.
		if(AVUser.getCurrentUser() != null){
			if(AVUser.getCurrentUser().getAVFile("avatar")!= null){
				 MainUtils.showImage(userAvatar, AVUser.getCurrentUser().getAVFile("avatar").getUrl(), true);
			}
			nickname.setText(AVUser.getCurrentUser().getString("nickName"));
		}

		//头像的点击事件
		userAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo dialog is kept in the field dialog so that onActivityResult can
				// dismiss it after the crop returns. Each tap builds a new dialog and attaches new
				// button listeners.
				dialog = CommonMethod.showPhotoDialog(TransMeActivity.this);
				Button camera = (Button) dialog.findViewById(R.id.xiangji);
				Button photo = (Button) dialog.findViewById(R.id.xiangce);
				Button cancle = (Button) dialog.findViewById(R.id.selected_cancle);
				//调用系统相机拍照
				camera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							dialog.dismiss();
							// Camera capture writes the full image to <external>/dobi/avator.png
							// through EXTRA_OUTPUT. Request code 0 sends the result to the camera
							// branch of onActivityResult, which checks the field file, and that
							// field points to the same path.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //android.media.action.IMAGE_CAPTURE
							// The directory is created first when missing, because the camera app
							// can only write to the output Uri if its parent folder exists.
							String path = Environment.getExternalStorageDirectory().toString() + "/dobi";
							File path1 = new File(path);
		                    if (!path1.exists())  
		                    {  
		                        path1.mkdirs();  
		                    }
							File file = new File(path1, "avator.png");
							Uri mOutPutFileUri = Uri.fromFile(file);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
							startActivityForResult(intent,0);
					}
				});
				//调用相册获取图片
				photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Gallery pick with ACTION_GET_CONTENT filtered to image MIME types.
						// Request code 1 sends the chosen Uri in the result Intent's data to the
						// gallery branch of onActivityResult.
						Intent intent = new Intent();
						// 设置文件类型
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, 1);
					}
				});
				//退出DIALOG
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		//初始化ImageManager
		mImageManager = new ImageManager();
		// Removing a leftover avatar file here means that, when a camera result comes back,
		// file.exists() shows whether this session's capture was written.
		String path = Environment.getExternalStorageDirectory().toString() + "/dobi/avator.png";
		file = new File(path);
		if(file.exists()){
			file.delete();
		}
		
		// Starts all profile queries once at creation. After this, only the feed's load-more
		// listener calls loadData() again. Tab switches and onResume only rebuild adapters from
		// lists already in memory.
		loadData();
	}

	
    /**
     * Resets all four tab labels to visible. Each tab handler calls this first and then hides its
     * own label, so exactly one label is hidden after a switch.
     */
    public void setVisibility() {
    	one.setVisibility(View.VISIBLE);
		two.setVisibility(View.VISIBLE);
		three.setVisibility(View.VISIBLE);
		four.setVisibility(View.VISIBLE);
    }
	
	
	/**
	 * Starts six independent lookups: the feed page, the user's own posts, sold goods, goods on
	 * sale, followees and followers. They finish in any order and each writes only its own list or
	 * view. The user lookups call getCurrentUser().getObjectId() directly, so a signed-in user is
	 * required here.
	 */
	private void loadData() {
		// This local dialog shadows the field dialog. It is a wait indicator shown in onPreExecute
		// and dismissed in onPostExecute on both success and failure.
		final Dialog dialog = MainUtils.showWaitDialog(this);
		final List<SQPostsModel> page = new ArrayList<SQPostsModel>();
		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}

			@Override
			protected Exception doInBackground(Void... params) {
				Exception expetion = null;
				try {
					// Feed query: main posts only, pinned posts first (isTop descending), then
					// newest first. photos and user are included so the adapter can show images
					// and nicknames without more lookups.
					AVQuery<SQPostsModel> aVQuery = AVQuery.getQuery("SQPosts");
					aVQuery.include("photos");
					aVQuery.include("user");
					aVQuery.whereEqualTo("isMain", true);
					aVQuery.orderByDescending("isTop");
					aVQuery.addDescendingOrder("createdAt");
					aVQuery.limit(PAGE_SIZE);
					aVQuery.skip(currentPage * PAGE_SIZE); // 跳过多少条数据
					
					// Results go into the local page list first, not into goodSocialExtList, so
					// the shared list is changed only in onPostExecute on the main thread.
					page.addAll(aVQuery.find());
					
				} catch (Exception e) {
					expetion = e;
				}
				return expetion;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				dialog.dismiss();
				// loadComplete is called before the error check, so the list's loading footer is
				// reset even when the query fails.
				listViewSocialExt.loadComplete();
				// On failure the toast is shown and currentPage is left unchanged, so the next
				// load-more asks for the same page again.
				if (e != null) {
					MainUtils.showToast(TransMeActivity.this.getApplication(),
							"数据加载失败");
					return;
				}
				// Page 0 replaces the feed rather than appending to it, so a first load after
				// earlier data does not show duplicates.
				if (currentPage == 0) {
					goodSocialExtList.clear();
				}
				// An empty page marks the end. For example, with 8 posts: page 0 brings 6 and
				// currentPage becomes 1, page 1 brings 2 and currentPage becomes 2, and page 2
				// skips 12, finds nothing, shows the end toast and leaves currentPage at 2.
				isLoadAll = page.size() == 0;
				goodSocialExtList.addAll(page);
				if (postsadapter != null) {
					postsadapter.notifyDataSetChanged();
				}
				if (isLoadAll) {
					MainUtils.showToast(TransMeActivity.this.getApplication(),
							"数据加载完毕");
				} else {
					currentPage++;
					if (e == null) {
						// The adapter is created here only if updateDataSociaExt has not made one
						// yet. When onCreate has already built it through slideLine(2), the branch
						// just refreshes it.
						if(postsadapter == null){
							postsadapter = new SQPostsModelgAdapter(TransMeActivity.this.getApplication(),
									goodSocialExtList);
							listViewSocialExt
							.setAdapter(postsadapter);
						}else{
							postsadapter.notifyDataSetChanged();
						}
					}
				}
			}
		}.execute();
		
		
		// Second lookup: the signed-in user's three newest main posts. The adapter is rebuilt
		// after every run, and on failure it is built over an empty list.
		new AsyncTask<Void, Void, Exception>() {
			private List<SQPostsModel> found;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Exception doInBackground(Void... params) {
				Exception expetion = null;
				try {
					AVQuery<SQPostsModel> aVQuery = AVQuery.getQuery("SQPosts");
					aVQuery.include("photos");
					// These are the current user's own main posts, newest first. A failed query
					// leaves the list empty.
					aVQuery.whereEqualTo("user", AVUser.getCurrentUser());
					aVQuery.include("user");
					aVQuery.whereEqualTo("isMain", true);
					aVQuery.orderByDescending("createdAt");
					aVQuery.limit(3);
					found = aVQuery.find();
				} catch (Exception e) {
					expetion = e;
				}
				return expetion;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				// The list is cleared even when found is null, so a failed query leaves the posted
				// tab empty rather than showing stale rows.
				aPostedExtList.clear();
				if (found != null) {
					aPostedExtList.addAll(found);
				}
				// This adapter uses the activity as its context, while updateDataAPosted uses the
				// application context. In both cases the adapter is built over the same
				// aPostedExtList.
				listViewAposted.setAdapter(new SQAPostedAdapter(TransMeActivity.this,aPostedExtList));
			}
		}.execute();
		
		//查询已售
		AVQuery<JYGoodsModel> selledQuery = AVQuery.getQuery("JYGoods");
		// Sold-goods query: goods of type 2 owned by the user with sold set to true, newest polish
		// date first. buyer and order are included because SelledAdapter reads the order status
		// and the buyer for chat.
		selledQuery.include("images");
		selledQuery.include("buyer");
		selledQuery.include("order");  
		selledQuery.whereEqualTo("goodType",2);
		selledQuery.orderByDescending("polishDate");
	    selledQuery.whereEqualTo("owner",AVUser.getCurrentUser());
	    selledQuery.whereEqualTo("sold",true);
	    // The callback fills selledGoodsList but sets no adapter. The sold tab shows the data only
	    // when updateDataTwo next builds its adapter, on a tab switch or in onResume. On error the
	    // previous contents stay.
	    selledQuery.findInBackground(new FindCallback<JYGoodsModel>() {
			@Override
			public void done(List<JYGoodsModel> avObjects, AVException e) {
				if(e == null){
					selledGoodsList.clear();
				    selledGoodsList.addAll(avObjects);
				}
			}
		});
		
		//查询在售
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Exception doInBackground(Void... params) {
				Exception expetion = null;
				try {
					// Goods-on-sale query: the user's unsold goods of type 2, newest polish date
					// first. It is the unsold counterpart of the sold query above.
					AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
					query.include("images");
					query.whereEqualTo("owner", AVUser.getCurrentUser());
					query.whereEqualTo("sold", false);
					query.whereEqualTo("goodType",2);
					query.orderByDescending("polishDate");
					// sellingGoodsList is cleared and refilled inside doInBackground, off the main
					// thread. The adapter built in onPostExecute then reads the filled list.
					sellingGoodsList.clear();
					// query.find() runs once to test for results and then again to fill the list,
					// so a non-empty result costs two requests.
					if (query.find().size() != 0) {
						sellingGoodsList.addAll(query.find());
						for (JYGoodsModel jyGoodsModel : sellingGoodsList) {
							// Each model gets setLike with the current user and then
							// setCommentCount before display. Both calls run here on the
							// background thread, before SellingAdapter reads getCount() and
							// getCommentCount().
							jyGoodsModel.setLike(AVUser.getCurrentUser());
							jyGoodsModel.setCommentCount();
						}
					}
				} catch (Exception e) {
					expetion = e;
				}
				return expetion;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				// The adapter is rebuilt whatever the outcome. If the query failed partway, it
				// shows whatever the list holds at that point.
				listViewGoods.setAdapter(new SellingAdapter(getApplication(),sellingGoodsList));
			}
		}.execute();
		
		//查询我关注的人
		 AVQuery<MyUser> followeeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), MyUser.class);
		 // The followee query includes "followee" so each row has the followed user's fields. The
		 // list and the focusNum count change only on success. The callback parameter shadows the
		 // field, so the field is reached through TransMeActivity.this.
		 followeeQuery.include("followee");
		 followeeQuery.orderByDescending("createdAt");
		 followeeQuery.findInBackground(new FindCallback<MyUser>() {
		    @Override
		    public void done(List<MyUser> followeeList, AVException e) {
		    	if(e == null){
		    		TransMeActivity.this.followeeList.clear();
		    		TransMeActivity.this.followeeList.addAll(followeeList);
		    		focusNum.setText(followeeList.size()+"");
		    	}
		    }
		 });
		
		//关注我的人
		 AVQuery<MyUser> followerQuery = AVUser.followerQuery(AVUser.getCurrentUser().getObjectId(), MyUser.class);
		 // The follower query works the same way as the followee query. It refreshes followerList
		 // and the followNum count on success and leaves both unchanged on error.
		 followerQuery.include("follower");
		 followerQuery.orderByDescending("createdAt");
		 followerQuery.findInBackground(new FindCallback<MyUser>() {
		    @Override
		    public void done(List<MyUser> followerList, AVException e) {
		    	if(e == null){
		    		TransMeActivity.this.followerList.clear();
		    		TransMeActivity.this.followerList.addAll(followerList);
		    		followNum.setText(followerList.size()+"");
		    	}
		    }
		 });
		
	}

	//在售
    private void updateData() {
    	// Each updateData* method hides every list, shows one, and sets a new adapter over that
    	// tab's shared list. The new adapter sees data that background queries have loaded since
    	// the last rebuild.
    	setVisibiList();
    	listViewGoods.setVisibility(View.VISIBLE);
    	listViewGoods.setAdapter(new SellingAdapter(getApplication(),sellingGoodsList));
    }
    
  //已售
    private void updateDataTwo() {
    	setVisibiList();
    	listViewSold.setVisibility(View.VISIBLE);
         listViewSold.setAdapter(new SelledAdapter(getApplication(),selledGoodsList));
     }
    
    //好友动态
    private void updateDataSociaExt() {
    	setVisibiList();
    	listViewSocialExt.setVisibility(View.VISIBLE);
    	// The assignment also stores the new adapter in postsadapter, so later feed pages refresh
    	// this adapter and not an older one.
    	listViewSocialExt.setAdapter(postsadapter = new SQPostsModelgAdapter(getApplication(),goodSocialExtList));
     }
    
    //已经发布
    private void updateDataAPosted() {
    	setVisibiList();
    	listViewAposted.setVisibility(View.VISIBLE);
    	listViewAposted.setAdapter(new SQAPostedAdapter(getApplication(),aPostedExtList));
     }
    
    
  //好友
    private void updateDataThree() {
    	// The followees and the followers share listView2. Which one it shows depends on whether
    	// updateDataThree or updateDataFour ran last.
    	setVisibiList();
    	listView2.setVisibility(View.VISIBLE);
    	listView2.setAdapter(new FolloweeAdapter(getApplication(),
				followeeList));
     }
    
    //粉丝
    private void updateDataFour() {
    	setVisibiList();
    	listView2.setVisibility(View.VISIBLE);
    	listView2.setAdapter(new FollowerAdapter(getApplication(),followerList));
     }
    

     /**
      * Delegates to the tab switcher loadData(int). It does not run the network queries of
      * loadData().
      */
     private void initSlide(int position) {
    	 loadData(position);  //加载数据
     }
     
     /**
      * Hides all five lists. Callers show one list afterwards, so at most one list is visible at a
      * time.
      */
     public void setVisibiList() {
    	 
     	listViewGoods.setVisibility(View.GONE);
     	listViewSocialExt.setVisibility(View.GONE);
     	listViewAposted.setVisibility(View.GONE);
     	listViewSold.setVisibility(View.GONE);
     	listView2.setVisibility(View.GONE);
    }
      
      /**
       * 加载数据
       * @param position
       */
      private void loadData(int position) {
  		
  		// Maps a tab index to its list: 0 on sale, 1 sold, 2 feed, 3 own posts. Any other value
  		// changes nothing. Each case rebuilds the adapter, hides all lists, then shows the chosen
  		// one again.
  		switch (position) {
  		case 0:
  			updateData();
  			setVisibiList();
  			listViewGoods.setVisibility(View.VISIBLE);
  			break;
  		case 1:
  			updateDataTwo();
  			setVisibiList();
  			listViewSold.setVisibility(View.VISIBLE);
  			break;	
  		case 2:
  			updateDataSociaExt();
  			setVisibiList();
  			listViewSocialExt.setVisibility(View.VISIBLE);
  			break;
  		case 3:
  			updateDataAPosted();
  			setVisibiList();
  			listViewAposted.setVisibility(View.VISIBLE);
  			break;
  		default:
  			break;
  		}
  	}
	
	 /**
	   * 切换到对应位置的列表
	   */
	  private void slideLine(int position) {
	    	// Used by the tab handlers and onCreate. It only delegates to loadData(int), so it
	    	// switches the visible list and rebuilds its adapter.
	    	loadData(position);
	  }
	
	//点击事件
	@Override
	public void onClick(View v) {
		}
		
		/**
		 *  设置按钮不同状态
		 */
	    private void isFollow(TextView textView,boolean isFollow){
	    	// Applies the follow button style. A followed user gets grey text on the plain box,
	    	// and an unfollowed user gets red text on the red box. The same styling is written
	    	// inline in the follow adapters.
	    	if(isFollow){
	    		textView.setText("已关注");
	    		textView.setBackgroundResource(R.drawable.detai_input_box);
				textView.setTextColor(Color.parseColor("#adadad"));
	    	}else{
	    		textView.setText("关注");
	    		textView.setBackgroundResource(R.drawable.detai_input_boxred);
				textView.setTextColor(Color.parseColor("#f44152"));
	    	}
	    }
	    
	    /**
	    *  设置关注人
	    */
	   private void isFollow(String objectId,boolean isFollow){
		   // Sends the follow or unfollow for the given user objectId in the background. Both
		   // callbacks are empty, so the button and the counts that callers update right away are
		   // not rolled back if the request fails. With no signed-in user it does nothing.
		   if(AVUser.getCurrentUser() != null){
		    	if(isFollow){
		    		AVUser.getCurrentUser().followInBackground(objectId, new FollowCallback() {
		     		    @Override
		     		    public void done(AVObject object, AVException e) {
		     		    	
		     		    }
		     		});
		    	}else{
		    		 AVUser.getCurrentUser().unfollowInBackground(objectId, new FollowCallback() {
		     		    @Override
		     		    public void done(AVObject object, AVException e) {
		     		    	
		     		    }
		     		});
		    	}
	    	}
	   }
	   
	   // 剩余展示天数（90天减去擦亮后经过的天数）
	   private int getDay(Date date){
		   // Returns the days left of a 90-day display period counted from the polish date. Whole
		   // days are counted by integer division, so partial days are dropped.
		   Date now = new Date();
		   // 86,400,000 ms is one day. For example, a date 10.7 days ago gives 10 and the method
		   // returns 80. A date 95 days ago gives -5, so the label can go negative.
		   int day = (int) ((now.getTime() - date.getTime())/(24 * 60 * 60 * 1000));
		   int days= 90 - day;
		   return days;
	   }
		
		//粉丝列表
		private class FollowerAdapter extends TedoBaseAdapter<MyUser> {
			
			/**
			 * Rows for the followers list. Each row's button state comes from followeeList, so a
			 * follower the user also follows shows as followed.
			 */
			public FollowerAdapter(Context context, List<MyUser> list) {
				super(context, list);
			}

			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				// Standard holder reuse: the row is inflated once, its three views are cached in
				// the tag, and recycled rows reuse them, so every field below must be reset for
				// each position.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, parent, false);				
					viewHolder.name = (TextView)convertView.findViewById(R.id.nickName); 
					viewHolder.image = (ImageView)convertView.findViewById(R.id.avatorLogo);
					viewHolder.commentReply = (TextView)convertView.findViewById(R.id.commentReply);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				viewHolder.name.setText(list.get(position).getNickName());
				if(list.get(position).getAvatar() != null){
				     MainUtils.showImage(viewHolder.image, list.get(position).getAvatar().getUrl(), true);
				}else{
					viewHolder.image.setImageResource(R.drawable.ic_launcher);
				}
				// Membership uses List.contains, that is MyUser.equals, against the shared
				// followeeList. The button therefore reflects follow actions taken earlier on this
				// screen, not only the first query.
				if(followeeList.contains(list.get(position))){
					viewHolder.commentReply.setText("已关注");
					viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
					viewHolder.commentReply.setTextColor(Color.parseColor("#adadad"));
				}else{
					viewHolder.commentReply.setText("关注");
					viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
					viewHolder.commentReply.setTextColor(Color.parseColor("#f44152"));
				}
				viewHolder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplication(), TransOtherActivity.class);
						intent.putExtra("objectId", list.get(position).getObjectId());
						startActivity(intent);
					}
				});
				// The final copy lets the click listener reach this row's views. The listener is
				// replaced on each bind, so it always acts on the current position.
				final ViewHolder holder = viewHolder;
				viewHolder.commentReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The action is chosen from the button's current label text, so the label
						// is the only per-row state. Changing the label strings here without
						// changing them in the bind code above would break the toggle.
						if(holder.commentReply.getText().toString().equals("关注")){
							isFollow(list.get(position).getObjectId(),true);  //关注
							holder.commentReply.setText("已关注");
							holder.commentReply.setTextColor(Color.parseColor("#adadad"));
							holder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
							MainUtils.showToast(TransMeActivity.this.getApplication(), "关注成功！");
							// The follow is recorded locally at once. followeeList grows and
							// focusNum is updated without waiting for the server result from
							// isFollow.
							followeeList.add(list.get(position));
							focusNum.setText(""+followeeList.size());
						}else if(holder.commentReply.getText().toString().equals("已关注")){
							// Unfollowing asks for confirmation first. Only the positive button
							// changes the label, calls isFollow with false, and removes the user
							// from followeeList.
							AlertDialog.Builder builder = new  AlertDialog.Builder( TransMeActivity.this );
							builder.setMessage("是否取消对 " + holder.name.getText() + " 的关注");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("提示");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									holder.commentReply.setText("关注");
									holder.commentReply.setTextColor(Color.parseColor("#f44152"));
									holder.commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
									MainUtils.showToast(TransMeActivity.this.getApplication(), "取消关注成功！");
									isFollow(list.get(position).getObjectId(),false);
									followeeList.remove(list.get(position));
									focusNum.setText(""+followeeList.size());
								}});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}	
							});
							builder.create().show();
						}
					}
				});
				return convertView;
			}
			
		
		}
		
		//关注列表
		private class FolloweeAdapter extends TedoBaseAdapter<MyUser> {
			
			/**
			 * Rows for the followees list. Every row starts as followed, because the list it is
			 * given holds only users the current user follows.
			 */
			public FolloweeAdapter(Context context, List<MyUser> list) {
				super(context, list);
			}
			@Override
		    public View getItemView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, parent, false);				
					viewHolder.name = (TextView)convertView.findViewById(R.id.nickName); 
					viewHolder.image = (ImageView)convertView.findViewById(R.id.avatorLogo);
					viewHolder.commentReply = (TextView)convertView.findViewById(R.id.commentReply);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder)convertView.getTag();
				}
				
				// The button state is forced to followed on every bind, so a recycled row never
				// keeps an unfollowed label from another position.
				viewHolder.commentReply.setText("已关注");
				viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
				viewHolder.commentReply.setTextColor(Color.parseColor("#adadad"));

				viewHolder.name.setText(list.get(position).getNickName());
				//显示头像
				if(list.get(position).getAVFile("avatar") != null){
				     MainUtils.showImage(viewHolder.image, list.get(position).getAVFile("avatar").getUrl(), true);
				}
				viewHolder.image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplication(), TransOtherActivity.class);
						intent.putExtra("objectId", list.get(position).getObjectId());
						startActivity(intent);
					}
				});
				final ViewHolder holder = viewHolder;
				viewHolder.commentReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In this adapter the follow branch only restores the label and toast. It
						// sends no follow request and does not change followeeList.
						if(holder.commentReply.getText().toString().equals("关注")){
							holder.commentReply.setText("已关注");
							holder.commentReply.setTextColor(Color.parseColor("#adadad"));
							holder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
							MainUtils.showToast(TransMeActivity.this.getApplication(), "关注成功！");
						}else if(holder.commentReply.getText().toString().equals("已关注")){
							AlertDialog.Builder builder = new  AlertDialog.Builder( TransMeActivity.this );
							builder.setMessage("是否取消对 " + holder.name.getText() + " 的关注");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("提示");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The user is removed from followeeList, and
									// notifyDataSetChanged then drops the row when this adapter
									// was built over followeeList, as updateDataThree builds it.
									// The count label is updated at the same time.
									isFollow(list.get(position).getObjectId(),false);
									followeeList.remove(list.get(position));
									focusNum.setText(""+followeeList.size());
									notifyDataSetChanged();
								}});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}	
							});
							builder.create().show();
						}
					}
				});
				return convertView;
		   }
		}
		
	
		/**
		 *    好友动态
		 */
		private class SQPostsModelgAdapter extends TedoBaseAdapter<SQPostsModel> {
			
			/**
			 * Rows for the feed of main posts. Each row shows title, content, date and author
			 * nickname plus up to four photos in a horizontal strip. Tapping the title or content
			 * opens the post.
			 */
			public SQPostsModelgAdapter(final Context context, final List<SQPostsModel> list) {
				super(context, list);
			}
			
			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				// The row model is fixed per bind. The click handlers capture this model, so they
				// open the post shown in this row even after recycling.
				final SQPostsModel model= list.get(position);
				if (convertView == null) {
					convertView = mInflate.inflate(R.layout.item_display_socialext, parent, false);
				}
				TextView goodsName = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.commentName);
				TextView content = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.commentContent);
				TextView displayTime = (TextView)com.obbevik.common.ViewHolder.findViewById(convertView, R.id.displayTime);
				TextView userNamePosts = (TextView)com.obbevik.common.ViewHolder.findViewById(convertView, R.id.userNamePosts);
				
				//标题
				if(model.getTitle() != null){
					// The title falls back to an empty string so that a recycled row does not show
					// another post's title.
					goodsName.setText(model.getTitle());
				}else{
					goodsName.setText("");
				}
				//内容
				if(model.getContent() != null){
				    content.setText(model.getContent());
				}
				//发布时间
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        // The creation date is shown day-precise as yyyy-MM-dd. A new formatter is built
		        // for each row.
		        displayTime.setText(sdf.format(model.getCreatedAt()));
		      
		        //用户名称
		        if(model.getUser() != null){
				      userNamePosts.setText(model.getUser().getString("nickName"));
				}
		        
				// The title and content open PostsPlayActivity with the post's objectId.
				content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("objectId", model.getObjectId());
						intent.setClass(TransMeActivity.this,PostsPlayActivity.class);
						startActivity(intent);
					}
				});
				
				goodsName.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("objectId", model.getObjectId());
						intent.setClass(TransMeActivity.this,PostsPlayActivity.class);
						startActivity(intent);
					}
				});
				
			    // Photos are capped at four. subList makes a view of the first four, so a post
			    // with 6 photos shows 4 in the strip and 4 in the pager.
			    List<AVFile> avFiles = model.getPhotos();
				if(avFiles != null && avFiles.size() > 0){
					 //最多取4个
					 if (avFiles.size() > 4) {
						 avFiles = avFiles.subList(0, 4);
					 }
					
			    	 // The strip gets a 6-pixel divider, which also enters the width formula
			    	 // below.
			    	 final HorizontalListView goodsList = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.goodsList);
				     goodsList.setDividerWidth(6);
			    	//添加内容图片
			    	goodsList.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(),avFiles) {	
						@Override
						public View getItemView(final int position, View convertView, ViewGroup parent) {
							// The photo cell size is chosen only when a cell is first created, by
							// the post's full photo count: 1 photo uses half the usable width, 2
							// use a third, and 3 or more use a quarter. Recycled cells keep their
							// earlier size.
							if (convertView == null) {
								convertView = new ImageView(getApplication());
								((ImageView) convertView).setScaleType(ScaleType.CENTER_CROP);
								if(model.getPhotos().size() == 1){
									// For example, a 1080 px screen with the strip at left 20 and
									// a divider of 6 gives 1080 - 40 - 18 = 1022 usable. One photo
									// is 511 wide and 540 high, two are 340 by 432, and three or
									// more are 255 by 270.
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 2;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, MainUtils.getWidth(TransMeActivity.this) / 2);
								    convertView.setLayoutParams(params);
								}else if(model.getPhotos().size() == 2){
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 3;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, (int) (MainUtils.getWidth(TransMeActivity.this) / 2.5));
								    convertView.setLayoutParams(params);
								}else if(model.getPhotos().size() > 2){
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 4;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, MainUtils.getWidth(TransMeActivity.this) / 4);
								    convertView.setLayoutParams(params);
								}
							}
							((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
							 // The placeholder is set before the click and load steps, so a
							 // recycled cell does not show a stale photo while the new one loads.
							 convertView.setOnClickListener(new OnClickListener() {							
								@Override							
								public void onClick(View v) {
									ArrayList<String> urls = new ArrayList<String>();
									// Inside this inner adapter, list is the capped photo list.
									// The pager therefore receives at most four URLs and opens at
									// the tapped index.
									for (int i = 0; i < list.size(); i++) {
										urls.add(i, list.get(i).getUrl());
									}
									Intent intentnew = new Intent(TransMeActivity.this, ImagePagerActivity.class);
									intentnew.putExtra("image_urls", urls);
									intentnew.putExtra("image_index", position);
									startActivity(intentnew);
								}
							 });
							 // Loading is skipped when a URL is two characters or shorter, and the
							 // cell keeps the placeholder.
							 if(list.get(position) != null && list.get(position).getUrl().length() > 2){
								  MainUtils.showImage((ImageView) convertView, list.get(position).getUrl(), true);
							 }
							 return convertView;
						  }
					  });
				}
				return convertView;
			}
		}
		
		/**
		 *   已发帖
		 */
		private class SQAPostedAdapter extends TedoBaseAdapter<SQPostsModel> {
			
			/**
			 * Rows for the user's own posts. It matches the feed rows but has no author, a larger
			 * single photo, and a delete button.
			 */
			public SQAPostedAdapter(final Context context, final List<SQPostsModel> list) {
				super(context, list);
			}
			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				final SQPostsModel model= list.get(position);
				if (convertView == null) {
					convertView = mInflate.inflate(R.layout.item_display_aposted, parent, false);
				}
				TextView agoodsName = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.aCommentName);
				TextView acontent = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.aCommentContent);
				TextView adisplayTime = (TextView)com.obbevik.common.ViewHolder.findViewById(convertView, R.id.aDisplayTime);
				TextView deleteAlreadypostsed = (TextView)com.obbevik.common.ViewHolder.findViewById(convertView, R.id.deleteAlreadypostsed);
				
				// The title and content are set as they come, without the null fallback the feed
				// adapter uses.
				agoodsName.setText(model.getTitle());
				acontent.setText(model.getContent());
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			     adisplayTime.setText(sdf.format(model.getCreatedAt()));
				
			     acontent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("objectId", model.getObjectId());
						intent.setClass(TransMeActivity.this,PostsPlayActivity.class);
						startActivity(intent);
					}
				});
			     
			     //删除帖子
			     deleteAlreadypostsed.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting asks for confirmation, then removes the row from the shared
						// aPostedExtList by position, refreshes the adapter, and deletes the post
						// on the server in the background. The row disappears even if the server
						// delete fails.
						AlertDialog.Builder builder = new  AlertDialog.Builder( TransMeActivity.this );
					    builder.setMessage("是否将帖子 " + model.getTitle() + " 删除？");
					    builder.setIcon(R.drawable.ic_launcher);
					    builder.setTitle("提示");
					    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								aPostedExtList.remove(position);
								notifyDataSetChanged();
								model.deleteInBackground();
							}});
					    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}	
						});
						builder.create().show();
					}
				});
			     
			    // The same four-photo cap and cell-sizing rules as the feed apply, except for the
			    // single-photo size below.
			    List<AVFile> avFiles = model.getPhotos();
				if(avFiles != null && avFiles.size() > 0){
					 //最多取4个
					 if (avFiles.size() > 4) {
						 avFiles = avFiles.subList(0, 4);
					 }
					
				     final HorizontalListView goodsList = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.aPostedList);
				     goodsList.setDividerWidth(6);
			    	//添加内容图片
			    	goodsList.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(),avFiles) {	
						@Override
						public View getItemView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = new ImageView(getApplication());
								((ImageView) convertView).setScaleType(ScaleType.CENTER_CROP);
								if(model.getPhotos().size() == 1){
									// A single photo takes the usable width divided by 1.8. For
									// example, a usable width of 1022 px gives 567 wide, and a
									// 1080 px screen gives 600 high.
									int itemWidth = (int) ((MainUtils.getWidth(TransMeActivity.this) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3)/1.8);
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, (int) (MainUtils.getWidth(TransMeActivity.this)/ 1.8));
								    convertView.setLayoutParams(params);
								}else if(model.getPhotos().size() == 2){
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 3;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, (int) (MainUtils.getWidth(TransMeActivity.this) / 2.5));
								    convertView.setLayoutParams(params);
								}else if(model.getPhotos().size() > 2){
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsList.getLeft() * 2 - goodsList.getDividerWidth() * 3) / 4;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, MainUtils.getWidth(TransMeActivity.this) / 4);
								    convertView.setLayoutParams(params);
								}
							}
							((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
							 convertView.setOnClickListener(new OnClickListener() {							
								@Override							
								public void onClick(View v) {
									ArrayList<String> urls = new ArrayList<String>();
									for (int i = 0; i < list.size(); i++) {
										urls.add(i, list.get(i).getUrl());
									}
									Intent intentnew = new Intent(TransMeActivity.this, ImagePagerActivity.class);
									intentnew.putExtra("image_urls", urls);
									intentnew.putExtra("image_index", position);
									startActivity(intentnew);
								}
							 });
							 if(list.get(position) != null && list.get(position).getUrl().length() > 2){
								  MainUtils.showImage((ImageView) convertView, list.get(position).getUrl(), true);
							 }
							 return convertView;
						  }
					  });
				}
				return convertView;
				
			}
		}
		
		/**
		 *   在售
		 */
		private class SellingAdapter extends TedoBaseAdapter<JYGoodsModel> {
			
			/**
			 * Rows for goods on sale: name, description, date, days left, price and struck-through
			 * cost price, counters, up to four images, and actions to polish, edit and take down.
			 */
			public SellingAdapter(final Context context, final List<JYGoodsModel> listz) {
				super(context, listz);
			}
			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				final JYGoodsModel model = list.get(position);
				if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_display_onsell, parent, false);
				}
				TextView goodsName = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.commentName);
				TextView content = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.commentContent);
				TextView itemDynamicSellPrice = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemDynamicSellPrice);
				TextView itemDynamicPrice = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemDynamicPrice);
				// The strike-through flag is set on the cost price's paint, so the original price
				// shows crossed out next to the selling price.
				itemDynamicPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				final TextView item_text_likes = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.item_text_likes);
				final TextView chaliang = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.item_text_message);
				ImageView view = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.item_consult_share);
				TextView displayTime = (TextView)com.obbevik.common.ViewHolder.findViewById(convertView, R.id.displayTime);
				
				 goodsName.setText(model.getName());
				 content.setText(model.getContent());
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			     displayTime.setText(sdf.format(model.getCreatedAt()));
				 
			     // The days-left label comes from getDay() on the polish date. For example, a
			     // listing polished 30 days ago shows 60.
			     item_text_likes.setText("剩余" + getDay(model.getPolishDate())+"天");
				 // Both prices go through StringUtils.setDoublePrice and get a yuan sign in front.
				 itemDynamicSellPrice.setText("￥"+StringUtils.setDoublePrice(model.getPrice().doubleValue()));
				 itemDynamicPrice.setText("￥"+StringUtils.setDoublePrice(model.getCostPrice().doubleValue()));
				 
				 //点赞的人数
				 TextView likeCount = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.likeCount);
				 likeCount.setText(""+model.getCount());
				 
				 TextView browseCount = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.browseCount);
				 browseCount.setText(""+model.getBrowse());
				 
				 TextView commentCount = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.commentCount);
				 commentCount.setText(""+model.getCommentCount());
				 
				 RelativeLayout item_image = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.item_image);
				 RelativeLayout item_image2 = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.item_image2);
				 LinearLayout linearLayoutMe = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.linearLayoutMe);
				 // The images, the row layout and the description all open the goods detail screen
				 // with status 1 and the item's objectId.
				 item_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("status", 1);
						intent.putExtra("objectId", list.get(position).getObjectId());
						intent.setClass(TransMeActivity.this,Shop_DetailsActivity.class);
						startActivity(intent);
					}
				 });
				 item_image2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("status", 1);
							intent.putExtra("objectId", list.get(position).getObjectId());
							intent.setClass(TransMeActivity.this,Shop_DetailsActivity.class);
							startActivity(intent);
						}
				 });
				 
				 linearLayoutMe.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("status", 1);
						intent.putExtra("objectId", list.get(position).getObjectId());
						intent.setClass(TransMeActivity.this,Shop_DetailsActivity.class);
						startActivity(intent);
					}
				 });
				 
				 content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("status", 1);
							intent.putExtra("objectId", list.get(position).getObjectId());
							intent.setClass(TransMeActivity.this,Shop_DetailsActivity.class);
							startActivity(intent);
						}
					});
				    // Goods images use the same four-image cap, cell sizing and pager launch as
				    // the feed photos.
				    List<AVFile> avFiles = model.getImages();
					if(avFiles != null && avFiles.size() > 0){
						 //最多取4个
						 if (avFiles.size() > 4) {
							 avFiles = avFiles.subList(0, 4);
						 }
						
					     final HorizontalListView goodsListnew = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.goodsListnew);
					     goodsListnew.setDividerWidth(6);
				    	//添加内容图片
					     goodsListnew.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(),avFiles) {	
							@Override
							public View getItemView(final int position, View convertView, ViewGroup parent) {
								if (convertView == null) {
									convertView = new ImageView(getApplication());
									((ImageView) convertView).setScaleType(ScaleType.CENTER_CROP);
									if(model.getImages().size() == 1){
										int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsListnew.getLeft() * 2 - goodsListnew.getDividerWidth() * 3) / 2;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, MainUtils.getWidth(TransMeActivity.this)/ 2);
									    convertView.setLayoutParams(params);
									}else if(model.getImages().size() == 2){
										int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsListnew.getLeft() * 2 - goodsListnew.getDividerWidth() * 3) / 3;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, (int) (MainUtils.getWidth(TransMeActivity.this) / 2.5));
									    convertView.setLayoutParams(params);
									}else if(model.getImages().size() > 2){
										int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - goodsListnew.getLeft() * 2 - goodsListnew.getDividerWidth() * 3) / 4;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, MainUtils.getWidth(TransMeActivity.this) / 4);
									    convertView.setLayoutParams(params);
									}
								}
								((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
								 convertView.setOnClickListener(new OnClickListener() {							
									@Override							
									public void onClick(View v) {
										ArrayList<String> urls = new ArrayList<String>();
										for (int i = 0; i < list.size(); i++) {
											urls.add(i, list.get(i).getUrl());
										}
										Intent intentnew = new Intent(TransMeActivity.this, ImagePagerActivity.class);
										intentnew.putExtra("image_urls", urls);
										intentnew.putExtra("image_index", position);
										startActivity(intentnew);
									}
								 });
								 // Unlike the post adapters, this one loads any non-null image
								 // without checking the URL length.
								 if(list.get(position) != null){
									  MainUtils.showImage((ImageView) convertView, list.get(position).getUrl(), true);
								 }
								 return convertView;
							  }
						  });
					}
					chaliang.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Polishing resets the polish date to now and saves it in the
							// background. The label is set to the fixed 90-day text right away,
							// matching what getDay() would return for today.
							model.setPolishDate(new Date());
							model.saveInBackground();
							MainUtils.showToast(getApplication(), "已擦亮");
							item_text_likes.setText("90天展示时间");
						}
					});
					TextView editTextGoods = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.editTextGoods);
					// Edit opens EditPublishActivity01 for this item. When the user comes back,
					// onResume rebuilds the adapter from sellingGoodsList, which still holds the
					// objects loaded earlier.
					editTextGoods.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(TransMeActivity.this, EditPublishActivity01.class);
							intent.putExtra("objectId", model.getObjectId());
							startActivity(intent);
						}
					});
					
					TextView soldTextGoods = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.soldTextGoods);
					// Taking an item down asks for confirmation, then removes it from
					// sellingGoodsList by position, refreshes the adapter, and deletes the goods
					// object on the server in the background.
					soldTextGoods.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new  AlertDialog.Builder( TransMeActivity.this );
						    builder.setMessage("是否将宝贝 " + model.getName() + " 下架？");
						    builder.setIcon(R.drawable.ic_launcher);
						    builder.setTitle("提示");
						    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									sellingGoodsList.remove(position);
									notifyDataSetChanged();
									model.deleteInBackground();
								}});
						    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}	
							});
							builder.create().show();
						}
					});
					return convertView;
				}
		}
		
		/**
		 *   已售
		 */
		private class SelledAdapter extends TedoBaseAdapter<JYGoodsModel> {
			
			/**
			 * Rows for sold goods: the order status, the action for the order or its refund, a
			 * chat with the buyer, and delete.
			 */
			public SelledAdapter(final Context context, final List<JYGoodsModel> list) {
				super(context, list);
			}
			
			@Override
			public View getItemView(final int position, View convertView, ViewGroup parent) {
				final JYGoodsModel model= list.get(position);
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_display_sold, parent, false);
				}
				TextView itemSoldName = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldName);
				TextView itemSoldPrice = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldPrice);
				LinearLayout itemSoldAll = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldAll);
				TextView ContactSeller = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.ContactSeller);
				TextView itemSoldContent = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldContent);
				TextView soldDisplayTime = (TextView)com.obbevik.common.ViewHolder.findViewById(convertView, R.id.soldDisplayTime);
				TextView refoundsReturn = (TextView)com.obbevik.common.ViewHolder.findViewById(convertView, R.id.refoundsReturn);
				
				TextView refoundsGoods = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.refoundsGoods);
				TextView updateLogistics =  com.obbevik.common.ViewHolder.findViewById(convertView, R.id.updateLogistics);
				TextView mTsStatus = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.mTsStatus);
				
				
				// The order status picks both the label and the screen that the action button
				// opens. Statuses 0, 1 and 2 (awaiting shipment, shipped, received) open
				// OrderDealActivity. Status 7 is shown as complete, and any other status is shown
				// as a refund in progress. Both of those open OrderReturnActivity.
				if(model.getAVObject("order") != null){
					if(model.getAVObject("order").getInt("status") == 0 ||
							model.getAVObject("order").getInt("status") == 1 || 
							model.getAVObject("order").getInt("status") == 2){
						if(model.getAVObject("order").getInt("status") == 2){
							mTsStatus.setText("买家已收货");
						}else if(model.getAVObject("order").getInt("status") == 0){
							mTsStatus.setText("等待发货");
						}else if(model.getAVObject("order").getInt("status") == 1){
							mTsStatus.setText("已发货");
						}
						refoundsReturn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A one-item cart is built from the goods: postage, price and cost
								// price are formatted, count is 1, the shop name is the owner's
								// nickname, and store id and goods id are both the goods'
								// objectId. It is passed with the order's id and status.
								ArrayList<ShopCartModel> data = new ArrayList<ShopCartModel>();
								ShopCartModel shopCartModel = new ShopCartModel();
								shopCartModel.setPostPrice(StringUtils.setDoublePrice(model.getPostMoney()));
								shopCartModel.setCartcount(1);
								shopCartModel.setCartPrice(StringUtils.setDoublePrice(model.getPrice()));
								shopCartModel.setGoodsName(model.getName());
								shopCartModel.setShopName(model.getOwner().getString("nickName"));
								shopCartModel.setCartBanner(model.getBanner().getUrl());
								shopCartModel.setStoreId(model.getObjectId());
						    	shopCartModel.setGoodsId(model.getObjectId());
						    	shopCartModel.setCartsellPrice(StringUtils.setDoublePrice(model.getCostPrice()));
								data.add(shopCartModel);
								Intent intent = new Intent();
								intent.putExtra("data", data);
								intent.setClass(getApplication(), OrderDealActivity.class);
								intent.putExtra("orderId", list.get(position).getAVObject("order").getObjectId());
								intent.putExtra("status", model.getAVObject("order").getInt("status"));
								// Request code 200 matches no case in onActivityResult's switch,
								// so a result from this screen only reaches the cancel toast
								// there.
								startActivityForResult(intent,200);
							}
						});
					}else{
						if(model.getAVObject("order").getInt("status") == 7){
							mTsStatus.setText("交易完成");
						}else{
							mTsStatus.setText("退款中");
						}
						//退款详情
						refoundsReturn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ArrayList<ShopCartModel> data = new ArrayList<ShopCartModel>();
								ShopCartModel shopCartModel = new ShopCartModel();
								shopCartModel.setPostPrice(StringUtils.setDoublePrice(model.getPostMoney()));
								shopCartModel.setCartcount(1);
								shopCartModel.setCartPrice(StringUtils.setDoublePrice(model.getPrice()));
								shopCartModel.setGoodsName(model.getName());
								shopCartModel.setShopName(model.getOwner().getString("nickName"));
								shopCartModel.setCartBanner(model.getBanner().getUrl());
								shopCartModel.setStoreId(model.getObjectId());
						    	shopCartModel.setGoodsId(model.getObjectId());
								shopCartModel.setCartsellPrice(StringUtils.setDoublePrice(model.getCostPrice()));
						    	data.add(shopCartModel);
								Intent intent = new Intent();
								intent.putExtra("data",data);
								intent.setClass(getApplication(), OrderReturnActivity.class);
								intent.putExtra("orderId", list.get(position).getAVObject("order").getObjectId());
								intent.putExtra("status", model.getAVObject("order").getInt("status"));
								startActivityForResult(intent,200);
							}
						});
					}
				}

				itemSoldName.setText(model.getName());
				itemSoldContent.setText(model.getContent());
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			    soldDisplayTime.setText(sdf.format(model.getCreatedAt()));
				
				// Only the selling price is shown for sold goods, with the same formatting as the
				// on-sale rows.
				itemSoldPrice.setText("￥"+StringUtils.setDoublePrice(model.getPrice().doubleValue()));
				
				itemSoldAll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The row body opens the detail screen with status 0, not the status 1
						// used for goods on sale.
						intent.putExtra("status", 0);
						intent.putExtra("objectId", model.getObjectId());
						intent.setClass(TransMeActivity.this, Shop_DetailsActivity.class);
						startActivity(intent);
					}
				});
				
				//跳转到聊天界面
				ContactSeller.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					   	// Chat with the buyer: the buyer is registered in CacheService, the
					   	// conversation with the buyer's id is fetched, then it is registered and
					   	// ChatRoomActivity opens with the conversation id and goods id. On error
					   	// the exception message is shown as a toast.
					   	final ChatManager chatManager = ChatManager.getInstance();
						CacheService.registerUser(model.getAVUser("buyer"));
						chatManager.fetchConversationWithUserId(model.getAVUser("buyer").getObjectId(),
							new AVIMConversationCreatedCallback() {
								@Override
								public void done(AVIMConversation conversation, AVException e) {
									if(e != null){
										Toast.makeText(TransMeActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
									}
									else{
										chatManager.registerConversation(conversation);
										CacheService.registerConv(conversation);
										Intent intent  = new Intent(TransMeActivity.this,ChatRoomActivity.class);
										intent.putExtra("convid",conversation.getConversationId());
										intent.putExtra("goodsId", model.getObjectId());
										startActivity(intent);
								}}
						});
					}
				});
				
				//删除已售商品
				TextView soldDeleteGoods = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.soldDeleteGoods);
				soldDeleteGoods.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					      AlertDialog.Builder builder = new  AlertDialog.Builder( TransMeActivity.this );
						  builder.setMessage("是否将宝贝 " + model.getName() + " 删除？");
						  builder.setIcon(R.drawable.ic_launcher);
						  builder.setTitle("提示");
						  builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Deleting removes the row from selledGoodsList by position,
								// refreshes the adapter, and deletes the goods object on the
								// server in the background after confirmation.
								selledGoodsList.remove(position);
								notifyDataSetChanged();
								model.deleteInBackground();
							}});
						  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}	
							});
						  builder.create().show();
					}
				});
			    // Sold-goods images follow the same cap, sizing by the full image count, and pager
			    // behaviour as the on-sale images.
			    List<AVFile> avFiles = model.getImages();
				if(avFiles != null && avFiles.size() > 0){
					 //最多取4个
					 if (avFiles.size() > 4) {
						 avFiles = avFiles.subList(0, 4);
					 }
					
				     final HorizontalListView soldList = com.obbevik.common.ViewHolder.findViewById(convertView, R.id.soldList);
				     soldList.setDividerWidth(6);
			    	//添加内容图片
				     soldList.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(),avFiles) {	
						@Override
						public View getItemView(final int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = new ImageView(getApplication());
								((ImageView) convertView).setScaleType(ScaleType.CENTER_CROP);
								if(model.getImages().size() == 1){
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - soldList.getLeft() * 2 - soldList.getDividerWidth() * 3) / 2;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, MainUtils.getWidth(TransMeActivity.this) / 2);
								    convertView.setLayoutParams(params);
								}else if(model.getImages().size() == 2){
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - soldList.getLeft() * 2 - soldList.getDividerWidth() * 3) / 3;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, (int) (MainUtils.getWidth(TransMeActivity.this) / 2.5));
								    convertView.setLayoutParams(params);
								}else if(model.getImages().size() > 2){
									int itemWidth = (MainUtils.getWidth(TransMeActivity.this) - soldList.getLeft() * 2 - soldList.getDividerWidth() * 3) / 4;
									AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth, MainUtils.getWidth(TransMeActivity.this) / 4);
								    convertView.setLayoutParams(params);
								}
							}
							((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
							 convertView.setOnClickListener(new OnClickListener() {							
								@Override							
								public void onClick(View v) {
									ArrayList<String> urls = new ArrayList<String>();
									for (int i = 0; i < list.size(); i++) {
										urls.add(i, list.get(i).getUrl());
									}
									Intent intentnew = new Intent(TransMeActivity.this, ImagePagerActivity.class);
									intentnew.putExtra("image_urls", urls);
									intentnew.putExtra("image_index", position);
									startActivity(intentnew);
								}
							 });
							 if(list.get(position) != null){
								  MainUtils.showImage((ImageView) convertView, list.get(position).getUrl(), true);
							 }
							 return convertView;
						  }
					  });
				}
				return convertView;
				
			}
		}
		
		
		/**
		 * Holder for the follow adapters. They fill name, image and commentReply when a row is
		 * inflated and read them back from the row tag on reuse.
		 */
		private static class ViewHolder {
			public TextView name;
			public TextView commentReply;
			public ImageView image;
			public LinearLayout itemGoodsInformation;   //点击查看的详情
			public LinearLayout ContactSeller;          //联系卖家的聊天
			public TextView  sellprice;
			public TextView  price,chaliang;
			public ImageView gengduo,itemGengduo;
			public TextView refoundsReturn,refoundsGoods,updateLogistics; //退款 退货 查看物流
		}
		
		//设置头像
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// A cancelled result from any request, including the camera, gallery, crop or order
			// screens, shows the photo failure toast and stops here.
			if (resultCode == Activity.RESULT_CANCELED) {
				MainUtils.showToast(getApplication(), "照片获取失败");
				return;
			}
			// The three avatar steps use request codes 0 (camera), 1 (gallery) and 2 (crop). Both
			// picks end in startImageAction, which asks for a 200x200 crop that returns under code
			// 2.
			switch (requestCode) {
			case 0: 
				// 拍照成功后去系统裁剪图片
				if (file.exists()) {
					// The crop starts only if the capture file exists. onCreate deleted any old
					// copy, so this means the camera wrote a new image.
					Uri uri = Uri.fromFile(file);
					startImageAction(uri, 200, 200, 2, true);
				}
				break;
			case 1:
				// 从相册获取后去系统裁剪图片
				if (data != null) {
					try {
						// 获取 SD 卡状态
						String state = Environment.getExternalStorageState();
						// 判断 SD 卡是否准备好
						if (!state.equals(Environment.MEDIA_MOUNTED)) {
							// Gallery results need mounted external storage, because the crop
							// output and the later upload use the file on it. Without it the flow
							// stops with a toast.
							MainUtils.showToast(getApplication(), "SD不可用");
							return;
						}
						// The gallery Uri goes to the crop as it is. Any exception in this branch
						// is only printed.
						Uri uri = data.getData();
						startImageAction(uri, 200, 200, 2, true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
				break;
			case 2: 
				// The photo-choice dialog is dismissed here if it is still open, before the
				// cropped image is handled.
				if(dialog !=null && dialog.isShowing()){
					dialog.dismiss();
				}
				// 裁剪完成后保存并上传头像
				if (data != null) {
					// The crop bitmap from the extras is saved first. The upload then reads the
					// field file, which is the crop's EXTRA_OUTPUT target, so it must exist by
					// this point.
					saveCropAvator(data);
					try {
						// The upload is named avatar.png. Only after it succeeds is the user's
						// avatar field set and saved. Only after that save succeeds is the local
						// file decoded into the header image, so a failure at either step leaves
						// the old avatar showing.
						final AVFile uploadFile = AVFile.withAbsoluteLocalPath("avatar.png", file.getAbsolutePath());
						uploadFile.saveInBackground(new SaveCallback() {
							@Override
							public void done(AVException e) {
								//保存成功后更新用户头像
								if(e == null){
									AVUser user = AVUser.getCurrentUser();
									user.put("avatar", uploadFile);
									user.saveInBackground(new SaveCallback() {
										@Override
										public void done(AVException e) {
											if(e == null){
												Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
											    userAvatar.setImageBitmap(bitmap);		
											}
										}
									});
								}
							}
						});
						
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				break;

			}
		}
		
		/**
		    * 
		    * @param uri
		    *            待处理图片的uri
		    * @param outputX
		    *            指定裁切出来的bitmap总的像素宽度
		    * @param outputY
		    *            指定裁切出来的bitmap总的像素高度
		    * @param requestCode
		    *            请求码
		    * @param isCrop
		    *            系统裁剪 如果设为false 则是调用相册
		    *
		    */
		private void startImageAction(Uri uri, int outputX, int outputY,
			      int requestCode, boolean isCrop) {
			    // aspectX/Y 1:1 with outputX/Y gives a square crop. return-data true sends the
			    // bitmap back in extras under "data", which saveCropAvator reads. EXTRA_OUTPUT
			    // points at the local avatar file.
			    Intent intent = null;
			    // The crop activity is used when isCrop is true. Otherwise a plain content picker
			    // is built. The crop extras are added in both cases.
			    if (isCrop) {
			      // 裁剪操作
			      intent = new Intent("com.android.camera.action.CROP");
			    } else {
			      intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			    }
			    // The source image is given as data with an image MIME type, so the crop activity
			    // knows what to load.
			    intent.setDataAndType(uri, "image/*");
			    intent.putExtra("crop", "true");
			    intent.putExtra("aspectX", 1);
			    intent.putExtra("aspectY", 1);
			    intent.putExtra("outputX", outputX);
			    intent.putExtra("outputY", outputY);
			    intent.putExtra("scale", true);
			    // The crop is asked to write to the field file as well as return the bitmap. The
			    // upload in onActivityResult reads that file.
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			    intent.putExtra("return-data", true);
			    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			    intent.putExtra("noFaceDetection", true);
			    startActivityForResult(intent, requestCode);
			  }
	
		/**
		 * Writes the crop bitmap from the "data" extra as a PNG at quality 100 to the stream from
		 * mImageManager.creatFile, closes it, and then recycles the bitmap. Nothing is written
		 * when there are no extras or no bitmap, and write errors are only printed.
		 */
		private void saveCropAvator(Intent data) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				//从extras中取出裁剪后的图片
			    Bitmap bitmap = (Bitmap) extras.getParcelable("data");   
			    //判断bitmap不为空
			    if (bitmap != null) {	    	
						FileOutputStream out;
						try {
							//通过mImageManager的creatFile方法创建输出文件
							out = mImageManager.creatFile("avator", ".png", "");
							//压缩bitmap至out,quality为100代表不压缩
							bitmap.compress(Bitmap.CompressFormat.PNG, 100,out);
							//关闭输出
							out.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					//保存后回收bitmap
				    if (bitmap != null && !bitmap.isRecycled()) {
				      // Recycling frees the bitmap's pixels once it has been written. The bitmap
				      // must not be used after this.
				      bitmap.recycle();
				    }
			    }
			}
		}
		
		/**
		 * Rebuilds the adapter for the tab stored in possions on every resume, including the first
		 * one right after onCreate. It does not re-query, so returning from edit, order or chat
		 * screens shows the in-memory lists as they are.
		 */
		@Override
		public void onResume() {
			super.onResume();
			// All lists are hidden first, then only the stored tab's list is shown, and its
			// updateData* call sets a new adapter. The stored tab values are 0 to 3, the same
			// indices loadData(int) uses.
			setVisibiList();
			if(possions == 0){
				listViewGoods.setVisibility(View.VISIBLE);
				updateData();
			}else if(possions == 1){
				listViewSold.setVisibility(View.VISIBLE);
				updateDataTwo();
			}else if(possions == 2){
				listViewSocialExt.setVisibility(View.VISIBLE);
				updateDataSociaExt();
			}else if(possions == 3){
				listViewAposted.setVisibility(View.VISIBLE);
				updateDataAPosted();
			}
		}
	
}
