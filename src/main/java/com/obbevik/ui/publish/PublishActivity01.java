/*
 * Lets the user pick photos into a grid, upload them, and then moves on to the next publishing
 * step. goodsList holds the picked paths plus one placeholder entry at the end. That entry renders
 * the "+" cell, which opens the picker, and it is dropped once 10 photos are picked. tempList
 * holds only the paths and feeds the upload and the large-image viewer. bannerPosition indexes
 * into both lists. The next button uploads every path not yet recorded in emptyAVFiles on an
 * AsyncTask. Progress goes to the dialog through the handler, and on success the records and
 * banner index go to PublishActivity02. A 404 result from later screens closes this one.
 */
package com.obbevik.ui.publish;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.obbevik.R;
import com.obbevik.item.EmptyAVFile;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayoutNew;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class PublishActivity01 extends BaseActivity {
	private TitleRelativeLayoutNew titleReleaseBar;// 标题
	private Button nextStep;
	private GridView showPhotos;
	private GoodsAdapter adapter;
	private ArrayList<String> goodsList = new ArrayList<String>();
	private ArrayList<String> tempList = new ArrayList<String>();
	private AsyncTask asyncTask;
	private ProgressDialog dialog;
	private ArrayList<EmptyAVFile> emptyAVFiles = new ArrayList<EmptyAVFile>();
	private int bannerPosition = 0;
	/**
	 * Receives the count of paths processed so far from doInBackground and shows it as "n/total"
	 * in the upload dialog, where total is tempList.size().
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			dialog.setMessage("正在上传……" + msg.obj + "/" + tempList.size());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publich01);
		titleReleaseBar = (TitleRelativeLayoutNew) findViewById(R.id.titleReleaseBar);
		titleReleaseBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextStep = (Button) findViewById(R.id.nextStep);
		showPhotos = (GridView) findViewById(R.id.showPhotos);
		View emptyView = LayoutInflater.from(getApplication()).inflate(
				R.layout.empty_publish_photos, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(params);
		emptyView.findViewById(R.id.selectPhoto).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PublishActivity01.this,
								PhotoShowAllActivity.class);
						intent.putExtra("count", 0);
						startActivityForResult(intent, 200);
					}
				});
		((ViewGroup) showPhotos.getParent()).addView(emptyView, params);
		showPhotos.setEmptyView(emptyView);
		// 添加“+”图片（资源id）
		goodsList.add("2130837756");
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// More than one entry means at least one photo besides the placeholder. With only
				// the placeholder, a toast asks for images instead.
				if (goodsList != null && goodsList.size() > 1) {
					// 上传到leancloud服务器
					dialog = new ProgressDialog(PublishActivity01.this);
					asyncTask = new AsyncTask<Void, Void, Exception>() {
						// 执行前
						protected void onPreExecute() {
							super.onPreExecute();
							dialog.setMessage("正在上传……");
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.show();
						}

						// 执行后
						protected void onPostExecute(Exception result) {
							super.onPostExecute(result);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (result == null) {
								Intent intent = new Intent();
								intent.setClass(PublishActivity01.this,
										PublishActivity02.class);
								intent.putExtra("files", emptyAVFiles);
								intent.putExtra("position", bannerPosition);
								// Some callers start this screen without extras, so 0 is the default.
								intent.putExtra("index", getIntent().getIntExtra("index", 0));
								startActivityForResult(intent, 202);
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							} else {
								MainUtils.showToast(getApplication(), result
										.getLocalizedMessage());
							}
						}

						@Override
						protected Exception doInBackground(Void... params) {
							try {
								int count = 0;
								for (String item : tempList) {
									// Paths already uploaded in an earlier attempt are skipped, so
									// pressing next again after coming back does not upload them
									// twice. count still advances for skipped paths, so progress
									// always reaches tempList.size().
									if (!isContain(emptyAVFiles, item)) {
										AVFile avFile = AVFile.withAbsoluteLocalPath("goods.jpg", item);
										BitmapFactory.Options options = new BitmapFactory.Options();
							        	// Decodes only the image bounds, without allocating
							        	// pixels, so the width and height can be stored as file
							        	// metadata.
							        	options.inJustDecodeBounds = true;
							        	BitmapFactory.decodeFile(item, options);
							        	avFile.addMetaData("height", options.outHeight);
							        	avFile.addMetaData("width", options.outWidth);
										// Blocking upload. An IOException or AVException ends the
										// loop and is returned to onPostExecute, which shows it as
										// a toast. Files saved before the failure stay in
										// emptyAVFiles and are skipped on the next try.
										avFile.save();
										EmptyAVFile tempFile = new EmptyAVFile();
										tempFile.setObjectId(avFile.getObjectId());
										tempFile.setImagePath(item);
										emptyAVFiles.add(tempFile);
									}
									count++;
									Message msg = new Message();
									msg.obj = count;
									handler.sendMessage(msg);
								}
								return null;
							} catch (IOException | AVException e) {
								return e;
							}
						};
					}.execute();
				} else {
					MainUtils.showToast(getApplication(), "请上传图片");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no data or a cancel are ignored. 404 is the code PublishActivity02 sets to
		// close the whole flow, so it finishes this screen too.
		if (resultCode == RESULT_CANCELED || data == null) {
			return;
		}
		if (resultCode == 404) {
			finish();
		} else {
			if (requestCode == 200) {
				// The placeholder is removed before appending the new paths so that it stays last.
				// It is added back only while fewer than 10 entries exist. For example, 8 photos
				// plus 2 new ones gives 10 entries, so no "+" cell appears.
				if (goodsList.size() > 0) {
					goodsList.remove("2130837756");
				}
				goodsList.addAll((ArrayList<String>) data.getExtras().get(
						"data"));
				tempList.addAll((ArrayList<String>) data.getExtras().get("data"));
				// 多于9张时，清除“上传图片”
				if (goodsList.size() < 10) {
					goodsList.add("2130837756");
				}
				adapter = new GoodsAdapter(getApplication(), goodsList);
				showPhotos.setAdapter(adapter);
			}
			if (requestCode == 201) {
				// The banner index chosen in ViewPagerActivity is stored, and the grid is redrawn
				// to move the banner mark.
				bannerPosition = data.getExtras().getInt("position");
				adapter.notifyDataSetChanged();
			}
		}
	}

	private class GoodsAdapter extends TedoBaseAdapter<String> {

		public GoodsAdapter(Context context, ArrayList<String> list) {
			super(context, list);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflate
						.inflate(R.layout.item_edit_photo, null);
				viewHolder = new ViewHolder();
				viewHolder.show = (ImageView) convertView
						.findViewById(R.id.showGoods);
				viewHolder.delete = (ImageView) convertView
						.findViewById(R.id.deleteGoods);
				viewHolder.banner = (LinearLayout) convertView
						.findViewById(R.id.banner);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 判断是否为+时，执行以下操作
			if (position == list.size() - 1) {
				int drawableId;
				try {
					// 判断+图片的id
					drawableId = Integer.parseInt(list.get(position));
					viewHolder.show.setImageResource(drawableId);
					viewHolder.delete.setVisibility(View.GONE);
					viewHolder.banner.setVisibility(View.GONE);
					viewHolder.show.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(PublishActivity01.this,
									PhotoShowAllActivity.class);
							// Passes the number of photos already picked, which is every entry
							// except the placeholder.
							intent.putExtra("count", goodsList.size() - 1);
							startActivityForResult(intent, 200);
						}
					});
				} catch (Exception e) {
					MainUtils.showFileImage(viewHolder.show, list.get(position), true);
					if (bannerPosition == position) {
						viewHolder.banner.setVisibility(View.VISIBLE);
					} else {
						viewHolder.banner.setVisibility(View.GONE);
					}
					// 删除图片时，执行相应操作
					viewHolder.delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 根据文件路径删除EmptyAVFile
							removeFromEmptyFile(list.get(position));
							goodsList.remove(position);
							tempList.remove(position);
							// Keeps the banner on the same photo. Deleting an earlier photo shifts
							// it down, so banner 3 with photo 1 deleted becomes 2. Deleting the
							// banner photo itself resets the banner to the first photo.
							if (position < bannerPosition) {
								bannerPosition--;
							} else if (position == bannerPosition) {
								bannerPosition = 0;
							}
							// 删除后剩9张时，需要将+图片加上
							if (goodsList.size() == 9) {
								goodsList.add("2130837756");
							}
							adapter.notifyDataSetChanged();
						}
					});
					// 点击图片时，查看大图
					viewHolder.show.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(PublishActivity01.this,
									ViewPagerActivity.class);
							intent.putExtra("images", tempList);
							intent.putExtra("position", position);
							intent.putExtra("bannerPosition", bannerPosition);
							startActivityForResult(intent, 201);
						}
					});
				}
			} else {
				// 不是+添加图片时，加载图标
				MainUtils.showFileImage(viewHolder.show, list.get(position), true);
				if (bannerPosition == position) {
					viewHolder.banner.setVisibility(View.VISIBLE);
				} else {
					viewHolder.banner.setVisibility(View.GONE);
				}
				// 删除图片时，执行相应操作
				viewHolder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 根据文件路径删除EmptyAVFile
						removeFromEmptyFile(list.get(position));
						goodsList.remove(position);
						tempList.remove(position);
						if (position < bannerPosition) {
							bannerPosition--;
						} else if (position == bannerPosition) {
							bannerPosition = 0;
						}
						// 删除前已满10张（没有+）时，需要将+图片加上
						if (goodsList.size() == tempList.size()) {
							goodsList.add("2130837756");
						}
						adapter.notifyDataSetChanged();
					}
				});
				// 点击查看大图时
				viewHolder.show.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PublishActivity01.this,
								ViewPagerActivity.class);
						intent.putExtra("images", tempList);
						intent.putExtra("position", position);
						intent.putExtra("bannerPosition", bannerPosition);
						startActivityForResult(intent, 201);
					}
				});
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		public ImageView show;
		public ImageView delete;
		public LinearLayout banner;
	}

	// 根据文件路径删除emptyAVFiles中对应的EmptyAVFile
	private void removeFromEmptyFile(String s) {
		if (emptyAVFiles == null || emptyAVFiles.size() == 0) {
			return;
		}
		// The iterator's remove lets entries be dropped during the scan. Every record with a
		// matching path is removed, so that photo is uploaded again if it is picked later.
		for (Iterator<EmptyAVFile> e = emptyAVFiles.iterator(); e.hasNext();) {
			EmptyAVFile element = e.next();
			if (element.getImagePath().equals(s)) {
				e.remove();
			}
		}
	}

	// 判断list中是否存在该图片
	private boolean isContain(ArrayList<EmptyAVFile> list, String imagePath) {
		if (list == null || list.size() <= 0) {
			return false;
		}
		// Linear scan by local path. It returns true on the first match.
		for (EmptyAVFile temp : list) {
			if (temp.getImagePath().equals(imagePath)) {
				return true;
			}
		}
		return false;
	}
}
