package com.obbevik.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;

/**
 * 精选店铺的附图，需要传入imageZhang；点击关闭
 */
public class ApexZhangActivity extends BaseActivity {
	private ImageView mImageZhang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apex_zhang);
		mImageZhang = (ImageView) findViewById(R.id.mImageZhang);
		MainUtils.showImage(mImageZhang, getIntent().getExtras().getString("imageZhang"), true);
		mImageZhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
