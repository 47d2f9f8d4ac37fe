/*
 * Shows a list of featured stores as full-width banners. The banners are loaded from the
 * "ECTopStore" class, restricted to type 2 and ordered by "sort" from highest to lowest.
 * onCreateView builds the view only once and keeps it in rootView, but it calls filledData_Shop on
 * every call, so each return to the fragment reloads the list. filledData_Shop runs the query in
 * an AsyncTask and fills recommendFeaturd in the background. Back on the main thread, it installs
 * an adapter whose rows open the store, or its extra image, in another activity. A dialog stays up
 * for the whole load.
 */
package com.obbevik.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.ui.ApexZhangActivity;
import com.obbevik.ui.MyStoreActivity;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.RecommendStoreModel;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.GridViewForScrollView;
import com.valderio.consult.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class FeaturrdsFragment extends Fragment{
	private View rootView;
	private ListViewForScrollView featurdslistView;
	private int index;
	private Boolean isImages=false;
	/**
	 * Replaced by a new list at the start of each load, then read by the adapter that is built
	 * when that load ends.
	 */
	private ArrayList<RecommendStoreModel> recommendFeaturd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frgment_featurrds, null);
			featurdslistView= (ListViewForScrollView) rootView.findViewById(R.id.featurdslistView);
		} 
		// The hosting activity must be started with extras; getExtras() returns null otherwise,
		// and these calls throw.
		getActivity().getIntent().getExtras().getInt("strShop");
		index = getActivity().getIntent().getExtras().getInt("index");
		filledData_Shop();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	private void filledData_Shop() {
		final Dialog dialogss = CommonMethod.showMyDialog(getActivity());
		dialogss.show();
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				// Any exception is returned instead of thrown, so onPostExecute can show its
				// message; a null result means success.
				try {
					recommendFeaturd=new ArrayList<RecommendStoreModel>();
					AVQuery<AVObject> query = AVQuery.getQuery("ECTopStore");
					// Loads each row's linked store object along with the row.
					query.include("store");
					query.orderByDescending("sort");
					query.whereEqualTo("type", 2);
					List<AVObject> list = query.find();
					for (AVObject avObject : list) {
						RecommendStoreModel storeData=new  RecommendStoreModel();
						storeData.setName(avObject.getString("name"));
						// The "banner" file fills the row's main picture; the "image" file below
						// is used only by the extra button.
						if (avObject.getAVFile("banner")!=null) {
							storeData.setImage(avObject.getAVFile("banner").getUrl());
						}
						// A row with no store throws here, and the catch then fails the whole
						// load, not just that row.
						storeData.setStoreId(avObject.getAVObject("store").getObjectId());
						storeData.setIsImage(avObject.getBoolean("isImage"));
						if (avObject.getAVFile("image")!=null) {
							storeData.setImageZhangxiaohe(avObject.getAVFile("image").getUrl());
						}
						recommendFeaturd.add(storeData);
					}
				} catch (Exception e) {
					return e;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				// The user has left the screen: its dialog went with it and there is nothing to fill.
				if (getActivity() == null) {
					return;
				}
				dialogss.dismiss();
				// On failure the list keeps whatever adapter it already had, and only the error
				// text is shown.
				if (e==null) {
					featurdslistView.setAdapter(new TedoBaseAdapter<RecommendStoreModel>(getActivity(), recommendFeaturd) {
						@Override
						public View getItemView(final int position, View convertView, ViewGroup parent) {
							final ViewHolder viewHolder;
							// The row's own model, so a row recycled for another position, or read
							// while a new load refills recommendFeaturd, shows and opens this one.
							final RecommendStoreModel data = list.get(position);
							if (convertView == null) {
								viewHolder = new ViewHolder();
								convertView = mInflate.inflate(R.layout.item_featurrds, null);
								viewHolder.image = (ImageView) convertView.findViewById(R.id.item_featurrds);
								viewHolder.isImageBack = (ImageView) convertView.findViewById(R.id.isImageBack);
								// Rows are as wide as MainUtils.getWidth reports and 9/16 of that
								// tall, in integer math: a width of 1080 gives 1080*9/16 = 607.
								// Only newly inflated rows get these params; recycled rows keep
								// theirs.
								AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(MainUtils.getWidth(getActivity()), MainUtils.getWidth(getActivity())*9/16);
								convertView.setLayoutParams(layoutParams);
								convertView.setTag(viewHolder);
							} else {
								viewHolder = (ViewHolder) convertView.getTag();
							}
							// Runs for new and recycled rows alike. The image, the button and their
							// click targets are rebound to the current position every time.
							isImages=data.getIsImage();
							// isImages holds only the flag of the row bound last; each row reads
							// its own value from data.
							if (isImages) {
								viewHolder.isImageBack.setVisibility(View.VISIBLE);
							}else {
								viewHolder.isImageBack.setVisibility(View.GONE);
							}
							// Opens ApexZhangActivity with this row's "image" file URL as
							// "imageZhang".
							viewHolder.isImageBack.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), ApexZhangActivity.class);
									intent.putExtra("imageZhang", data.getImageZhangxiaohe());
									startActivity(intent);
								}
							});
							MainUtils.showImage(viewHolder.image, data.getImage(),true);
							// Tapping the banner opens MyStoreActivity for this row's store, by
							// object id.
							viewHolder.image.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), MyStoreActivity.class);
									intent.putExtra("storeId",data.getStoreId() );
									startActivity(intent);
								}
							});
							return convertView;
						}
					});
				}else {
					MainUtils.showToast(getActivity(), e.getLocalizedMessage());
				}
			}
		}.execute();
	}
	/**
	 * Only image and isImageBack are looked up and used in this class.
	 */
	private static class ViewHolder{
		ImageView image;
		TextView name;
		TextView  price;
		LinearLayout  moreRecommend;
		TextView item_shop_marked;
		TextView item_shop_marked_bk;
		GridViewForScrollView itemAnimationRecommend;
		ImageView isImageBack;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics span that onResume opens under the same tag, so each start is paired
		// with an end.
		AVAnalytics.onFragmentEnd("my-list-fragment");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("my-list-fragment");
	}
}
