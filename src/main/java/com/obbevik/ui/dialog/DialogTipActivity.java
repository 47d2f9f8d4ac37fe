package com.obbevik.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obbevik.R;

/**
 * 首次进入时的提示，点击关闭
 */
public class DialogTipActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_tip);
		findViewById(R.id.dialogTipLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
