/*
 * A plain ImageView that can be used from layout XML and adds no behaviour of its own.
 */
package com.obbevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 单张图片视图
 */
public class OneImage extends ImageView {

	public OneImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
