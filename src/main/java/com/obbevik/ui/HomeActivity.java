/*
 * Launch screen with no layout of its own. It immediately opens IndexActivity with index 1 and
 * BrandShop 6, then finishes, so Back from IndexActivity does not return here.
 */
package com.obbevik.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valderio.consult.ui.BaseActivity;

/**
 * 启动页：打开首页的闲置交易栏目
 */
public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.putExtra("index", 1);
		intent.putExtra("BrandShop", 6);
		intent.setClass(HomeActivity.this, IndexActivity.class);
		startActivity(intent);
		finish();
	}
}
