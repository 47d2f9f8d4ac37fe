/*
 * Shows the store's goods as a grid, most recently updated first, and opens the shop page for a
 * tapped item. The view and the one-time cloud load are built on the first onCreateView and reused
 * afterwards. onDestroyView detaches the retained view from its old parent so it can be attached
 * again. The query result is kept in goodsList, which the click handler reads.
 */
package com.obbevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.StringUtils;
import com.obbevik.ui.ShopActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.ECGoods;
import com.valderio.consult.utils.MainUtils;

import java.util.List;

/**
 * 漫控集合店：商城的商品（ECGoods）以网格显示，点击进入ShopActivity
 */
public class AnimationFragment extends Fragment {
	private View rootView;
	private GridView animationGrid;
	private List<ECGoods> goodsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing rootView keeps the loaded grid and avoids a second query when the fragment's
		// view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_animation_mall, null);
			animationGrid = (GridView) rootView.findViewById(R.id.animationGrid);
			animationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// goodsList is set only once the query succeeds, and the grid has no adapter
					// before that, so no click can arrive earlier.
					ECGoods goods = goodsList.get(position);
					Intent intent = new Intent();
					intent.setClass(getActivity(), ShopActivity.class);
					intent.putExtra("gid", goods.getObjectId());
					intent.putExtra("index", 1);
					// The store id is sent only when the goods has a store. loadData includes the
					// store, so its object id is available here without another request.
					if (goods.getAVObject("store") != null) {
						intent.putExtra("storeId", goods.getAVObject("store").getObjectId());
					}
					startActivity(intent);
				}
			});
			loadData();
		}
		return rootView;
	}

	/**
	 * 加载商城的商品，最新的在前
	 */
	private void loadData() {
		AVQuery<ECGoods> query = AVQuery.getQuery("ECGoods");
		query.include("store");
		query.orderByDescending("updatedAt");
		query.findInBackground(new FindCallback<ECGoods>() {
			@Override
			public void done(List<ECGoods> list, AVException e) {
				// A failed query shows its message as a toast. A null list without an error leaves
				// the grid as it was.
				if (e == null && list != null) {
					goodsList = list;
					animationGrid.setAdapter(new TedoBaseAdapter<ECGoods>(getActivity(), goodsList) {
						@Override
						public View getItemView(int position, View convertView, ViewGroup parent) {
							ViewHolder viewHolder;
							if (convertView == null) {
								viewHolder = new ViewHolder();
								convertView = mInflate.inflate(R.layout.item_animation_mall_goods, null);
								viewHolder.image = (ImageView) convertView.findViewById(R.id.item_mall_image);
								viewHolder.name = (TextView) convertView.findViewById(R.id.item_mall_name);
								viewHolder.price = (TextView) convertView.findViewById(R.id.item_mall_price);
								convertView.setTag(viewHolder);
							} else {
								viewHolder = (ViewHolder) convertView.getTag();
							}
							ECGoods goods = list.get(position);
							viewHolder.name.setText(goods.getName());
							// Prices show two decimals, so 12.5 reads "￥12.50".
							viewHolder.price.setText("￥" + StringUtils.setDoublePrice(goods.getSellPrice()));
							// The image load is skipped for goods without a banner.
							if (goods.getGoodsBanner() != null) {
								MainUtils.showImage(viewHolder.image, goods.getGoodsBanner().getUrl(), true);
							}
							return convertView;
						}
					});
				} else if (e != null) {
					MainUtils.showToast(getActivity(), e.getLocalizedMessage());
				}
			}
		});
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView price;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
}
