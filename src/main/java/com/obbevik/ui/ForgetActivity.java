/*
 * Resets a password with an SMS code. Tapping the code button with an 11-character phone number
 * requests a reset code. On success the step button is enabled, and a Timer drives a 60-second
 * countdown on the code button through handle. Tapping the step button checks the code and both
 * password fields, then resets the password with that code and closes the screen on success.
 * dialog is shown while a request runs and is dismissed in each of its outcomes.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码
 * 
 */

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtn_step; // 下一步
	private Button token; // 获取验证码

	private EditText phone; // 手机号

	private EditText regit_pwd_01; // 密码
	private EditText regit_pwd_02; // 确认密码
	Intent intent;

	private String number;// 手机号码
	/**
	 * Seconds shown on the code button; handle counts it from 60 down to 0, then restores 60 for
	 * the next request.
	 */
	private int timeCount = 60;

	private Timer timer;
	private EditText mcode;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		dialog = CommonMethod.showMyDialog(this);
		initView();
	}

	private void initView() {
		mBtn_step = (Button) findViewById(R.id.mBtn_step);
		token = (Button) findViewById(R.id.regit_token);

		phone = (EditText) findViewById(R.id.username_edit01);
		mcode = (EditText) findViewById(R.id.mCodeEdit);
		regit_pwd_01 = (EditText) findViewById(R.id.regit_pwd_01);
		regit_pwd_02 = (EditText) findViewById(R.id.regit_pwd_02);
		mBtn_step.setOnClickListener(this);
		token.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		intent = new Intent();
		switch (v.getId()) {
		case R.id.regit_token:
			number = phone.getText().toString();
			// Only an 11-character number starts a request; any other length does nothing and
			// shows no message.
			if (number.length() == 11) {
				dialog.show();
				sendCode();
			}
			break;
		case R.id.mBtn_step:
			dialog.show();
			number = phone.getText().toString();
			final String strcode = mcode.getText().toString().trim();
			if (TextUtils.isEmpty(strcode)) {
				dialog.dismiss();
				MainUtils.showToast(this.getApplication(), "验证码不能为空！");
				break;
			}
			final String prePwd = regit_pwd_01.getText().toString().trim();
			String postPwd = regit_pwd_02.getText().toString().trim();
			// The new password must be at least 6 characters after trimming and must match the
			// confirmation field exactly.
			if (prePwd.length() >= 6 && prePwd.equals(postPwd)) {
				AVUser.resetPasswordBySmsCodeInBackground(strcode, prePwd,
						new UpdatePasswordCallback() {
							public void done(AVException e) {
								dialog.dismiss();
								// On failure the dialog closes without a message and the screen
								// stays open.
								if (e == null) {
									MainUtils.showToast(
											ForgetActivity.this.getApplication(), "成功");
									finish();
								}
							}
						});
			} else {
				dialog.dismiss();
				MainUtils.showToast(this.getApplication(), "请检查输入！");
			}
			break;
		}
	}

	private void sendCode() {
		AVUser.requestPasswordResetBySmsCodeInBackground(
				phone.getText().toString(), new RequestMobileCodeCallback() {
					@Override
					public void done(AVException e) {
						dialog.dismiss();
						if (e == null) {
							setTokenDisenable();
						} else {
							MainUtils.showToast(ForgetActivity.this.getApplication(),
									"您还没有注册！");
						}
					}
				});
	}

	public void setTokenDisenable() {
		mBtn_step.setEnabled(true);
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handle.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows 60, 59, down to 0 over 61 ticks with the button disabled; the 62nd tick
			// cancels the Timer and re-enables the button with the retry label.
			if (timeCount >= 0) {
				token.setText(timeCount + "");
				timeCount--;
				token.setEnabled(false);
			} else {
				timeCount = 60;
				timer.cancel();
				token.setEnabled(true);
				token.setText("重新获取");
			}
		}

	};

	public void finishActivity(View view) {
		finish();
	}
}
