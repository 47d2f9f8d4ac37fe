/*
 * Shows one reply post and its comments. The post is looked up by the "gObjectId" extra, and
 * loadDate runs only when that extra is present. The post query's callback fills in the author,
 * time, text and up to four photos. It then starts a second query for comments that point to the
 * loaded post, so comments load only after a post is found. CommentAdapter draws each comment with
 * the commenter's name shown first.
 */
package com.obbevik.ui.publishposts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.SQCommmentModel;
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

public class MoreReplyActivity extends Activity {
	private TitleRelativeLayout moreTitle;
	ImageView moreUserAvator;
	TextView moreUserName,moreTime,moreThreathContent;
	HorizontalListView itemThreathListImg;
	ListViewForScrollView messageListView;
	/**
	 * Replaced by the first query result; the avatar click listener and the photo adapter read it
	 * later, after it has been loaded.
	 */
	SQPostsModel sqmodel = new SQPostsModel();
	/**
	 * Shared backing list for CommentAdapter, cleared and refilled in place on each non-empty
	 * comment result.
	 */
	List<SQCommmentModel> commentList = new ArrayList<SQCommmentModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_reply);
		initView();
		if (getIntent().getStringExtra("gObjectId") != null) 
			loadDate();
	}
	
	public void initView() {
		moreTitle = (TitleRelativeLayout) findViewById(R.id.moreTitle);
		moreTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moreTitle.setText("评论详情");
		
		moreUserAvator = (ImageView) findViewById(R.id.moreUserAvator);
		moreUserName = (TextView) findViewById(R.id.moreUserName);
		moreTime = (TextView) findViewById(R.id.moreTime);
		moreThreathContent = (TextView) findViewById(R.id.moreThreathContent);
		itemThreathListImg = (HorizontalListView) findViewById(R.id.itemThreathListImg);
		messageListView = (ListViewForScrollView) findViewById(R.id.messageListView);
	}

	public void loadDate() {
		// 查询帖子
		AVQuery sqquery = AVQuery.getQuery("SQPosts");
		// The objectId match combined with isMain false means a main post with this id gives an
		// empty result, and then nothing is shown. The include calls bring the photos and user
		// back in the same response, so getPhotos and getUser have their data in the callback.
		sqquery.whereEqualTo("objectId", getIntent().getExtras().getString("gObjectId"));
		sqquery.include("photos");
		sqquery.include("user");
		sqquery.whereEqualTo("isMain", false);
		sqquery.orderByDescending("createdAt");
		sqquery.findInBackground(new FindCallback<SQPostsModel>(){

			@Override
			public void done(List<SQPostsModel> list, AVException e) {
				// Only the first match is used; an error or empty result leaves the screen with
				// only its title set.
				if (e==null && list!=null && list.size()>0) {
					sqmodel = list.get(0);
					if (sqmodel.getContent() != null)
						moreThreathContent.setText(sqmodel.getContent());
					moreTime.setText(StringUtils.getTime(sqmodel.getCreatedAt()));
					if (sqmodel.getUser() != null) {
						AVFile avatar = sqmodel.getUser().getAVFile("avatar");
						if (avatar != null)
							MainUtils.showImage(moreUserAvator,avatar.getThumbnailUrl(true,300,300),true);
						moreUserName.setText(sqmodel.getUser().getString("nickName"));
					}
					moreUserAvator.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the avatar opens TransMeActivity when the post's author is
							// the logged-in user, and otherwise opens TransOtherActivity with the
							// author's objectId.
							if (AVUser.getCurrentUser()!=null&&
									AVUser.getCurrentUser().getObjectId().equals(sqmodel.getUser().getObjectId())) {
								Intent intent = new Intent();
								intent.setClass(MoreReplyActivity.this, TransMeActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(MoreReplyActivity.this, TransOtherActivity.class);
								intent.putExtra("objectId", sqmodel.getUser().getObjectId());
								startActivity(intent);
							}
						}
					});
					List<AVFile> avFiles = sqmodel.getPhotos();
					if (avFiles!=null &&avFiles.size()>0) {
						// At most four photos are shown, but the sizing below uses the full photo
						// count from sqmodel.
						if (avFiles.size() > 4)
							avFiles = avFiles.subList(0, 4);
						itemThreathListImg.setDividerWidth(6);
						itemThreathListImg.setAdapter(new TedoBaseAdapter<AVFile>(getApplication(),avFiles) {

							@Override
							public View getItemView(final int position, View convertView,ViewGroup parent) {
								if (convertView == null) {
									convertView = new ImageView(getApplication());
									((ImageView) convertView).setScaleType(ScaleType.CENTER_CROP);
									if (sqmodel.getPhotos().size() == 1) {
										// Tile size depends on the total photo count, using the
										// divider of 6 set above. For a 1080-pixel screen and a
										// list left offset of 20, one photo gives (1080-40-18)/2.2
										// = 464 wide by 490 high. Two photos give 1022/3 = 340 by
										// 360.
										int widthL = (int) ((MainUtils.getWidth(MoreReplyActivity.this)-itemThreathListImg.getLeft()*2-itemThreathListImg.getDividerWidth()*3)/2.2);
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(widthL,(int) (MainUtils.getWidth(MoreReplyActivity.this)/2.2));
										convertView.setLayoutParams(params);
									} else if (sqmodel.getPhotos().size() == 2) {
										int widthL = (MainUtils.getWidth(MoreReplyActivity.this)-itemThreathListImg.getLeft()*2-itemThreathListImg.getDividerWidth()*3)/3;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(widthL,MainUtils.getWidth(MoreReplyActivity.this)/3);
										convertView.setLayoutParams(params);
									} else if (sqmodel.getPhotos().size() >= 2) {
										int widthL = (MainUtils.getWidth(MoreReplyActivity.this)-itemThreathListImg.getLeft()*2-itemThreathListImg.getDividerWidth()*3)/4;
										AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams(widthL,MainUtils.getWidth(MoreReplyActivity.this)/4);
										convertView.setLayoutParams(params);
									}
								}
								((ImageView) convertView).setImageResource(R.drawable.bgoccupied);
								convertView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										ArrayList<String> imageUrls = new ArrayList<String>();
										for (int i = 0; i < list.size(); i++)
											imageUrls.add(i, list.get(i).getUrl());
										Intent intentnew = new Intent(MoreReplyActivity.this, ImagePagerActivity.class);
										intentnew.putExtra("image_urls", imageUrls);
										intentnew.putExtra("image_index", position);
										startActivity(intentnew);
									}
								});
								if (list.get(position) != null&& list.get(position).getUrl().length() > 2) {
									MainUtils.showImage((ImageView) convertView,list.get(position).getUrl(), true);
								}
								return convertView;
							}
						});
					}
					
					AVQuery<SQCommmentModel> commentQuery = new AVQuery<>("SQComment");
					commentQuery.include("from");
					commentQuery.include("to");
					commentQuery.orderByDescending("createdAt");
					// Comments are matched by pointer to the loaded post, which is why this query
					// can only start inside the first callback; from and to are included along
					// with it.
					commentQuery.whereEqualTo("posts", sqmodel);
					commentQuery.findInBackground(new FindCallback<SQCommmentModel>() {
						
						@Override
						public void done(List<SQCommmentModel> list, AVException e) {
							// An empty comment result leaves any earlier list and adapter in
							// place.
							if (e == null&&list!=null&& list.size()>0) {
								commentList.clear();
								commentList.addAll(list);
								messageListView.setAdapter(new CommentAdapter(getApplication(), commentList));
							}
							
						}
					});	
				}
			}
		});
		
	}
	
	class CommentAdapter extends TedoBaseAdapter<SQCommmentModel> {
		public CommentAdapter(Context context, List<SQCommmentModel> list) {
			super(context, list);
		}
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			SQCommmentModel commentModel = list.get(position);
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_message_playnew, parent, false);
			}
			TextView content = (TextView) ViewHolder.findViewById(convertView,R.id.commentContent);
			String string = commentModel.getNickName() + commentModel.getContent();
			SpannableString spannableString = new SpannableString(string);
			// The nickname prefix, from 0 to its length, gets the comment color; the content that
			// follows keeps the default color.
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.commentcolor)),0,commentModel.getNickName().length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			content.setText(""+spannableString);
			return convertView;
		}
	}
}
