/*
 * Feedback form. The title bar's submit text trims the input, rejects empty text, and saves an
 * ECOpinion object in the background while a progress dialog shows. Success thanks the user and
 * closes; failure keeps the text and shows the error.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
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
 * 意见反馈
 */
public class OpinionActivity extends BaseActivity {
	private TitleRelativeLayout mTitleRelativeLayout;
	private EditText opinionEdit;
	private Dialog note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_feedback);
		note = CommonMethod.showMyDialog(OpinionActivity.this);
		opinionEdit = (EditText) findViewById(R.id.opinionEdit);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText("意见反馈");
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleRelativeLayout.addTextView("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(opinionEdit.getText().toString().trim())) {
					MainUtils.showToast(getApplication(), "内容不能为空！");
					return;
				}
				note.show();
				AVObject opinion = new AVObject("ECOpinion");
				// The saved content is the trimmed text, read again from the field.
				opinion.put("content", opinionEdit.getText().toString().trim());
				// Guests may submit too. Unlike CommonActivity, no installation is stored for a
				// guest, so anonymous feedback carries no sender at all.
				if (AVOSUtils.isUser()) {
					opinion.put("user", AVUser.getCurrentUser());
				}
				opinion.saveInBackground(new SaveCallback() {
					public void done(AVException e) {
						// Dismissed before either branch, so the dialog never stays up after a
						// reply.
						note.dismiss();
						if (e == null) {
							MainUtils.showToast(getApplication(), "感谢您的反馈！");
							finish();
						} else {
							MainUtils.showToast(getApplication(), e.getLocalizedMessage());
						}
					}
				});
			}
		});
	}
}
