/*
 * Adds only a constructor to ListViewForScrollView, so it measures to the height of all its rows.
 */
package com.valderio.consult.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在 ScrollView 中的 ListView，按全部内容的高度测量
 */
public class ScollerListView extends ListViewForScrollView {

	public ScollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
