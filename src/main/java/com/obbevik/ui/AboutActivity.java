package com.obbevik.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayout;

public class AboutActivity extends BaseActivity {
	private TextView versionCode, goMarket;
	private TitleRelativeLayout mTitleRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		goMarket = (TextView) findViewById(R.id.goMarket);
		versionCode = (TextView) findViewById(R.id.versionCode);

		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		goMarket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到应用市场的本应用详情页
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
				// FLAG_ACTIVITY_NEW_TASK opens the market page in its own task rather than in this
				// screen's task.
				goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(goMarket);
			}
		});

		// If reading the version throws, the error is printed and the text keeps what the layout
		// set.
		try {
			versionCode.setText("版本号" + CommonMethod.getVersionCode(getApplication()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
