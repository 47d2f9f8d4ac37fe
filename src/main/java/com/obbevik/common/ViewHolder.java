/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so each id is searched in
 * the view hierarchy only once per row.
 */
package com.obbevik.common;

import android.util.SparseArray;
import android.view.View;

/**
 * 在行视图的 tag 中缓存子视图，避免重复 findViewById
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View view, int id) {
		// The row's tag must hold nothing else, because any other tag object makes this cast fail.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
