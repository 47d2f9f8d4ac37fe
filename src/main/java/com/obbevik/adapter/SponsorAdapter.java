/*
 * Fills cells of a horizontal list with a product image and name, each cell sized to a fraction of
 * the screen width. The data comes from the RecommendStoreModel at the cell's position; the
 * recommend object at that same position is read as an ECGoods. Cells are recycled through a
 * holder stored in the view's tag.
 */
package com.obbevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevik.R;
import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalListView;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.ECGoods;
import com.valderio.consult.model.RecommendStoreModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.GridViewForScrollView;

import java.util.ArrayList;

public class SponsorAdapter extends TedoBaseAdapter {

	public SponsorAdapter(Context context, ArrayList list) {
		super(context, list);
	}

	@Override
	public View getItemView(final int position, View convertView,ViewGroup parent) {
		ViewHolder viewHolder;
		// The list must hold RecommendStoreModel items here; any other type makes this cast throw.
		final RecommendStoreModel model=(RecommendStoreModel) list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflate.inflate(R.layout.item_sponsor, null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			// Width is the screen width divided by 3.5 and truncated, e.g. 1080 / 3.5 = 308.57,
			// which gives 308, and the height fills the parent. This is set only when a cell is
			// first inflated, so recycled cells keep it.
			AbsHorizontalListView.LayoutParams params = new AbsHorizontalListView.LayoutParams((int) (MainUtils.getWidth(context)/3.5), ViewGroup.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The same position indexes both the outer list and this model's recommend objects.
		// getRecommendObjects() must therefore have more than position entries, and those entries
		// must be ECGoods.
		viewHolder.name.setText(((ECGoods)model.getRecommendObjects().get(position)).getName());

		// getGoodsBanner() must not be null, since getUrl() is called on it directly.
		MainUtils.showImage(viewHolder.imageView,((ECGoods)model.getRecommendObjects().get(position)).getGoodsBanner().getUrl(), true);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			}
		});

		return convertView;
	}
	
	private static class ViewHolder {
		ImageView isImageBack;
		public ImageView imageView;
		public TextView name;
		public TextView local;
		public TextView time;
		public ImageView image;
		GridViewForScrollView itemAnimationRecommend;
		HorizontalListView itemAnimationRecommendNew;
		TextView price,item_shop_marked,item_shop_marked_bk;
		LinearLayout moreRecommend;
	}

}
