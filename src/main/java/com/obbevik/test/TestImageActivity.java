/*
 * Shows the test_imageview layout and nothing more; TestActivity's button opens it.
 */
package com.obbevik.test;

import android.os.Bundle;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;

public class TestImageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_imageview);
	}
}
