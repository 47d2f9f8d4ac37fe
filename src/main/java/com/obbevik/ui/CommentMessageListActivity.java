/*
 * Lists JYComment records addressed to the current user, newest first, inside a pull-to-refresh
 * frame. updateData runs the query and, on success, replaces the ListView's adapter. It is called
 * when a refresh begins, from onResume, and once more through an automatic refresh posted 100 ms
 * after onCreate. Each row shows the sender's avatar, name, content, time and an unread marker.
 * Tapping a row marks the comment read, saves it in the background and opens Shop_DetailsActivity
 * for its goods.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.JYComment;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class CommentMessageListActivity extends BaseActivity {

	private TitleRelativeLayout titleplBar;

	private PtrClassicFrameLayout mPtrFrame;
	private ListView listView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment_message_list);
		titleplBar = (TitleRelativeLayout) findViewById(R.id.titleplBar);
		titleplBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleplBar.setText("评论消息");

		listView = (ListView) findViewById(R.id.rotate_header_grid_view);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_grid_view_frame);
		// header
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A refresh may start only when the list cannot scroll further up, as decided by
				// the library's default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// Tunes the pull: the drag is slowed by a resistance of 1.7, and the header must be pulled
		// to 1.2 times its height to trigger a refresh. With pull-to-refresh off, the refresh
		// starts on release rather than while pulling.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		// The 100 ms delay lets the layout attach before autoRefresh, which begins a refresh and
		// so calls updateData through onRefreshBegin.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);

		// A protected hook that receives the configured frame, so a subclass can override it.
		setupViews(mPtrFrame);

	}

	private void updateData() {
		final AVQuery<JYComment> commentQuery = AVQuery.getQuery("JYComment");
		// Only comments whose to field is the logged-in user are returned. Including goods, from
		// and to returns those pointers as full objects inside each comment.
		commentQuery.whereEqualTo("to", AVUser.getCurrentUser());
		commentQuery.orderByDescending("createdAt");
		commentQuery.include("goods");
		commentQuery.include("from");
		commentQuery.include("to");

		commentQuery.findInBackground(new FindCallback<JYComment>() {

			@Override
			public void done(final List<JYComment> commentList, AVException e) {

				// On an error the list keeps its adapter. refreshComplete below runs either way,
				// so the header always closes.
				if (e == null) {
					listView.setAdapter(new TedoBaseAdapter<JYComment>(
							getApplication(), commentList) {

						@Override
						public View getItemView(int position,
								View convertView, ViewGroup parent) {
							final JYComment comment = list.get(position);
							// Recycled rows are reused, and each child view is looked up through
							// ViewHolder.findViewById on the row.
							if (convertView == null) {
								convertView = mInflate.inflate(
										R.layout.item_comment_message, null);
							}

							ImageView orderAvatar = ViewHolder.findViewById(
									convertView, R.id.orderAvatar);

							// No image load starts when the comment has no avatar.
							if (comment.getAvatar() != null) {
								MainUtils.showImage(orderAvatar, comment
										.getAvatar().getUrl(), true);
							}

							TextView nickName = ViewHolder.findViewById(
									convertView, R.id.recent_content_text);

							nickName.setText(comment.getNickName());

							TextView recent_time_text_tip = ViewHolder
									.findViewById(convertView,
											R.id.recent_time_text_tip);

							// A non-empty from name shows the reply tag; otherwise the tag is
							// hidden. Both branches set the visibility, so a recycled row never
							// keeps the old state.
							if (!TextUtils.isEmpty(comment.getFromName())) {
								recent_time_text_tip.setText("回复您");
								recent_time_text_tip.setVisibility(View.VISIBLE);
							} else {
								recent_time_text_tip
										.setVisibility(View.GONE);
							}

							View unReadTip = ViewHolder.findViewById(
									convertView, R.id.unReadTip);
							
							// The unread marker is shown only for comments not yet read.
							if(comment.getIsRead()) {
								unReadTip.setVisibility(View.GONE);
							} else {
								unReadTip.setVisibility(View.VISIBLE);
							}

							TextView systemRecentMsg = ViewHolder.findViewById(
									convertView, R.id.systemRecentMsg);
							systemRecentMsg.setText(comment.getContent());

							TextView recent_time_text = ViewHolder
									.findViewById(convertView,
											R.id.recent_time_text);
							recent_time_text.setText(StringUtils.getTime(comment.getCreatedAt()));
							convertView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(
											CommentMessageListActivity.this,
											Shop_DetailsActivity.class);
									intent.putExtra("objectId",
											comment.getGoodsObjectId());
									// The read flag is changed locally and saved without waiting,
									// so the detail screen opens at once. The marker changes only
									// when the list is bound again, for example by the reload in
									// onResume.
									comment.setIsRead(true);
									comment.saveInBackground();
									startActivity(intent);
								}
							});

							return convertView;
						}
					});
				}
				mPtrFrame.refreshComplete();
			}
		});
	}

	protected void setupViews(PtrClassicFrameLayout ptrFrame) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every return to this screen, so read flags set by taps are shown. On first
		// start this query runs alongside the one from the posted autoRefresh.
		updateData();
	}
}
