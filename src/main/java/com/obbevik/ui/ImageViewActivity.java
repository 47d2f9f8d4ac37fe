/*
 * Full-screen image viewer. The layout, the image view id and the extra key are fixed through the
 * constructor, so subclasses only pass their own three values. onCreate loads the URL from that
 * extra into the view, and any tap on the image finishes.
 */
package com.obbevik.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obbevik.R;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;

/**
 * 查看大图，需要传入imageUrl；点击关闭
 */
public class ImageViewActivity extends BaseActivity {
	private final int layout;
	private final int imageId;
	private final String imageKey;

	/**
	 * Android creates activities through this public no-argument constructor, which supplies the
	 * default imageUrl setup.
	 */
	public ImageViewActivity() {
		this(R.layout.activity_image_show, R.id.mImageShow, "imageUrl");
	}

	ImageViewActivity(int layout, int imageId, String imageKey) {
		this.layout = layout;
		this.imageId = imageId;
		this.imageKey = imageKey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		ImageView image = (ImageView) findViewById(imageId);
		MainUtils.showImage(image, getIntent().getExtras().getString(imageKey), true);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
