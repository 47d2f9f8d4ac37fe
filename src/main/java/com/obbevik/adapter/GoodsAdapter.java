/*
 * Binds goods entries to recycled list rows, using a view holder cached in each row's tag. Each
 * row shows a banner image, formatted price, name, city and formatted date. The city and date
 * views are hidden when their values are null. Tapping the image or anywhere on the row starts
 * Shop_DetailsActivity with status 1 and the entry's objectId.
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
import com.obbevik.common.StringUtils;
import com.obbevik.item.JYGoodsModel;
import com.obbevik.ui.Shop_DetailsActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.MainUtils;

import java.util.List;

public class GoodsAdapter extends TedoBaseAdapter<JYGoodsModel> {
	private Context mContext;
	/**
	 * Overwritten on every getItemView call, so it holds only the row bound most recently. The
	 * click listeners therefore read list.get(position) instead of this field.
	 */
	JYGoodsModel model;

	public GoodsAdapter(Context context, List list) {
		super(context, list);
		mContext = context;
	}

	@Override
	public View getItemView(final int position, View convertView,
			ViewGroup parent) {
		model = list.get(position);
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflate
					.inflate(R.layout.item_transaction_shop_line, null);
			viewHolder = new ViewHolder();
			viewHolder.goodsImage = (ImageView) convertView
					.findViewById(R.id.item_shop_image);
			viewHolder.costPrice = (TextView) convertView
					.findViewById(R.id.item_shop_price);
			viewHolder.goodsName = (TextView) convertView
					.findViewById(R.id.item_shop_name);
			viewHolder.city = (TextView) convertView.findViewById(R.id.city);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.item_linAll = (LinearLayout) convertView
					.findViewById(R.id.item_linAll);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (model.getBanner() != null) {
			MainUtils.showImage(viewHolder.goodsImage, model.getBanner()
					.getUrl(), true);
		}
		// getPrice() must not be null here, since doubleValue() is called on it directly.
		viewHolder.costPrice.setText(StringUtils.setDoublePrice(model
				.getPrice().doubleValue()));
		viewHolder.city.setText(model.getCity());
		// Both branches set visibility because a recycled row may still carry the state of a
		// different entry.
		if (model.getCity() == null) {
			viewHolder.city.setVisibility(View.GONE);
		}else {
			viewHolder.city.setVisibility(View.VISIBLE);	
		}
		
		// The date follows the same rule: it is shown and formatted only when present, otherwise
		// it is hidden.
		if (model.getPolishDate() != null) {
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.time.setText(StringUtils.getTime(model.getPolishDate()));
		}else {
			viewHolder.time.setVisibility(View.GONE);
		}
		viewHolder.goodsName.setText(model.getName());

		// Both listeners are set again on every bind, so a recycled row opens the entry at its
		// current position.
		viewHolder.goodsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("status", 1);
				intent.putExtra("objectId", list.get(position).getObjectId());
				intent.setClass(mContext, Shop_DetailsActivity.class);
				// NEW_TASK allows mContext to be a context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		viewHolder.item_linAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("status", 1);
				intent.putExtra("objectId", list.get(position).getObjectId());
				intent.setClass(mContext, Shop_DetailsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView goodsImage;
		private TextView goodsName;
		private TextView costPrice;
		private TextView time;
		private TextView location;
		private TextView city;
		private TextView goodsTime;
		private LinearLayout item_linAll;

	}

}
