/*
 * Shows every ECSponsor record fetched from the AVOS Cloud backend as a grid of logo-and-name
 * cells, and sends a logo tap either to a sponsor's activity or to the sponsor page. onCreate
 * starts one background query. Its callback copies each result into the SponsorModel list in
 * strList and only then sets the adapter, so the grid has no adapter until the query returns.
 * Tapping a sponsor flagged showActivity runs a second query for a matching ECActivityNew record
 * behind a dialog and opens ShowActivity; other sponsors open SponsorActivity with the sponsor id.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.model.SponsorModel;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MoreSponsor extends BaseActivity {
	private TitleRelativeLayout mtitle_relative;
	private GridView moreSponsor;
	/**
	 * Filled only inside the query callback and then read by the adapter and click handlers by
	 * position; it stays null if the query fails or finds nothing.
	 */
	private ArrayList<SponsorModel> strList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_sponsor);
		mtitle_relative = (TitleRelativeLayout) findViewById(R.id.mtitle_relative);

		// The title bar's image closes this screen.
		mtitle_relative.setImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		moreSponsor = (GridView) findViewById(R.id.moreSponsor);

		AVQuery<AVObject> query = AVQuery.getQuery("ECSponsor");
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				// On an error, a null list or zero rows, no adapter is set and the grid stays
				// empty.
				if (e == null && avObjects != null && avObjects.size() > 0) {

					strList = new ArrayList<SponsorModel>();

					for (AVObject a : avObjects) {
						SponsorModel s = new SponsorModel();

						// The objectId stored as sid is later both the "sid" extra and the pointer
						// target for the ECActivityNew lookup.
						s.setsLogo(a.getAVFile("logo").getUrl());
						s.setsName(a.getString("name"));
						s.setRunActivity(a.getBoolean("showActivity"));
						s.setSid(a.getObjectId());

						strList.add(s);
					}

					moreSponsor
							.setAdapter(new TedoBaseAdapter<SponsorModel>(
									getApplication(), strList) {
								public View getItemView(final int position,
										View view, ViewGroup parent) {
									final ViewHolder viewholder;
									// A view is inflated only when the grid has none to recycle; a
									// recycled view carries its ViewHolder in its tag, so only the
									// text, image size, listener and logo are set again for each
									// position.
									if (view == null) {
										viewholder = new ViewHolder();
										view = mInflate.inflate(
												R.layout.item_sponsor, null);
										viewholder.image = (ImageView) view
												.findViewById(R.id.item_image);
										viewholder.text = (TextView) view
												.findViewById(R.id.item_name);

										// Each cell is half the MainUtils.getWidth value wide, so
										// a value of 1080 gives 540-wide cells, two per row's
										// worth of that width; height matches the parent.
										AbsListView.LayoutParams param = new AbsListView.LayoutParams(
												MainUtils.getWidth(getApplication()) / 2,
												android.view.ViewGroup.LayoutParams.MATCH_PARENT);
										view.setLayoutParams(param);

										view.setTag(viewholder);
									} else {
										viewholder = (ViewHolder) view.getTag();
									}

									viewholder.text.setText(strList.get(
											position).getsName());

									// 设置图片的高度
									LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
											MainUtils.getWidth(getApplication()) / 3,
											MainUtils.getWidth(getApplication()) / 3);
									// The logo is a square with a side of one third of that width,
									// so 1080 gives 360, centered in the cell.
									para.gravity = Gravity.CENTER;
									viewholder.image.setLayoutParams(para);

									// A new listener is set on every bind, so a recycled cell
									// opens the sponsor at its current position.
									viewholder.image
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Sponsors running an activity open it, the rest open the sponsor page
													if (strList
															.get(position)
															.isRunActivity()) {
														// The dialog stays up while the lookup runs; both
														// outcomes dismiss it, so a failed or empty lookup
														// just closes it without navigating.
														final Dialog dialog = CommonMethod
																.showMyDialog(MoreSponsor.this);
														dialog.show();

														AVQuery<AVObject> query = AVQuery
																.getQuery("ECActivityNew");
														query.whereEqualTo(
																"sponsorId",
																AVObject.createWithoutData(
																		"ECSponsor",
																		strList.get(
																				position)
																				.getSid()));
														// Only the first ECActivityNew pointing at this sponsor
														// is opened, by its objectId under "aid".
														query.findInBackground(new FindCallback<AVObject>() {
															public void done(
																	List<AVObject> avObjects,
																	AVException e) {
																if (e == null
																		&& avObjects != null
																		&& avObjects
																				.size() > 0) {
																	dialog.dismiss();

																	Intent intent = new Intent();
																	intent.setClass(
																			MoreSponsor.this,
																			ShowActivity.class);
																	intent.putExtra(
																			"aid",
																			avObjects
																					.get(0)
																					.getObjectId());
																	startActivity(intent);
																} else {
																	dialog.dismiss();
																}
															}
														});
													} else {
														Intent intent = new Intent();
														intent.setClass(
																MoreSponsor.this,
																SponsorActivity.class);
														// SponsorActivity receives the sponsor's objectId
														// under "sid".
														intent.putExtra(
																"sid",
																strList.get(
																		position)
																		.getSid());
														startActivity(intent);
													}
												}
											});

									// The logo is loaded from its URL after the listener is in
									// place.
									MainUtils.showImage(viewholder.image,
											strList.get(position).getsLogo(),
											true);
									return view;
								}
							});
				}
			}
		});
	}

	/**
	 * Holds a cell's two child views so that binding a recycled cell needs no findViewById calls.
	 */
	private static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
