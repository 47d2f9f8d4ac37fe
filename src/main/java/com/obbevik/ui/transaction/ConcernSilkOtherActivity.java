/*
 * Shows either the users that another user follows or that user's followers, and lets the
 * signed-in user follow or unfollow people from those rows. The other user comes from the
 * "otherObjId" extra, and the "SilkConcern" extra picks the list: 2 for followees, 3 for
 * followers. loadData starts three background queries: the other user's followees, their
 * followers, and the signed-in user's own followees. Each callback refills its list and reinstalls
 * whichever adapter matches possions. Both adapters use one row layout and label each row's button
 * from myFolloweeList; follow changes update that list locally and send the request through
 * isFollow(String, boolean) without waiting for the answer.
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
import android.view.View.OnClickListener;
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
import com.obbevik.ui.LoginActivity;
import com.linearlistview.LinearListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ConcernSilkOtherActivity extends Activity {

	private LinearListView listViewConcern;
	private TitleRelativeLayout silkConcernTitle;
	private List<AVUser> followeeList = new ArrayList<AVUser>();
	private List<AVUser> followerList = new ArrayList<AVUser>();
	/**
	 * Users the signed-in user follows; every row's follow label is read from this list.
	 */
	private List<AVUser> myFolloweeList = new ArrayList<AVUser>();
	/**
	 * Selects the visible list: 2 shows followees, 3 shows followers. It starts at 3 and is
	 * overwritten from the intent in onCreate, and every query callback compares against it to
	 * decide whether to rebuild the adapter.
	 */
	private int possions = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concern_silk_other);
		listViewConcern = (LinearListView) findViewById(R.id.listViewConcern);
		silkConcernTitle = (TitleRelativeLayout) findViewById(R.id.silkConcernTitle);
		// The queries start here, before possions is read from the intent below; their callbacks
		// use whatever possions holds when they run.
		loadData();
		
		silkConcernTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// A missing key or any value other than 2 or 3 sets no adapter here, and since possions
		// then matches no callback's check, the list stays empty.
		possions = getIntent().getExtras().getInt("SilkConcern");
		if (getIntent().getExtras().getInt("SilkConcern") == 2) {
			silkConcernTitle.setText("ta的关注");
			// The adapter starts on the still-empty list; the query callbacks replace it once data
			// arrives.
			listViewConcern.setAdapter(new FolloweeAdapter(this, followeeList));
		}else if(getIntent().getExtras().getInt("SilkConcern") == 3){
			silkConcernTitle.setText("ta的粉丝");
			listViewConcern.setAdapter(new FollowerAdapter(this, followerList));
		}
	}
	
	private void loadData(){
		// include("followee") asks the query to return the followed user objects themselves, so
		// rows can read nickName and avatar from them.
		AVQuery<MyUser> followeeQuery = AVUser.followeeQuery(getIntent().getExtras().getString("otherObjId"), MyUser.class);
		followeeQuery.include("followee");
		// Newest follow relations come first, so the row order follows createdAt, most recent at
		// the top.
		followeeQuery.orderByDescending("createdAt");
		followeeQuery.findInBackground(new FindCallback<MyUser>() {
		    public void done(List<MyUser> objects, AVException e) {
		        // On error the list keeps its previous contents and the adapter is left as it was;
		        // no message is shown.
		        if (e == null) {
		        	followeeList.clear();
		            followeeList.addAll(objects);
		            // The data is always stored, but the adapter is rebuilt only when followees
		            // are the visible list.
		            if (possions == 2) {
		            	listViewConcern.setAdapter(new FolloweeAdapter(ConcernSilkOtherActivity.this, followeeList));
		            }
		        }
		    }
		});
		// Followers of the other user
		AVQuery<MyUser> followerQuery = AVUser.followerQuery(getIntent().getExtras().getString("otherObjId"), MyUser.class);
		followerQuery.include("follower");
		followerQuery.orderByDescending("createdAt");
		followerQuery.findInBackground(new FindCallback<MyUser>() {
		    public void done(List<MyUser> objects, AVException e) {
		        if (e == null) {
		        	followerList.clear();
		            followerList.addAll(objects);
		            if (possions == 3) {
		            	listViewConcern.setAdapter(new FollowerAdapter(ConcernSilkOtherActivity.this, followerList));
		            }
		        }
		    }
		});
		// Followees of the signed-in user, which decide each row's follow label
		if (AVUser.getCurrentUser() != null) {
			AVQuery<MyUser> myFolloweeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), MyUser.class);
			myFolloweeQuery.findInBackground(new FindCallback<MyUser>() {
				public void done(List<MyUser> objects, AVException e) {
					if (e == null) {
						myFolloweeList.clear();
						myFolloweeList.addAll(objects);
						// Row labels depend on myFolloweeList, so the visible adapter is rebuilt
						// once it loads, whichever of the three queries finishes last.
						if (possions == 2) {
							listViewConcern.setAdapter(new FolloweeAdapter(ConcernSilkOtherActivity.this, followeeList));
						} else if (possions == 3) {
							listViewConcern.setAdapter(new FollowerAdapter(ConcernSilkOtherActivity.this, followerList));
						}
					}
				}
			});
		}
	}

	/**
	 * Rows for the other user's followees; its button handler only offers unfollowing.
	 */
	private class FolloweeAdapter extends TedoBaseAdapter<AVUser>{
		public FolloweeAdapter(Context context, List<AVUser> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no recycled view; the holder kept in the
			// view's tag saves repeating findViewById on reuse.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, parent, false);
				viewHolder.name = (TextView) convertView.findViewById(R.id.nickName);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.avatorLogo);
				viewHolder.commentReply = (TextView) convertView.findViewById(R.id.commentReply);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row is labelled from the signed-in user's own followees; the tap handler below
			// acts only while the followed label is shown.
			isFollow(viewHolder.commentReply, myFolloweeList.contains(list.get(position)));
			viewHolder.name.setText(list.get(position).getString("nickName"));
			// The avatar is loaded only when the user has an avatar file.
			if (list.get(position).getAVFile("avatar") != null) {
				MainUtils.showImage(viewHolder.image, list.get(position).getAVFile("avatar").getUrl(), true);
			}
			viewHolder.image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the signed-in user's own avatar opens TransMeActivity; any other
					// avatar opens TransOtherActivity with that user's objectId.
					if(AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(list.get(position).getObjectId())){
						Intent intent = new Intent();
						intent.setClass(getApplication(), TransMeActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(ConcernSilkOtherActivity.this, TransOtherActivity.class);
						intent.putExtra("objectId", list.get(position).getObjectId());
						startActivity(intent);
					}
				}
			});
			// The signed-in user's own row hides its button; INVISIBLE keeps the button's space so
			// the row layout does not shift.
			if(AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(list.get(position).getObjectId())){
				viewHolder.commentReply.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.commentReply.setVisibility(View.VISIBLE);
			}
			// A final copy of the holder lets the listener reach this row's views.
			final ViewHolder holder = viewHolder;
			viewHolder.commentReply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When AVOSUtils.isUser() returns false, the tap opens LoginActivity instead
					// of changing any follow.
					if(AVOSUtils.isUser()){
						// The label text on screen serves as the row's state, so the text written
						// by isFollow(TextView, boolean) decides which branch runs.
						if(holder.commentReply.getText().toString().equals("已关注")){
							AlertDialog.Builder builder = new AlertDialog.Builder(ConcernSilkOtherActivity.this);
							builder.setMessage("是否取消对 "+holder.name.getText()+" 的关注");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("提示");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											// The row is redrawn at once, before the server
											// answers, and flips back to the unfollowed look.
											isFollow(list.get(position).getObjectId(), false);
											// Without this removal the redraw below would label
											// the row as followed again, because labels are read
											// from myFolloweeList.
											myFolloweeList.remove(list.get(position));
											notifyDataSetChanged();
										}
							});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(ConcernSilkOtherActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Rows for the other user's followers; unlike FolloweeAdapter, its button can both follow and
	 * unfollow.
	 */
	private class FollowerAdapter extends TedoBaseAdapter<AVUser>{
		public FollowerAdapter(Context context, List<AVUser> list) {
			super(context, list);
		}
		
		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_concern_silk, parent, false);
				viewHolder.name = (TextView) convertView.findViewById(R.id.nickName);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.avatorLogo);
				viewHolder.commentReply = (TextView) convertView.findViewById(R.id.commentReply);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The own-row check runs only when someone is signed in; otherwise the button's
			// visibility is not set here.
			if(AVUser.getCurrentUser() != null){
				if(list.get(position).getObjectId().equals(AVUser.getCurrentUser().getObjectId())){
					viewHolder.commentReply.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.commentReply.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.name.setText(list.get(position).getString("nickName"));
			if (list.get(position).getAVFile("avatar") != null) {
				MainUtils.showImage(viewHolder.image, list.get(position).getAVFile("avatar").getUrl(), true);
			}
			// The button state comes from membership in myFolloweeList, so that list must be updated
			// whenever a follow changes here.
			if (myFolloweeList.contains(list.get(position))) {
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
					if(AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(list.get(position).getObjectId())){
						Intent intent = new Intent();
						intent.setClass(getApplication(), TransMeActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(ConcernSilkOtherActivity.this, TransOtherActivity.class);
						intent.putExtra("objectId", list.get(position).getObjectId());
						startActivity(intent);
					}
				}
			});
			final ViewHolder holder = viewHolder;
			// The row's position and holder are captured here, so each tap acts on the user shown
			// in this row when it was last bound.
			viewHolder.commentReply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AVOSUtils.isUser()){
						// Following happens at once, without a dialog: the request is sent, the
						// label and toast switch straight away, and a failed request shows only
						// the error toast from isFollow(String, boolean).
						if(holder.commentReply.getText().toString().equals("关注")){
							isFollow(list.get(position).getObjectId(), true);
							holder.commentReply.setText("已关注");
							holder.commentReply.setTextColor(Color.parseColor("#adadad"));
							holder.commentReply.setBackgroundResource(R.drawable.detai_input_box);
							MainUtils.showToast(getApplication(),"关注成功！");
							// Adding to myFolloweeList keeps the label when the row is bound
							// again. For example, after following the user at position 4 and
							// scrolling away and back, contains() is true and the row shows "已关注".
							myFolloweeList.add(list.get(position));
						}else if(holder.commentReply.getText().toString().equals("已关注")){
							AlertDialog.Builder builder = new AlertDialog.Builder(ConcernSilkOtherActivity.this);
							builder.setMessage("是否取消对 "+holder.name.getText()+" 的关注");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("提示");
							builder.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											// The row is restyled by hand here rather than by
											// notifyDataSetChanged, so only this row changes
											// before the unfollow request is sent.
											holder.commentReply.setText("关注");
											holder.commentReply.setTextColor(Color.parseColor("#f44152"));
											holder.commentReply.setBackgroundResource(R.drawable.detai_input_boxred);
											MainUtils.showToast(getApplication(),"取消关注成功！");
											isFollow(list.get(position).getObjectId(), false);
											// Removing the user keeps later bindings of this row
											// on the unfollowed label, mirroring the add on
											// follow.
											myFolloweeList.remove(list.get(position));
										}
							});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}else{
						Intent intent = new Intent();
						intent.setClass(ConcernSilkOtherActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds one row's three views and is stored in the row's tag, so a recycled row can be rebound
	 * without further lookups.
	 */
	private static class ViewHolder{
		public TextView name;
		public ImageView image;
		public TextView commentReply;
	}

	/**
	 * Only restyles the button: true writes the followed text and background, and false writes the
	 * follow text and the red background. It sends nothing to the server.
	 */
	private void isFollow(TextView imageView, boolean flag) {
		if (flag) {
			imageView.setText("已关注");
			imageView.setBackgroundResource(R.drawable.detai_input_box);
			imageView.setTextColor(Color.parseColor("#adadad"));
		} else {
			imageView.setText("关注");
			imageView.setBackgroundResource(R.drawable.detai_input_boxred);
			imageView.setTextColor(Color.parseColor("#f44152"));
		}
	}

	/**
	 * Sends the signed-in user's follow or unfollow of userId in the background and does nothing
	 * when no one is signed in. Success is silent; an error shows the exception's localized
	 * message in a toast.
	 */
	private void isFollow(String userId, boolean flag) {
		if (AVUser.getCurrentUser() != null) {
			if (flag) {
				AVUser.getCurrentUser().followInBackground(userId, new FollowCallback() {
					@Override
					public void done(AVObject object, AVException e) {
						if (e != null) {
							MainUtils.showToast(getApplication(),e.getLocalizedMessage());
						}

					}
				});
			} else {
				AVUser.getCurrentUser().unfollowInBackground(userId, new FollowCallback() {
					@Override
					public void done(AVObject object, AVException e) {
						if (e != null) {
							MainUtils.showToast(getApplication(),e.getLocalizedMessage());
						}

					}
				});
			}
		}
	}

	/**
	 * Only calls super; the lists are loaded once in onCreate and are not reloaded when the
	 * activity resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

}
