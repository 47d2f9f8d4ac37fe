/*
 * Shows either the current user's followees or followers, chosen by the SilkConcern intent extra
 * (2 for followees, 3 for followers), with a button on each row to follow or unfollow. loadData
 * starts two background queries that refill followeeList and followerList. Each callback sets the
 * matching adapter only when possions selects that list, and onCreate sets possions from the same
 * extra. onCreate also sets an adapter right away over a list that may still be empty, and the
 * callbacks replace it when data arrives. followeeList is shared: follower rows use it to pick
 * each button's state, and both adapters change it on follow or unfollow.
 */
package com.obbevik.ui.transaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.obbevik.R;
import com.obbevik.item.MyUser;
import com.linearlistview.LinearListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ConcernSilkActivity extends Activity {
	private LinearListView listViewConcern;
	private TitleRelativeLayout silkConcernTitle;
	/**
	 * Users the current user follows. The followee query fills it, and taps in either adapter add
	 * or remove entries.
	 */
	private List<MyUser> followeeList=new ArrayList<MyUser>();

	private List<MyUser> followerList=new ArrayList<MyUser>();
	/**
	 * Selects which list is shown: 2 means followees, 3 means followers. It holds 2 until onCreate
	 * reads the extra.
	 */
	private int possions=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concern_silk);
		listViewConcern=(LinearListView) findViewById(R.id.listViewConcern);
		silkConcernTitle=(TitleRelativeLayout) findViewById(R.id.silkConcernTitle);
		loadData();
		silkConcernTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any value other than 2 or 3 gives no title and no adapter, because neither these
		// branches nor the query callbacks match it.
		possions=getIntent().getExtras().getInt("SilkConcern");
		
		if(getIntent().getExtras().getInt("SilkConcern")==2){//我的关注
			silkConcernTitle.setText("我的关注");
			listViewConcern.setAdapter(new FolloweeAdapter(getApplication(),followeeList));
		}else if(getIntent().getExtras().getInt("SilkConcern")==3){//我的粉丝
			silkConcernTitle.setText("我的粉丝");
			listViewConcern.setAdapter(new FollowerAdapter(getApplication(),followerList));
		}
		
	}
	/**
	 * Starts both relationship queries for the signed-in user, whichever list is shown, because
	 * follower rows need followeeList to mark whom the user already follows. getCurrentUser() is
	 * used without a null check, so a signed-in user is required.
	 */
	private void loadData(){
		
		//我关注的人
		AVQuery<MyUser> followeeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), MyUser.class);
		// Including followee brings the followed user objects with the result, so rows can read
		// nickname and avatar.
		followeeQuery.include("followee");
		followeeQuery.orderByDescending("createdAt");
		followeeQuery.findInBackground(new FindCallback<MyUser>() {
		    @Override
		    public void done(List<MyUser> myUsers, AVException e) {
		        // On error the list keeps its earlier contents and no message is shown.
		        if (e == null) {
		        	// The list is cleared before addAll, so a repeated load replaces the entries
		        	// instead of appending to them.
		        	followeeList.clear();
		        	followeeList.addAll(myUsers);
		        	if (possions==2) {
		        		listViewConcern.setAdapter(new FolloweeAdapter(getApplication(), followeeList));
		        	}
		        }
		    }
		});
		
		//关注我的人
		AVQuery<MyUser> followerQuery = AVUser.followerQuery(AVUser.getCurrentUser().getObjectId(), MyUser.class);
		// Same pattern as the followee query, but for users following the current user; it fills
		// followerList.
		followerQuery.include("follower");
		followerQuery.orderByDescending("createdAt");
		followerQuery.findInBackground(new FindCallback<MyUser>() {
		    @Override
		    public void done(List<MyUser> myUsers, AVException e) {
		        if (e == null) {
		        	followerList.clear();
		        	followerList.addAll(myUsers);
		        	// Only the list currently shown gets a new adapter. The other list is still
		        	// kept up to date for later use.
		        	if (possions==3) {
		        		listViewConcern.setAdapter(new FollowerAdapter(getApplication(), followerList));
		        	}
		        }
		    }
		});
	}
	/**
	 * Shows the followed or not-followed state on the given view.
	 */
	private void isFollow(TextView textView,boolean isFollow) {
		if (isFollow) {//true
			textView.setText("已关注");
			textView.setBackgroundResource(R.drawable.detai_input_box);
			textView.setTextColor(Color.parseColor("#adadad"));
		} else {
			textView.setText("关注");
			textView.setBackgroundResource(R.drawable.detai_input_boxred);
			textView.setTextColor(Color.parseColor("#f44152"));
		}
	}
	
	/**
	 * Sends a follow (true) or unfollow (false) request for otherId in the background. It does
	 * nothing when no user is signed in, and it reports only failures, as a toast. Callers change
	 * the button text and followeeList without waiting for this result.
	 */
	private void isFollow(String otherId,boolean isFollow) {
		if(AVUser.getCurrentUser()!=null){
			if (isFollow) {//true
				AVUser.getCurrentUser().followInBackground(otherId, new FollowCallback() {
					
					@Override
					public void done(AVObject object, AVException e) {
						if (e!=null) {
							MainUtils.showToast(getApplication(), e.getLocalizedMessage());
						}
						
					}
				});
			} else {
				AVUser.getCurrentUser().unfollowInBackground(otherId, new FollowCallback() {
					
					@Override
					public void done(AVObject object, AVException e) {
						if (e!=null) {
							MainUtils.showToast(getApplication(), e.getLocalizedMessage());
						}
						
					}
				});
				
			}
		}
		
		
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	
	}
	/**
	 * 粉丝
	 */		
	private class FollowerAdapter extends TedoBaseAdapter<MyUser>{

		public FollowerAdapter(Context context, List<MyUser> list) {
			super(context, list);
		}

		/**
		 * Builds one follower row and reuses convertView through the ViewHolder tag. The button
		 * state depends on whether followeeList contains this user; List.contains uses
		 * MyUser.equals for that check.
		 */
		@Override
		public View getItemView(final  int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_concern_silk, parent, false);
				viewHolder.name = (TextView) convertView.findViewById(R.id.nickName);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.avatorLogo);
				viewHolder.commentReply = (TextView) convertView.findViewById(R.id.commentReply);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(list.get(position).getNickName()!=null){
			viewHolder.name.setText(list.get(position).getNickName());}
			// When there is no avatar, the launcher icon is set explicitly so a recycled row does
			// not keep the previous user's picture.
			if(list.get(position).getAvatar()!=null){
				MainUtils.showImage(viewHolder.image, list.get(position).getAvatar().getUrl(), true);
			}else{
				viewHolder.image.setImageResource(R.drawable.ic_launcher);
			}
			//是否关注别人
			if (followeeList.contains(list.get(position))) {
				viewHolder.commentReply.setText("已关注");
				viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
				viewHolder.commentReply.setTextColor(Color.parseColor("#adadad"));
			}else{
				viewHolder.commentReply.setText("关注");
				viewHolder.commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
				viewHolder.commentReply.setTextColor(Color.parseColor("#f44152"));
				
			}
			// Tapping the avatar opens TransOtherActivity with this user's objectId.
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getApplication(), TransOtherActivity.class);
					intent.putExtra("objectId",list.get(position).getObjectId());
					startActivity(intent);
				}
			});
			// The final copy lets the click listeners reach the views of this particular row.
			final ViewHolder holder=viewHolder;
			viewHolder.commentReply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The button's current text acts as the state. The follow label triggers a
					// follow; the followed label asks for confirmation before unfollowing; any
					// other text does nothing.
					if(holder.commentReply.getText().toString().equals("关注")){
						
						isFollow(list.get(position).getObjectId(),true);//关注此人
						holder.commentReply.setText("已关注");
						holder.commentReply.setTextColor(Color.parseColor("#adadad"));
						holder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
						MainUtils.showToast(getApplication(), "关注成功！");
						// Adding the user to followeeList keeps the button right when this row is
						// rebound later, for example after scrolling.
						followeeList.add(list.get(position));//添加关注的
					}else if(holder.commentReply.getText().toString().equals("已关注")){
						//弹出提示框
						AlertDialog.Builder builder=new AlertDialog.Builder(ConcernSilkActivity.this);
						builder.setMessage("是否取消对 "+holder.name.getText()+" 的关注");
						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								holder.commentReply.setText("关注");
								holder.commentReply.setTextColor(Color.parseColor("#f44152"));
								holder.commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
								MainUtils.showToast(getApplication(), "取消关注成功！");
								// After confirmation the row is reset to the follow label first;
								// then the unfollow request is sent and the user is removed from
								// followeeList, so rebinding shows the same state.
								isFollow(list.get(position).getObjectId(),false);//取消关注
								followeeList.remove(list.get(position));
								
								
							}
						});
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
	 * 关注
	 */
	private class FolloweeAdapter extends TedoBaseAdapter<MyUser>{

		public FolloweeAdapter(Context context, List<MyUser> list) {
			super(context,list);
		}

		/**
		 * Builds one followee row. Every row starts in the followed state, because everyone in
		 * this list is a user the current user follows.
		 */
		@Override
		public View getItemView(final int position,View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_concern_silk, parent, false);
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
			if(list.get(position).getNickName()!=null){
			viewHolder.name.setText(list.get(position).getNickName());}
			// The avatar is read with getAVFile("avatar"), whereas follower rows use getAvatar().
			// With no avatar, the image view is left unchanged.
			if(list.get(position).getAVFile("avatar")!=null){
			MainUtils.showImage(viewHolder.image, list.get(position).getAVFile("avatar").getUrl(), true);}
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getApplication(), TransOtherActivity.class);
					intent.putExtra("objectId",list.get(position).getObjectId());
					startActivity(intent);
				}
			});
			final ViewHolder holder=viewHolder;
			viewHolder.commentReply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the follow label only restyles the row and shows a toast; unlike the
					// follower adapter, it sends no request and does not change followeeList.
					if(holder.commentReply.getText().toString().equals("关注")){
						holder.commentReply.setText("已关注");
						holder.commentReply.setTextColor(Color.parseColor("#adadad"));
						holder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
						MainUtils.showToast(getApplication(), "关注成功！");
						
					}else if(holder.commentReply.getText().toString().equals("已关注")){
						//弹出提示框
						AlertDialog.Builder builder=new AlertDialog.Builder(ConcernSilkActivity.this);
						builder.setMessage("是否取消对 "+holder.name.getText()+" 的关注");
						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Confirmation sends the unfollow, removes the user from
								// followeeList and calls notifyDataSetChanged so the rows are
								// redrawn.
								isFollow(list.get(position).getObjectId(),false);//取消关注
								followeeList.remove(list.get(position));
								notifyDataSetChanged();
							}
						});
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
	 * Holds the three views of one row. It is stored as the row's tag so that a recycled
	 * convertView skips findViewById.
	 */
	private static class ViewHolder {
		public TextView commentReply;
		public TextView name;
		public ImageView image;
	}
	
}
