/*
 * Shows another user's public profile: their avatar, nickname, follower and followee counts, and
 * three switchable lists of their goods on sale, goods sold and main posts, all read from AVOS
 * Cloud. The profile user's id comes from the launching intent's "objectId" extra and is read
 * again by each loader. loadData fetches the user and the on-sale goods in an AsyncTask and runs
 * the two follow queries at the same time. loadDateSold and loadDateAposts fetch the other two
 * lists when their tab is tapped. The field position records the chosen tab, so onResume and
 * slideLine can rebind that tab's list from the cached field lists without a new fetch. A follow
 * button lets the logged-in user follow or unfollow this profile, and the displayed counts change
 * at once.
 */
package com.obbevik.ui.transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.common.StringUtils;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.item.MyUser;
import com.obbevik.item.SQPostsModel;
import com.obbevik.ui.ImageViewActivity;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.Shop_DetailsActivity;
import com.obbevik.ui.publishposts.PostsPlayActivity;
import com.linearlistview.LinearListView;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.imagedemo.ImagePagerActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.CircleImageView;
import com.valderio.consult.view.TitleRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Tab state is shared through position (0 on sale, 1 sold, 2 posts). The three result lists are
 * cleared and refilled in place by the loaders and then passed to new adapters. The activity's own
 * onClick is empty: every clickable view gets its own listener.
 */
public class TransOtherActivity extends Activity implements OnClickListener {
	/**
	 * One list per tab. Callers first hide all three through setVisibiList and then make only the
	 * current tab's list visible.
	 */
	private LinearListView listViewGoods,listViewSold,listViewAposted;
	/**
	 * one, two and three are the tab labels. The label of the selected tab is hidden and myText
	 * shows that tab's title instead. followNum shows the follower count and focusNum the followee
	 * count.
	 */
	private TextView myText,followNum,three,focusNum,two,one;
	private CircleImageView userAvatar;
	private TextView nickname;
	private Dialog dialogs;
	private ScrollView scrollView;
	private TextView showAttention;
	private LinearLayout fansLinLout;
	private LinearLayout concernLinLout;
	private TextView selledNum;
	private TextView sellingNum;
	
	/**
	 * Goods owned by the profile user with sold == false. It is refilled in loadData's background
	 * task.
	 */
	private List<JYGoodsModel> sellingGoodsList = new ArrayList<>();
	/**
	 * Goods with sold == true. It is refilled in loadDateSold's callback.
	 */
	private List<JYGoodsModel> selledGoodsList = new ArrayList<>();
	/**
	 * Main posts by the profile user. It is replaced in onPostExecute of loadDateAposts, so it is
	 * left empty when that query fails.
	 */
	private List<SQPostsModel> aPostedExtList = new ArrayList<>();
	/**
	 * Users the profile user follows. FollowerAdapter checks membership here to choose the label
	 * of each row's button.
	 */
	private List<AVUser> followeeList = new ArrayList<>();
	/**
	 * Users who follow the profile user. The follow button adds or removes the current user
	 * locally, so followNum changes before the server confirms.
	 */
	private List<AVUser> followerList = new ArrayList<>();
	/**
	 * Set to true when the current user's objectId is found in followerList. The follow button
	 * reads it to choose between the confirm-unfollow dialog and a direct follow.
	 */
	private boolean isFollowThisShop = false;
	/**
	 * Null until the first user query in loadData finishes. The follow button reads its nickname
	 * and objectId.
	 */
	private AVUser mUser;
	private TitleRelativeLayout myTitleBar;
	/**
	 * Starts at 0 and is changed only by the three tab handlers. onResume uses it to decide which
	 * cached list to rebind.
	 */
	private int position =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must define every view id looked up below. Each field is cast to the exact
		// widget class the layout declares.
		setContentView(R.layout.activity_trans_other);
	    
	    listViewGoods = (LinearListView)findViewById(R.id.listViewGoods);
	    listViewSold = (LinearListView)findViewById(R.id.listViewSold);
	    listViewAposted = (LinearListView)findViewById(R.id.listViewAposted);
	    myText = (TextView)findViewById(R.id.myText);
	    followNum = (TextView)findViewById(R.id.followNum);
	    three = (TextView)findViewById(R.id.three);
	    focusNum = (TextView)findViewById(R.id.focusNum);
	    two = (TextView)findViewById(R.id.two);
	    one = (TextView)findViewById(R.id.one);
	    userAvatar = (CircleImageView)findViewById(R.id.userAvatar);
	    nickname = (TextView)findViewById(R.id.nickname);
	    myTitleBar = (TitleRelativeLayout)findViewById(R.id.myTitleBar);
	    scrollView = (ScrollView)findViewById(R.id.scrollView);
	    showAttention = (TextView)findViewById(R.id.showAttention);
	    fansLinLout = (LinearLayout)findViewById(R.id.fansLinLout);
	    concernLinLout = (LinearLayout)findViewById(R.id.concernLinLout);
	    // As on TransMeActivity: 3 opens this user's fans, 2 whom this user follows.
	    openConcernSilk(fansLinLout, 3);
	    openConcernSilk(concernLinLout, 2);
	    
