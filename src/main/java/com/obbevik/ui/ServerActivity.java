/*
 * Static purchase-notes page. It only sets the title and closes when the title bar's back image is
 * tapped; all the text shown comes from the layout itself.
 */
package com.obbevik.ui;

import android.os.Bundle;
import android.view.View;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.view.TitleRelativeLayout;

/**
 * 购买须知
 */
public class ServerActivity extends BaseActivity {
	private TitleRelativeLayout mTitleRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_info);
		mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
		mTitleRelativeLayout.setText("购买须知");
		mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
