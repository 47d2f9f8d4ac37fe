// Replacement for the horizontal list library: the base of HorizontalListView, holding the row layout params.
package com.liu.hz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public abstract class AbsHorizontalListView extends HorizontalScrollView {

	public AbsHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
