/*
 * Shows the trading terms screen in one of two modes chosen by the boolean display extra: true
 * shows the title bar and hides the agree container, and false does the reverse. The back button
 * finishes this screen and then opens the publish screen for a signed-in user, or the login screen
 * otherwise; tapping the title bar only finishes.
 */
package com.obbevik.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obbevik.R;
import com.obbevik.ui.publish.PublishActivity01;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.view.TitleRelativeLayout;

public class OneEjectActivity extends Activity {

	private Button lvBack;
	// 标题容器
	private TitleRelativeLayout titleTransaction;
	// 同意按钮
	private RelativeLayout relayAgree;
	// 开始页面传递的参数
	private Boolean bDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_eject);

		//代码块赋值
		bDisplay = getIntent().getExtras().getBoolean("display");
		lvBack = (Button) findViewById(R.id.lvBack);
		titleTransaction = (TitleRelativeLayout) findViewById(R.id.titleTransaction);
		relayAgree = (RelativeLayout) findViewById(R.id.relayAgree);

		lvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

				// finish runs before the next screen starts, so this screen is closed either way;
				// request code 222 goes with the publish screen.
				if (AVOSUtils.isUser()) {
					Intent intent = new Intent();
					intent.setClass(OneEjectActivity.this,
							PublishActivity01.class);
					startActivityForResult(intent, 222);
				} else {
					Intent intent = new Intent();
					intent.setClass(OneEjectActivity.this, LoginActivity.class);
					startActivity(intent);
				}

			}
		});

		titleTransaction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 开始页面的标题栏
		if (bDisplay) {
			relayAgree.setVisibility(View.GONE);
			titleTransaction.setVisibility(View.VISIBLE);
		} else {
			// 首页的交易条款
			relayAgree.setVisibility(View.VISIBLE);
			titleTransaction.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_one_eject, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other items fall to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
