/*
 * Builds one ImageView per URL up front, each closing the screen when tapped. BasePagerAdapter
 * pages these views while a label tracks the current page as "n/total".
 */
package com.valderio.consult.imagedemo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderio.consult.R;
import com.valderio.consult.adapter.BasePagerAdapter;
import com.valderio.consult.utils.MainUtils;

import java.util.ArrayList;

/**
 * 大图浏览：左右滑动查看"image_urls"中的图片，从"image_index"开始，点击图片返回
 */
public class ImagePagerActivity extends Activity {
	private ViewPager imagePager;
	private TextView imagePagerIndicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager_demo);
		// image_urls must be present; image_index is 0 when it is missing.
		urls = (ArrayList<String>) getIntent().getExtras().get("image_urls");
		int index = getIntent().getExtras().getInt("image_index");
		imagePager = (ViewPager) findViewById(R.id.imagePager);
		imagePagerIndicator = (TextView) findViewById(R.id.imagePagerIndicator);

		ArrayList<View> views = new ArrayList<View>();
		// All images are requested at once, not only those near the visible page.
		for (String url : urls) {
			ImageView imageView = new ImageView(this);
			MainUtils.showImage(imageView, url, true);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			views.add(imageView);
		}
		imagePager.setAdapter(new BasePagerAdapter(views));
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				imagePagerIndicator.setText((position + 1) + "/" + urls.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		imagePager.setCurrentItem(index);
		// Set directly because onPageSelected does not fire when the start index is already the
		// current page. Example: index 0 with 5 URLs shows 1/5.
		imagePagerIndicator.setText((index + 1) + "/" + urls.size());
	}
}
