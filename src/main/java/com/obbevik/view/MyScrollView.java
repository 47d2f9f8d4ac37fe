/*
 * A ScrollView that forwards each new vertical scroll offset to one optional listener.
 */
package com.obbevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动距离的ScrollView
 */
public class MyScrollView extends ScrollView {
	/**
	 * Holds a single listener. Setting another one replaces it, and setting null stops the
	 * callbacks.
	 */
	private OnScrollListener onScrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset t is passed on; the horizontal offset and the old values are
			// dropped.
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 滚动的回调接口
	 */
	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
