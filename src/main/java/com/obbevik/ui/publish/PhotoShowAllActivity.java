/*
 * Lets the user pick photos from the device gallery and returns their paths. onCreate reads how
 * many photos the caller has already chosen, loads every gallery image path into photoList with
 * the newest first, and shows them in a grid. Tapping a cell toggles its path in selectList within
 * the maxCount limit, and the adapter redraws every check box from selectList. The done button
 * returns selectList under "data", while the title bar finishes with no result.
 */
package com.obbevik.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.obbevik.R;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;

/**
 * 从手机相册选择多张图片："count"是已选的张数，返回"data"（所选图片的路径）
 */
public class PhotoShowAllActivity extends Activity {
	/**
	 * 最多的图片张数（包括已选的）
	 */
	protected int maxCount = 10;
	private TitleRelativeLayout photoShowBar;
	private GridView photoShowGrid;
	private PhotoAdapter adapter;
	/**
	 * Filled once by loadPhotos; the adapter holds this same list.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();
	/**
	 * Paths picked on this screen, in tap order. They do not include the count the caller had
	 * already chosen.
	 */
	private ArrayList<String> selectList = new ArrayList<String>();
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_show_all);
		// The extras bundle must exist; count is 0 when the key is missing.
		count = getIntent().getExtras().getInt("count");
		photoShowBar = (TitleRelativeLayout) findViewById(R.id.photoShowBar);
		photoShowBar.setText("选择图片");
		photoShowBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		photoShowBar.addTextView("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("data", selectList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Runs before the adapter is set, so the grid shows the loaded paths without a separate
		// notify.
		loadPhotos();
		photoShowGrid = (GridView) findViewById(R.id.photoShowGrid);
		adapter = new PhotoAdapter(this, photoList);
		photoShowGrid.setAdapter(adapter);
		photoShowGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photoList.get(position);
				if (selectList.contains(path)) {
					selectList.remove(path);
				} else if (count + selectList.size() < maxCount) {
					selectList.add(path);
				} else {
					MainUtils.showToast(getApplication(), "最多选择" + maxCount + "张图片");
				}
				// Runs on every tap, including a refused one, so the label always shows the
				// current selection size.
				photoShowBar.setShowViewText("完成(" + selectList.size() + ")");
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取相册中的图片，最新的在前
	 */
	private void loadPhotos() {
		// Reads only the DATA column, sorted by DATE_MODIFIED descending. A null cursor leaves the
		// list empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photoList.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private class PhotoAdapter extends TedoBaseAdapter<String> {

		public PhotoAdapter(Context context, ArrayList<String> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_photo_show_all, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.photoShowImage);
				viewHolder.check = (CheckBox) convertView.findViewById(R.id.photoShowCheck);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MainUtils.showFileImage(viewHolder.image, list.get(position), true);
			viewHolder.check.setChecked(selectList.contains(list.get(position)));
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView image;
		CheckBox check;
	}
}
