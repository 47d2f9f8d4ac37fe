package com.obbevik.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obbevik.R;

/**
 * 首次进入社区时的提示，点击关闭
 */
public class DialogRightActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_right);
		findViewById(R.id.dialogRightLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
