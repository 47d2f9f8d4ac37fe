// Replacement for the horizontal list library: a scrolling row of the adapter's views that follows its data changes.
package com.liu.hz.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends AbsHorizontalListView {

	private LinearLayout row;
	private ListAdapter adapter;
	private int dividerWidth;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillRow();
	}

	public int getDividerWidth() {
		return dividerWidth;
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		GradientDrawable divider = new GradientDrawable();
		divider.setSize(width, 0);
		row.setDividerDrawable(divider);
	}

	private void fillRow() {
		row.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}
}
