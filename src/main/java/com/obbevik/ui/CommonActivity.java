/*
 * Comment composer. The title bar's send text checks the input, then saves an ECComment object
 * tied to the commentId extra in the background. On success it returns result code 400 to the
 * caller and closes. One progress dialog is shown before the save and dismissed in the callback
 * whatever the outcome.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

/**
 * 发表评论，需要传入commentId（商品、店铺、活动或赞助商的id）
 */
public class CommonActivity extends BaseActivity {
	private String commentId;
	private EditText commentContentEdit;
	private TitleRelativeLayout mTitleRelativeLayout;
	private Dialog note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_comment);
		// The commentId extra must be present, because getExtras() returns null when the starter
		// attached no extras.
		commentId = getIntent().getExtras().getString("commentId");
		note = CommonMethod.showMyDialog(CommonActivity.this);

		commentContentEdit = (EditText) findViewById(R.id.commentContentEdit);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText("评论");
		mTitleRelativeLayout.addTextView("发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not trimmed here, so only a truly empty field is rejected.
				if (TextUtils.isEmpty(commentContentEdit.getText().toString())) {
					MainUtils.showToast(getApplication(), "内容不能为空！");
					return;
				}
				note.show();
				AVObject comment = new AVObject("ECComment");
				comment.put("itemId", commentId);
				comment.put("content", commentContentEdit.getText().toString());
				// 未登录时以设备身份匿名评论
				if (AVOSUtils.isUser()) {
					// A logged-in comment stores the user, while a guest comment stores the device
					// installation instead; never both.
					comment.put("commentUser", AVUser.getCurrentUser());
				} else {
					comment.put("installation", AVInstallation.getCurrentInstallation());
				}
				comment.saveInBackground(new SaveCallback() {
					public void done(AVException e) {
						note.dismiss();
						if (e == null) {
							MainUtils.showToast(getApplication(), "评论成功！");
							// The starting activity receives result code 400 with no extras. A
							// failed save leaves the screen open with the text, so it can be sent
							// again.
							setResult(400, new Intent());
							finish();
						} else {
							MainUtils.showToast(getApplication(), e.getLocalizedMessage());
						}
					}
				});
			}
		});
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
