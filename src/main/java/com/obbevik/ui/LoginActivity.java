/*
 * Login screen. onClick serves both the login button and the forgot-password link, switching on
 * the view id. Login trims both fields, shows the progress dialog and signs in in the background.
 * The dialog is dismissed in the callback; success closes the screen, while any error shows a
 * single wrong-credentials message.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TitleRelativeLayout mTitleRelativeLayout;
	private EditText loginName; // 手机号或用户名
	private EditText loginPwd; // 密码
	private Button mBtn_login;
	private TextView mForget; // 忘记密码
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The dialog is created once here and reused for every login attempt.
		dialog = CommonMethod.showMyDialog(this);
		initView();
	}

	private void initView() {
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText("登录");
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginName = (EditText) findViewById(R.id.loginName);
		loginPwd = (EditText) findViewById(R.id.loginPwd);
		mBtn_login = (Button) findViewById(R.id.mBtn_login);
		mForget = (TextView) findViewById(R.id.mForget);
		mBtn_login.setOnClickListener(this);
		mForget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_login:
			String name = loginName.getText().toString().trim();
			// The password is trimmed as well, so leading or trailing spaces are never sent.
			String pwd = loginPwd.getText().toString().trim();
			// Empty input breaks out of the switch without showing the dialog or starting a
			// request.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
				MainUtils.showToast(getApplication(), "账号和密码不能为空！");
				break;
			}
			dialog.show();
			AVUser.logInInBackground(name, pwd, new LogInCallback<AVUser>() {
				@Override
				public void done(AVUser user, AVException e) {
					dialog.dismiss();
					// Both the error and the user are checked. Any failure, including a network
					// error, shows the same credentials message.
					if (e == null && user != null) {
						MainUtils.showToast(getApplication(), "登录成功");
						// finish() returns to the screen that opened login, with no result set.
						finish();
					} else {
						MainUtils.showToast(getApplication(), "账号或密码错误！");
					}
				}
			});
			break;
		case R.id.mForget:
			// The forgot-password screen opens on top, and this screen stays underneath it.
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, ForgetActivity.class);
			startActivity(intent);
			break;
		}
	}
}
