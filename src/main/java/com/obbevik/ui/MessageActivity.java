/*
 * Message center with four entries, for chat, system, order and comment messages, each opening its
 * own list screen. It also offers a static unread-count query that other screens can call without
 * an instance. The query counts ECMessage objects addressed to the current user with isRead false,
 * and passes the number to the callback on success.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayout;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity implements OnClickListener {
	private TitleRelativeLayout mTitleRelativeLayout;
	private TextView mChatMessage, mSystemMessage, mOrderMessage, mCommentMessage;

	/**
	 * 未读消息数回调
	 */
	public interface OnCountCallBack {
		void getCount(int count);
	}

	/**
	 * 当前用户收到的未读消息数
	 */
	public static void getMessageCount(final OnCountCallBack callBack) {
		// The callback runs only when the count succeeds. On an error it is never called, so
		// callers keep whatever count they showed before.
		AVQuery<AVObject> query = AVQuery.getQuery("ECMessage");
		query.whereEqualTo("receiver", AVUser.getCurrentUser());
		query.whereEqualTo("isRead", false);
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, AVException e) {
				if (e == null) {
					callBack.getCount(count);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText("我的消息");
		mTitleRelativeLayout.setImageOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mChatMessage = (TextView) findViewById(R.id.mChatMessage);
		mSystemMessage = (TextView) findViewById(R.id.mSystemMessage);
		mOrderMessage = (TextView) findViewById(R.id.mOrderMessage);
		mCommentMessage = (TextView) findViewById(R.id.mCommentMessage);
		mChatMessage.setOnClickListener(this);
		mSystemMessage.setOnClickListener(this);
		mOrderMessage.setOnClickListener(this);
		mCommentMessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, and the target class is chosen by the clicked view's id.
		Intent mIntent = new Intent();
		if (v.getId() == R.id.mChatMessage) {
			mIntent.setClass(this, ChatMessageListActivity.class);
		} else if (v.getId() == R.id.mSystemMessage) {
			mIntent.setClass(this, SystemMessageListActivity.class);
		} else if (v.getId() == R.id.mOrderMessage) {
			mIntent.setClass(this, OrderMessageListActivity.class);
		} else {
			mIntent.setClass(this, CommentMessageListActivity.class);
		}
		startActivity(mIntent);
	}
}
