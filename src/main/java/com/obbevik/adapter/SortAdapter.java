/*
 * Shows stores as a list grouped by the first letter of their sort key, prints the letter only on
 * the first row of each group, and opens the store page on tap. A group's header goes on the first
 * row found with a matching letter, so the list must already be sorted by that letter.
 * updateListView swaps in a new list and redraws.
 */
package com.obbevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevik.R;
import com.obbevik.ui.MyStoreActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.StoreModel;
import com.valderio.consult.utils.MainUtils;

import java.util.List;

/**
 * 按拼音首字母分组的店铺列表，每组第一行显示字母，点击进入店铺
 */
public class SortAdapter extends TedoBaseAdapter<StoreModel> {

	public SortAdapter(Context context, List<StoreModel> list) {
		super(context, list);
	}

	/**
	 * 数据变化时更新ListView
	 */
	public void updateListView(List<StoreModel> list) {
		// The adapter keeps the given list itself rather than a copy, so the caller's later edits
		// show on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflate.inflate(R.layout.item_sort_store, null);
			viewHolder = new ViewHolder();
			viewHolder.letter = (TextView) convertView.findViewById(R.id.sortLetter);
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.sortLogo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.sortName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final StoreModel model = list.get(position);
		// 每组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.letter.setVisibility(View.VISIBLE);
			viewHolder.letter.setText(model.getSortLetters());
		} else {
			viewHolder.letter.setVisibility(View.GONE);
		}
		viewHolder.name.setText(model.getName());
		// Stores without an image path get the launcher icon, which also replaces any logo left
		// from a recycled row.
		if (model.getImagePath() != null) {
			MainUtils.showImage(viewHolder.logo, model.getImagePath(), true);
		} else {
			viewHolder.logo.setImageResource(R.drawable.ic_launcher);
		}
		// The listener is set again on every bind, so a recycled row opens the store it now shows,
		// passed as the storeId extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MyStoreActivity.class);
				intent.putExtra("storeId", model.getStoreId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 根据位置获取分组字母的char值
	 */
	private int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分组字母的char值获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// This scans linearly from the top, so every header check can cost a full pass over the
		// list. It returns -1 when no row starts with that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private static class ViewHolder {
		TextView letter;
		ImageView logo;
		TextView name;
	}
}
