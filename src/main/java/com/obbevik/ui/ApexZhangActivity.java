/*
 * Reuses ImageViewActivity with its own layout and image view, reading the picture from the
 * imageZhang extra.
 */
package com.obbevik.ui;

import com.obbevik.R;

/**
 * 精选店铺的附图，需要传入imageZhang；点击关闭
 */
public class ApexZhangActivity extends ImageViewActivity {

	public ApexZhangActivity() {
		super(R.layout.activity_apex_zhang, R.id.mImageZhang, "imageZhang");
	}
}
