/*
 * Shows the test_activity layout with one button that opens TestImageActivity through an explicit
 * Intent.
 */
package com.obbevik.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;

public class TestActivity extends BaseActivity {
	private Button testImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);

		testImageView = (Button) findViewById(R.id.showScrollView);
		// Each tap starts a new TestImageActivity on top of this one.
		testImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TestActivity.this, TestImageActivity.class);
				startActivity(intent);
			}
		});
	}
	

}
