package com.obbevik.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;

/**
 * 查看大图，需要传入imageUrl；点击关闭
 */
public class ImageViewActivity extends BaseActivity {
	private ImageView mImageShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		mImageShow = (ImageView) findViewById(R.id.mImageShow);
		MainUtils.showImage(mImageShow, getIntent().getExtras().getString("imageUrl"), true);
		mImageShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
