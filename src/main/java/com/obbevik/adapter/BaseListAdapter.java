/*
 * Base for list adapters that keep their own item list. Callers replace or extend the items, each
 * change refreshes the attached view, and subclasses supply the row views.
 */
package com.obbevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表adapter基类，子类实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	/**
	 * The adapter owns this list. setDatas and addAll copy elements into it, so later changes to a
	 * caller's list do not reach the view.
	 */
	protected List<T> datas = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public List<T> getDatas() {
		return datas;
	}

	public void setDatas(List<T> datas) {
		// Clearing comes first, so passing this adapter's own list from getDatas would empty it
		// before the copy runs.
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public void addAll(List<T> datas) {
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever items are inserted or removed.
		return position;
	}
}
