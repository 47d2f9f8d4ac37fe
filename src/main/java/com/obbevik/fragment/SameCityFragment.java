/*
 * Grid of goods still for sale, most recently updated first, loaded once from the JYGoods class
 * and handed to GoodsAdapter. The view is kept across recreations, and onDestroyView detaches it
 * from its old parent so it can be attached again.
 */
package com.obbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.adapter.GoodsAdapter;
import com.obbevik.item.JYGoodsModel;

import java.util.List;

/**
 * 精选：正在出售中的闲置商品，点击进入商品详情（GoodsAdapter）
 */
public class SameCityFragment extends Fragment {
	private View rootView;
	private GridView sameCityGrid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_same_city_goods, null);
			sameCityGrid = (GridView) rootView.findViewById(R.id.sameCityGrid);
			// Loading happens only here, so the list refreshes only when a new fragment instance
			// builds its view.
			fillSameCity();
		}
		return rootView;
	}

	private void fillSameCity() {
		AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
		query.whereEqualTo("sold", false);// 正在出售中的货物
		query.include("images");// 包含所有的图片
		query.whereExists("owner");// 防止闪退
		query.orderByDescending("updatedAt");
		query.findInBackground(new FindCallback<JYGoodsModel>() {
			@Override
			public void done(List<JYGoodsModel> list, AVException e) {
				// A failed query is ignored and leaves the grid empty without a message.
				if (e == null) {
					sameCityGrid.setAdapter(new GoodsAdapter(getActivity(), list));
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
}
