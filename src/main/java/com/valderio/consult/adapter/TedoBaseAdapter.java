/*
 * Positions index the list passed to the constructor. That list is kept by reference, so later
 * changes to it appear after notifyDataSetChanged.
 */
package com.valderio.consult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list; subclasses build each row in getItemView.
 */
public abstract class TedoBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;
	/**
	 * Built once from the constructor's context; subclasses inflate their rows with it.
	 */
	protected LayoutInflater mInflate;

	public TedoBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		mInflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when its row moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