	    // Posting the scroll defers it until after the first layout pass, when the children have
	    // heights. Only then can scrolling to the top take effect.
	    scrollView.post(new Runnable() {
		    @Override
		    public void run() {
		    scrollView.scrollTo(0, 0);//滚动到顶部
		    }
		});
	    myTitleBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    // The on-sale tab fetches from the server again through loadData, which also reruns both
	    // follow queries and shows the wait dialog. slideLine(0) meanwhile rebinds the list cached
	    // so far.
	    one.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				position = 0;
				loadData();
				slideLine(0);
				setVisibility();
				one.setVisibility(View.GONE);
				myText.setText("在售");
				setVisibiList();
				listViewGoods.setVisibility(View.VISIBLE);
			}
		});
	    // loadDateSold is asynchronous, so slideLine(1) first shows the cached selledGoodsList.
	    // The callback then rebinds it once the fresh results arrive.
	    two.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				position = 1;
				loadDateSold();
				setVisibility();
				two.setVisibility(View.GONE);
				myText.setText("已售");
				slideLine(1);
				setVisibiList();
				listViewSold.setVisibility(View.VISIBLE);
			}
		});
	    // Same pattern for posts: the cached aPostedExtList is shown at once and replaced when
	    // loadDateAposts' task finishes.
	    three.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				position = 2;
				loadDateAposts();
				slideLine(2);
				setVisibility();
				three.setVisibility(View.GONE);
				myText.setText("已发帖");
				setVisibiList();
				listViewAposted.setVisibility(View.VISIBLE);
			}
		});
	    // A logged-out tap opens LoginActivity. A followed profile asks for confirmation before
	    // unfollowing, and an unfollowed one is followed at once. In both cases the label, the
	    // count and isFollowThisShop change before the server call returns.
	    showAttention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
            	if(AVOSUtils.isUser()){
					if(isFollowThisShop){
						AlertDialog.Builder builder = new AlertDialog.Builder(TransOtherActivity.this);
						builder.setMessage("是否取消对 "+mUser.getString("nickName")+" 的关注?");
						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isFollowThisShop = false;
								dialog.dismiss();
								showAttention.setText("关注");
								MainUtils.showToast(getApplication(), "取消关注成功！");
								isFollow(mUser.getObjectId(), false);
								// Matching on objectId removes the current user's entry whichever
								// object represents it: a MyUser from the follower query or the
								// AVUser added by a follow tap.
								for(Iterator<AVUser> temp = followerList.iterator();temp.hasNext();){
									AVUser tempUser = temp.next();
									if(tempUser.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
										temp.remove();
									}
								}
								followerList.remove(AVUser.getCurrentUser());
								// The count is recomputed from the list size, so with 6 followers
								// that include the current user it becomes 5.
								followNum.setText(followerList.size()+"");
							}
						});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
						});
						builder.create().show();
					}else{
						isFollowThisShop = true;
						showAttention.setText("已关注");
						isFollow(mUser.getObjectId(), true);
						// The current user is appended locally so the count grows by one, for
						// example from 5 to 6, without another follower query.
						followerList.add(AVUser.getCurrentUser());
						followNum.setText(followerList.size()+"");
						MainUtils.showToast(TransOtherActivity.this, "关注成功");
					}
				}else{
					intent.setClass(TransOtherActivity.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	    // Initial fetch of the profile and the on-sale tab. position is still 0 here, so the
	    // on-sale list is what loads.
	    loadData();
	    if(position==1){
	    	loadDateSold();
	    }else if(position==2){
	    	loadDateAposts();
	    }
	}
	
	// 查看其他人的详情
	private void loadData(){
		// The launching intent must carry a string extra "objectId". getExtras() is null on an
		// intent with no extras at all.
		final String objectId = getIntent().getExtras().getString("objectId");
		// The dialog is shown in onPreExecute and dismissed in onPostExecute, whether or not the
		// queries failed.
		final Dialog dialog = MainUtils.showWaitDialog(TransOtherActivity.this);
		//查询在售的所有商品
		AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}
			@Override
			protected Exception doInBackground(Void... params) {
				// The find() calls block, which is why they run in doInBackground. Any exception,
				// including the one from get(0) when no user matches, is returned instead of
				// thrown.
				try {
					AVQuery<AVUser> userQuery = AVUser.getQuery();
					userQuery.whereEqualTo("objectId", objectId);
					// On an empty result get(0) throws. mUser then keeps its previous value and
					// the goods query below is skipped.
					mUser = userQuery.find().get(0);
					// Goods of goodType 2 that are owned by this user and unsold, newest
					// polishDate first. Including "images" lets the adapter read the image files'
					// URLs.
					AVQuery query5 = AVQuery.getQuery("JYGoods");
	        		query5.include("images");
					query5.orderByDescending("polishDate");
					query5.whereEqualTo("goodType", 2);
					query5.whereEqualTo("owner", AVObject.createWithoutData("_User", objectId));
					query5.whereEqualTo("sold", false);
					sellingGoodsList.clear();
					sellingGoodsList.addAll(query5.find());
					// Both calls are made per item before the list is shown. The current user
					// passed in is null when nobody is logged in.
					for(JYGoodsModel model:sellingGoodsList){
						model.setLike(AVUser.getCurrentUser());
						model.setCommentCount();
					}
				} catch (Exception e) {
					return e;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
			    dialog.dismiss();
			    if (mUser != null) {
                    // When there is no avatar file, the avatar view keeps the layout's default
                    // image.
                    if (mUser.getAVFile("avatar") != null) {
                        MainUtils.showImage(userAvatar, mUser.getAVFile("avatar").getUrl(),true);
                    }
                    nickname.setText(mUser.getString("nickName"));
                }
			    // This always switches the visible list to the on-sale goods.
			    setVisibiList();
			    listViewGoods.setVisibility(View.VISIBLE);
			    listViewGoods.setAdapter(new SellingAdapter(getApplication(), sellingGoodsList));
			}
		};
		task.execute();
		
		// Runs alongside the AsyncTask. It includes "followee" so each returned MyUser carries
		// that user's fields for display.
		AVQuery<MyUser> followeeQuery = AVUser.followeeQuery(objectId, MyUser.class);
		followeeQuery.include("followee");
		followeeQuery.orderByDescending("createdAt");
		followeeQuery.findInBackground(new FindCallback<MyUser>() {
            @Override
            public void done(List<MyUser> myUsers, AVException e) {
                // On error the old list and count stay as they were.
                if(e==null) {
                	followeeList.clear();
                	followeeList.addAll(myUsers);
                	focusNum.setText(myUsers.size()+"");
                }
            }
        });

        AVQuery<MyUser> followerQuery = AVUser.followerQuery(objectId, MyUser.class);
        followerQuery.include("follower");
        followerQuery.orderByDescending("createdAt");
        // Besides the count, this callback decides the follow button's label and isFollowThisShop.
        followerQuery.findInBackground(new FindCallback<MyUser>() {
            @Override
            public void done(List<MyUser> myUsers, AVException e) {
                if(e==null) {
                	followerList.clear();
                	followerList.addAll(myUsers);
                	followNum.setText(myUsers.size()+"");
                	
                	// With nobody logged in the button reads as not followed and isFollowThisShop
                	// is left unchanged.
                	if (AVUser.getCurrentUser() == null) {
                    	showAttention.setText("关注");
                        return;
                    }
                    // Each non-matching follower resets the label to not followed; a match sets
                    // followed and stops the loop. With followers [A, B, me], A and B reset it and
                    // "me" sets it, so it ends followed. If no entry matches, it ends not
                    // followed.
                    if (followerList.size() > 0) {
                        for (AVUser user : followerList) {
                            if(user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
                            	showAttention.setText("已关注");
                            	isFollowThisShop = true;
                            	break;
                            }
                            showAttention.setText("关注");
                            isFollowThisShop = false;
                        }
                    }else{
                    	
                    	showAttention.setText("关注");
                    	isFollowThisShop = false;
                    }
                }
            }
        });
	}
	/**
	 * Fills selledGoodsList, then shows it through updateDataTwo.
	 */
	public void loadDateSold(){
		// Same filter as the on-sale query in loadData, except sold == true. No wait dialog is
		// shown for this one.
		AVQuery selledQuery = AVQuery.getQuery("JYGoods");
		selledQuery.include("images");
		selledQuery.orderByDescending("polishDate");
		selledQuery.whereEqualTo("goodType", 2);
		selledQuery.whereEqualTo("owner", AVObject.createWithoutData("_User", getIntent().getExtras().getString("objectId")));
		selledQuery.whereEqualTo("sold", true);
		selledQuery.findInBackground(new FindCallback() {

			@Override
			public void done(List list, AVException e) {
				// On success updateDataTwo makes the sold list visible, even if another tab was
				// chosen in the meantime. On failure the old list is kept and the error text is
				// shown as a toast.
				if (e == null) {
					selledGoodsList.clear();
					selledGoodsList.addAll(list);
					updateDataTwo();
				}else{
					MainUtils.showToast(getApplication(), e.getLocalizedMessage());
				}
			}
		});
	}
	public void loadDateAposts(){
		// CommonMethod's dialog is used here, unlike the MainUtils wait dialog used in loadData.
		final Dialog adialog = CommonMethod.showMyDialog(this);
		// 已发帖
		AsyncTask<Void, Void, Exception> atask = new AsyncTask<Void, Void, Exception>() {
			// The result is held in the task so the shared list is changed only in onPostExecute,
			// on the main thread.
			private List<SQPostsModel> found;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				adialog.show();
			}
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					AVQuery asqquery = AVQuery.getQuery("SQPosts");
					asqquery.include("photos");
					// Selects this user's main posts (isMain == true), newest first. "photos" and
					// "user" are included for the adapter.
					asqquery.whereEqualTo("user", AVObject.createWithoutData("_User", getIntent().getExtras().getString("objectId")));
					asqquery.include("user");
					asqquery.whereEqualTo("isMain", true);
					asqquery.orderByDescending("createdAt");
					found = asqquery.find();
				} catch (Exception e) {
					return e;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				adialog.dismiss();
				aPostedExtList.clear();
				// found stays null when the query threw, so a failure leaves the list empty.
				if (found != null) {
					aPostedExtList.addAll(found);
				}
				// Only the adapter is set here. The list's visibility is handled by the tab
				// handler.
				listViewAposted.setAdapter(new SQAPostedAdapter(TransOtherActivity.this,aPostedExtList));
			
			}
		};
		atask.execute();
	}
	/**
	 * updateData, updateDataTwo and updateDataAPosted rebind one cached list and show it without
	 * fetching. slideLine and onResume use them.
	 */
	private void updateData(){
		setVisibiList();
		listViewGoods.setVisibility(View.VISIBLE);
		listViewGoods.setAdapter(new SellingAdapter(getApplication(), sellingGoodsList));
	}
	private void updateDataTwo(){
		setVisibiList();
		listViewSold.setVisibility(View.VISIBLE);
		listViewSold.setAdapter(new SelledAdapter(getApplication(), selledGoodsList));
	}
	private void updateDataAPosted(){
		setVisibiList();
		listViewAposted.setVisibility(View.VISIBLE);
		listViewAposted.setAdapter(new SQAPostedAdapter(getApplication(), aPostedExtList));
	}
	private void initSlide(int position){
		loadData(position);
	}
	/**
	 * Hides all three lists; every caller then makes exactly one of them visible.
	 */
	public void setVisibiList(){
		listViewGoods.setVisibility(View.GONE);
		listViewAposted.setVisibility(View.GONE);
		listViewSold.setVisibility(View.GONE);
	}
	/**
	 * Overload of the parameterless loadData: it only rebinds and shows the list for position,
	 * with no network call. Any value other than 0, 1 or 2 does nothing.
	 */
	private void loadData(int position) {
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
			updateDataAPosted();
			setVisibiList();
			listViewAposted.setVisibility(View.VISIBLE);
			break;
		}
	}
	private void slideLine(int position) {
		loadData(position);
	}
	@Override
	public void onClick(View v) {
	}
	// 在售的商品
	private class SellingAdapter extends TedoBaseAdapter<JYGoodsModel> {
		public SellingAdapter(Context context, List<JYGoodsModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			final JYGoodsModel model = list.get(position);
		    // A new row is inflated only when no recycled view is given. The fully qualified
		    // com.obbevik.common.ViewHolder is named so as not to hit the nested ViewHolder class
		    // of this activity.
		    if(convertView == null){
		    	convertView = mInflate.inflate(R.layout.item_display_onsell_other, parent, false);
		    }
		    TextView otherCommentName = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.otherCommentName);
		    TextView otherCommentContent = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.otherCommentContent);
		    otherCommentName.setText(model.getName());
		    otherCommentContent.setText(model.getContent());
		    TextView itemotherPrice = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemotherPrice);
		    // A tap on the row opens the goods detail with status 1. A tap on the content text
		    // does the same and also closes this activity.
		    convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("status", 1);
						intent.putExtra("objectId", model.getObjectId());
						intent.setClass(TransOtherActivity.this, Shop_DetailsActivity.class);
						startActivity(intent);
					}
			});
		    // The price is converted to a double, formatted by StringUtils.setDoublePrice and
		    // prefixed with the yuan sign.
		    itemotherPrice.setText("￥"+StringUtils.setDoublePrice(model.getPrice().doubleValue()));
		    otherCommentContent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("status", 1);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(TransOtherActivity.this, Shop_DetailsActivity.class);
					startActivity(intent);
					finish();
				}
			});
		    List<AVFile> avFiles = model.getImages();
			// Rows without images skip the image strip setup entirely.
			if (avFiles != null && avFiles.size()>0 ) {
				if(avFiles.size()>4){
					// subList keeps only the first four files, so the strip never shows more than
					// four even when the goods have more.
					avFiles = avFiles.subList(0, 4);
				}
				final HorizontalListView goodsListOther = (HorizontalListView) com.obbevik.common.ViewHolder.findViewById(convertView,R.id.goodsListOther);
				goodsListOther.setDividerWidth(6);
				goodsListOther.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(), avFiles) {
					@Override
					public View getItemView(final int position, View convertView,
							ViewGroup parent) {
						if (convertView == null) {
							convertView = new ImageView(getApplication());
							((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
							// The size rule uses the full image count, not the capped one, and is
							// applied only to newly created views. Example: screen 1080, strip
							// left 30, divider 6 gives a usable width of 1080-60-18 = 1002. One
							// image is 501 wide and 540 high; two images are 357 by 385; three or
							// more are 250 by 270.
							if(model.getImages().size() == 1){
								int itemWidth = (MainUtils.getWidth(TransOtherActivity.this)-goodsListOther.getLeft()*2 - goodsListOther.getDividerWidth()*3)/2;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,MainUtils.getWidth(TransOtherActivity.this)/2);
								convertView.setLayoutParams(params);
							}else if(model.getImages().size() == 2){
								int itemWidth = (int) ((MainUtils.getWidth(TransOtherActivity.this)-goodsListOther.getLeft()*2 - goodsListOther.getDividerWidth()*3)/2.8);
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,(int) (MainUtils.getWidth(TransOtherActivity.this)/2.8));
								convertView.setLayoutParams(params);
							}else if(model.getImages().size()> 2){
								int itemWidth = (MainUtils.getWidth(TransOtherActivity.this)-goodsListOther.getLeft()*2 - goodsListOther.getDividerWidth()*3)/4;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,MainUtils.getWidth(TransOtherActivity.this)/4);
								convertView.setLayoutParams(params);
							}
						}
								((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
						convertView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(TransOtherActivity.this, ImageViewActivity.class);
										// Opens the single tapped image by its URL; the list here
										// is the capped image list of this row.
										intent.putExtra("imageUrl", list.get(position).getUrl());
										startActivity(intent);
									}
						});
						if (list.get(position) != null) {
							MainUtils.showImage(((ImageView) convertView), list.get(position).getUrl(),true);
						}
						return convertView;
					}
				});
			}
		    return convertView;
		}
	}

	// 已售的商品
	private class SelledAdapter extends TedoBaseAdapter<JYGoodsModel> {
		public SelledAdapter(Context context, List<JYGoodsModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			final JYGoodsModel model = list.get(position);
		    if(convertView == null){
		    	convertView = LayoutInflater.from(context).inflate(R.layout.item_display_sold_other, parent, false);
		    }
		    TextView itemSoldName = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldName);
		    TextView itemSoldPrice = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldPrice);
		    LinearLayout itemSoldAll = (LinearLayout) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldAll);
		    TextView view = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.ContactSeller);
		    TextView itemSoldContent = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.itemSoldContent);
		    TextView soldDisplayTime = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.soldDisplayTime);
		    TextView mTsStatus = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.mTsStatus);
		    // Order status 0 reads awaiting shipment, 1 shipped, 2 received by buyer, 7 completed,
		    // and any other value refund in progress. Rows without an order object leave the
		    // status text as it was.
		    if(model.getAVObject("order")!=null){
		    	if(model.getAVObject("order").getInt("status") == 0||model.getAVObject("order").getInt("status") == 1||model.getAVObject("order").getInt("status") == 2){
		    		if(model.getAVObject("order").getInt("status") == 2){
		    			mTsStatus.setText("买家已收货");
		    		}else if(model.getAVObject("order").getInt("status") == 0){
		    			mTsStatus.setText("等待发货");
				    }else if(model.getAVObject("order").getInt("status") == 1){
		    			mTsStatus.setText("已发货");
				    }
		    	}else{
		    		if(model.getAVObject("order").getInt("status") == 7){
		    			mTsStatus.setText("交易完成");
		    		}else{
		    			mTsStatus.setText("退款中");
		    		}
		    	}
		    }
		    itemSoldName.setText(model.getName());
		    itemSoldContent.setText(model.getContent());
		    // The creation date is shown as year-month-day.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    soldDisplayTime.setText(sdf.format(model.getCreatedAt()));
		    itemSoldPrice.setText("￥"+StringUtils.setDoublePrice(model.getPrice().doubleValue()));
		    itemSoldAll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Sold goods open the detail screen with status 0, while on-sale goods use 1.
					intent.putExtra("status", 0);
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(TransOtherActivity.this, Shop_DetailsActivity.class);
					startActivity(intent);
				}
			});
			List<AVFile> avFiles = model.getImages();
			if (avFiles != null && avFiles.size()>0) {
				if(avFiles.size()>4){
					avFiles = avFiles.subList(0, 4);
				}
				final HorizontalListView soldList = (HorizontalListView) com.obbevik.common.ViewHolder.findViewById(convertView,R.id.soldList);
				soldList.setDividerWidth(6);
				soldList.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(), avFiles) {
					@Override
					public View getItemView(final int position, View convertView,
							ViewGroup parent) {
						if (convertView == null) {
							convertView = new ImageView(getApplication());
							((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
							if(model.getImages().size() == 1){
								int itemWidth = (MainUtils.getWidth(TransOtherActivity.this)-soldList.getLeft()*2 - soldList.getDividerWidth()*3)/2;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,MainUtils.getWidth(TransOtherActivity.this)/2);
								convertView.setLayoutParams(params);
							}else if(model.getImages().size() == 2){
								// Two images here use a third of the usable width and the screen
								// width over 2.5 as height. With the numbers above that gives 334
								// by 432 instead of the on-sale adapter's 357 by 385.
								int itemWidth = (MainUtils.getWidth(TransOtherActivity.this)-soldList.getLeft()*2 - soldList.getDividerWidth()*3)/3;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,(int) (MainUtils.getWidth(TransOtherActivity.this)/2.5));
								convertView.setLayoutParams(params);
							}else if(model.getImages().size()> 2){
								int itemWidth = (MainUtils.getWidth(TransOtherActivity.this)-soldList.getLeft()*2 - soldList.getDividerWidth()*3)/4;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,MainUtils.getWidth(TransOtherActivity.this)/4);
								convertView.setLayoutParams(params);
							}
						}
								((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
						convertView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Collects the URLs of the row's capped image list and
										// passes the tapped index, so the pager opens on the
										// tapped image and can page through at most four.
										ArrayList<String> urls_3 = new ArrayList<>();
								        for(int i=0;i<list.size();i++){
								            String imgPath = list.get(i).getUrl();
								            urls_3.add(i, imgPath);
								        }
										Intent intentnew = new Intent(TransOtherActivity.this,ImagePagerActivity.class);
									    intentnew.putExtra("image_urls", urls_3);
									    intentnew.putExtra("image_index", position);
									    startActivity(intentnew);
									}
						});
						if (list.get(position) != null) {
							MainUtils.showImage(((ImageView) convertView), list.get(position).getUrl(),true);
						}
						return convertView;
					}
				});
			}
		    return convertView;
		}
	}

	// 已发帖的商品
	private class SQAPostedAdapter extends TedoBaseAdapter<SQPostsModel> {
		public SQAPostedAdapter(Context context, List<SQPostsModel> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			final SQPostsModel model = list.get(position);
		    if(convertView == null){
		    	convertView = mInflate.inflate(R.layout.item_display_aposted, parent, false);
		    }
		    TextView agoodsName = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.aCommentName);
		    TextView acontent = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.aCommentContent);
		    TextView adisplayTime = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.aDisplayTime);
		    TextView deleteAlreadypostsed = (TextView) com.obbevik.common.ViewHolder.findViewById(convertView, R.id.deleteAlreadypostsed);
		    deleteAlreadypostsed.setVisibility(View.GONE);
		    agoodsName.setText(model.getTitle());
		    acontent.setText(model.getContent());
		  	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		  	adisplayTime.setText(sdf.format(model.getCreatedAt()));
		  	// Tapping the content opens the post by its objectId in PostsPlayActivity.
		  	acontent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectId", model.getObjectId());
					intent.setClass(TransOtherActivity.this, PostsPlayActivity.class);
					startActivity(intent);
				}
			});
			List<AVFile> avFiles = model.getPhotos();
			if (avFiles != null && avFiles.size()>0) {
				//最多显示四张
				if(avFiles.size()>4){
					avFiles = avFiles.subList(0, 4);
				}
				final HorizontalListView goodsList = (HorizontalListView) com.obbevik.common.ViewHolder.findViewById(convertView,
						R.id.aPostedList);
				goodsList.setDividerWidth(6);
				goodsList.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(), avFiles) {
					@Override
					public View getItemView(final int position, View convertView,
							ViewGroup parent) {
						if (convertView == null) {
							convertView = new ImageView(getApplication());
							((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
							if(model.getPhotos().size() == 1){
								// A single photo gets a larger tile: with a usable width of 1002
								// and a screen of 1080, 1002/1.8 gives 556 wide and 1080/1.8 gives
								// 600 high.
								int itemWidth = (int) ((MainUtils.getWidth(TransOtherActivity.this)-goodsList.getLeft()*2 - goodsList.getDividerWidth()*3)/1.8);
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,(int) (MainUtils.getWidth(TransOtherActivity.this)/1.8));
								convertView.setLayoutParams(params);
							}else if(model.getPhotos().size() == 2){
								int itemWidth = (MainUtils.getWidth(TransOtherActivity.this)-goodsList.getLeft()*2 - goodsList.getDividerWidth()*3)/3;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,(int) (MainUtils.getWidth(TransOtherActivity.this)/2.5));
								convertView.setLayoutParams(params);
							}else if(model.getPhotos().size()> 2){
								int itemWidth = (MainUtils.getWidth(TransOtherActivity.this)-goodsList.getLeft()*2 - goodsList.getDividerWidth()*3)/4;
								AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(itemWidth,MainUtils.getWidth(TransOtherActivity.this)/4);
								convertView.setLayoutParams(params);
							}
						}
								((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
						convertView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ArrayList<String> urls_3 = new ArrayList<>();
										for(int i=0;i<list.size();i++){
									            urls_3.add(i, list.get(i).getUrl());
								        }
										Intent intentnew = new Intent(TransOtherActivity.this,ImagePagerActivity.class);
									    intentnew.putExtra("image_urls", urls_3);
									    intentnew.putExtra("image_index", position);
									    startActivity(intentnew);
									}
						});
						// URLs of two characters or fewer are not loaded, so the placeholder
						// stays.
						if (list.get(position) != null && list.get(position).getUrl().length()>2) {
							MainUtils.showImage(((ImageView) convertView), list.get(position).getUrl(),true);
						}
						return convertView;
					}
				});
			}
		    return convertView;
		}
	}
	
	/**
	 * Holds the views of one item_concern_silk row through setTag. The follow adapters fill only
	 * name, image and commentReply.
	 */
	public static class ViewHolder {
		public TextView name;
		public TextView sellprice;
		public TextView price;
		public ImageView gengduo;
		public ImageView image;
		public LinearLayout ContactSeller;
		public TextView refoundsGoods;
		public LinearLayout itemGoodsInformation;
		public TextView commentReply;
		public ImageView itemGengduo;
		public TextView updateLogistics;
		public TextView refoundsReturn;
		public TextView chaliang;
	}
	/**
	 * Does nothing when nobody is logged in. Callers have already changed the UI before this runs,
	 * so a failed call shows up only as an error toast.
	 */
	private void isFollow(String objectId, boolean isFollow) {
        if (AVUser.getCurrentUser() != null) {        	
        	if(isFollow){
        		AVUser.getCurrentUser().followInBackground(objectId, new FollowCallback() {
        			public void done(AVObject object, AVException e) { 
        			     if(e!=null){
        			        MainUtils.showToast(getApplication(), e.getLocalizedMessage());
        			     }
        			}
        		});
        	}else{
        		AVUser.getCurrentUser().unfollowInBackground(objectId, new FollowCallback() {
        			public void done(AVObject object, AVException e) { 
        			     if(e!=null){
        			        MainUtils.showToast(getApplication(), e.getLocalizedMessage());
        			     }
        			}
        		});
        	}
        }
    }
	
	/**
	 * Days remaining of a 90-day span that started at date. Whole elapsed days come from integer
	 * division, so a date 10.5 days ago gives 90 - 10 = 80, and a future date gives more than 90.
	 */
	private int getDay(Date date){
		//距离结束时间
		Date start = new Date();
		long day = 90 - (start.getTime() - date.getTime()) / (1000 * 60 * 60 * 24 ) ;
		return (int) day;
	}
    //显示
 	public void setVisibility(){
 		one.setVisibility(View.VISIBLE);
 		two.setVisibility(View.VISIBLE);
 		three.setVisibility(View.VISIBLE);
 	}
 	@Override
    public void onResume() {
        super.onResume();
        //刷新当前列表
        setVisibiList();
        if(position==0){
        	updateData();
        	setVisibiList();
        	listViewGoods.setVisibility(View.VISIBLE);
        }else if(position == 1){
        	updateDataTwo();
        	setVisibiList();
        	listViewSold.setVisibility(View.VISIBLE);
        }else if (position == 2){
        	updateDataAPosted();
        	setVisibiList();
	    	listViewAposted.setVisibility(View.VISIBLE);
        }
    }
	// 关注列表
	private class FolloweeAdapter extends TedoBaseAdapter<AVUser> {
		public FolloweeAdapter(Context context, List<AVUser> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, parent, false);
				viewHolder.name = (TextView) convertView.findViewById(R.id.nickName);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.avatorLogo);
				viewHolder.commentReply = (TextView) convertView.findViewById(R.id.commentReply);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.commentReply.setText("已关注");
			viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
			viewHolder.commentReply.setTextColor(Color.parseColor("#adadad"));
			viewHolder.name.setText(list.get(position).getString("nickName"));
			if (list.get(position).getAVFile("avatar") != null) {
                MainUtils.showImage(viewHolder.image,
                		list.get(position).getAVFile("avatar").getUrl(),true);
            }
			// Tapping an avatar opens TransMeActivity for the current user's own row, and
			// otherwise a new instance of this activity for that user.
			viewHolder.image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {//跳转到个人主页面
					if(AVUser.getCurrentUser()!=null &&AVUser.getCurrentUser().getObjectId().equals(list.get(position).getObjectId())){
						Intent intent = new Intent();
	            		intent.setClass(getApplication(), TransMeActivity.class);
	            		startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(TransOtherActivity.this, TransOtherActivity.class);
						intent.putExtra("objectId", list.get(position).getObjectId());
						startActivity(intent);
					}
				}
			});
			if(AVUser.getCurrentUser()!=null && AVUser.getCurrentUser().getObjectId().equals(list.get(position).getObjectId())){
				viewHolder.commentReply.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.commentReply.setVisibility(View.VISIBLE);
			}
			viewHolder.commentReply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AVOSUtils.isUser()){
						// Only the followed state reacts here. After confirmation the entry is
						// removed from followeeList, focusNum is updated and the rows are redrawn.
						if(viewHolder.commentReply.getText().toString().equals("已关注")){
							AlertDialog.Builder builder = new AlertDialog.Builder(TransOtherActivity.this);
							builder.setMessage("是否取消对 "+viewHolder.name.getText()+" 的关注");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("提示");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									isFollow(list.get(position).getObjectId(), false);
									followeeList.remove(list.get(position));
									focusNum.setText(followeeList.size()+"");
									FolloweeAdapter.this.notifyDataSetChanged();
	        					}
	        				});
	        				builder.setNegativeButton("取消",
	        		                new android.content.DialogInterface.OnClickListener() {
	        		                    public void onClick(DialogInterface dialog, int which) {
	        		                        dialog.dismiss();
	        		                    }
	        				});
	        				builder.create().show();						
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(TransOtherActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	// 粉丝列表
	private class FollowerAdapter extends TedoBaseAdapter<AVUser> {
		public FollowerAdapter(Context context, List<AVUser> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, parent, false);
				viewHolder.name = (TextView) convertView.findViewById(R.id.nickName);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.avatorLogo);
				viewHolder.commentReply = (TextView) convertView.findViewById(R.id.commentReply);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// When nobody is logged in, the button's visibility is left as the recycled view had
			// it.
			if(AVUser.getCurrentUser()!=null){
				if(list.get(position).getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
					viewHolder.commentReply.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.commentReply.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.name.setText(list.get(position).getString("nickName"));
			if (list.get(position).getAVFile("avatar") != null) {
                MainUtils.showImage(viewHolder.image,
                		list.get(position).getAVFile("avatar").getUrl(),true);
            }
			// The label depends on whether this follower is also in followeeList, the profile
			// user's followees, as found by contains.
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
					if(AVUser.getCurrentUser()!=null &&AVUser.getCurrentUser().getObjectId().equals(list.get(position).getObjectId())){
						Intent intent = new Intent();
	            		intent.setClass(getApplication(), TransMeActivity.class);
	            		startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(TransOtherActivity.this, TransOtherActivity.class);
						intent.putExtra("objectId", list.get(position).getObjectId());
						startActivity(intent);
					}
				}
			});
			viewHolder.commentReply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AVOSUtils.isUser()){
						// Following happens at once, and unfollowing goes through a confirm
						// dialog. Both update followeeList and focusNum locally before the server
						// replies.
						if(viewHolder.commentReply.getText().toString().equals("关注")){
							isFollow(list.get(position).getObjectId(), true);
							viewHolder.commentReply.setText("已关注");
							viewHolder.commentReply.setTextColor(Color.parseColor("#adadad"));
							viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
							MainUtils.showToast(getApplication(), "关注成功！");
							followeeList.add(list.get(position));
							focusNum.setText(followeeList.size()+"");
						}else if(viewHolder.commentReply.getText().toString().equals("已关注")){
							
							AlertDialog.Builder builder = new AlertDialog.Builder(TransOtherActivity.this);
							builder.setMessage("是否取消对 "+viewHolder.name.getText()+" 的关注");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("提示");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									dialog.dismiss();
									viewHolder.commentReply.setText("关注");
									viewHolder.commentReply.setTextColor(Color.parseColor("#f44152"));
									viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
									MainUtils.showToast(getApplication(), "取消关注成功！");
									isFollow(list.get(position).getObjectId(), false);
									followeeList.remove(list.get(position));
									focusNum.setText(followeeList.size()+"");
	        					}
	        				});
	        				builder.setNegativeButton("取消",
	        		                new android.content.DialogInterface.OnClickListener() {
	        		                    public void onClick(DialogInterface dialog, int which) {
	        		                        dialog.dismiss();
	        		                    }
	        				});
	        				builder.create().show();
							
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(TransOtherActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/** A tap on area opens this user's list of the given SilkConcern kind. */
	private void openConcernSilk(View area, final int silkConcern) {
		area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The profile id is read from this activity's intent when the area is tapped and
				// passed on as "otherObjId".
				intent.putExtra("SilkConcern", silkConcern);
				intent.putExtra("otherObjId", getIntent().getExtras().getString("objectId"));
				intent.setClass(TransOtherActivity.this, ConcernSilkOtherActivity.class);
				startActivity(intent);
			}
		});
	}
}
