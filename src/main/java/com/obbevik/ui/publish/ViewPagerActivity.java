/*
 * Pages through a list of image paths, with an "n/total" counter and a cover label. Paths come
 * from "images"; if that extra is absent they come from "photos" and the cover button is hidden.
 * Tapping the cover button returns the current page under "position" with RESULT_OK.
 */
package com.obbevik.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevik.R;
import com.valderio.consult.adapter.BasePagerAdapter;
import com.valderio.consult.utils.MainUtils;

import java.util.ArrayList;

/**
 * 预览已选的图片（"images"或"photos"），从"position"开始。发布商品时（"images"）可把当前图片设为封面，
 * 返回其位置"position"
 */
public class ViewPagerActivity extends Activity {
	private ViewPager photosPager;
	private TextView photosIndex, photosBanner;
	private ArrayList<String> images;
	/**
	 * Index of the current cover, read from "bannerPosition". It is 0 when the extra is missing,
	 * so the first page is then labelled as the cover.
	 */
	private int bannerPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager_photos);
		photosPager = (ViewPager) findViewById(R.id.photosPager);
		photosIndex = (TextView) findViewById(R.id.photosIndex);
		photosBanner = (TextView) findViewById(R.id.photosBanner);

		images = (ArrayList<String>) getIntent().getExtras().get("images");
		if (images == null) {
			// 帖子的图片只预览，没有封面
			images = (ArrayList<String>) getIntent().getExtras().get("photos");
			photosBanner.setVisibility(View.GONE);
		}
		bannerPosition = getIntent().getExtras().getInt("bannerPosition");
		int position = getIntent().getExtras().getInt("position");

		ArrayList<View> views = new ArrayList<View>();
		for (String path : images) {
			ImageView imageView = new ImageView(this);
			if (path.startsWith("http://")) {
				MainUtils.showImage(imageView, path, true);
			} else {
				MainUtils.showFileImage(imageView, path, true);
			}
			views.add(imageView);
		}
		photosPager.setAdapter(new BasePagerAdapter(views));
		photosPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// When position is 0 the pager is already on that page and onPageSelected does not fire,
		// so showIndex is also called directly.
		photosPager.setCurrentItem(position);
		showIndex(position);

		photosBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("position", photosPager.getCurrentItem());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void showIndex(int position) {
		photosIndex.setText((position + 1) + "/" + images.size());
		// Example: with bannerPosition 2, page 2 shows 封面 and every other page shows 设为封面.
		photosBanner.setText(position == bannerPosition ? "封面" : "设为封面");
	}
}
