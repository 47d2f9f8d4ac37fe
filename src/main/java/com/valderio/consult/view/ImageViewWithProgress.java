/*
 * A FrameLayout that inflates image_progress, adds it as its only child and keeps the ImageView
 * and ProgressBar inside. Callers set the bitmap through setImageBitmap and control the loading
 * indicator through getProgress.
 */
package com.valderio.consult.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valderio.consult.R;

public class ImageViewWithProgress extends FrameLayout {
	private ImageView image;
	private ProgressBar progress;
	
	public ImageViewWithProgress(Context context) {
		this(context, null);
	}

	public ImageViewWithProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewWithProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflated without a parent, so the XML root's layout params are dropped and the frame's
		// defaults apply once it is added.
		View pullView = LayoutInflater.from(context).inflate(R.layout.image_progress, null);
		addView(pullView);
		// These ids must exist in image_progress, otherwise the fields stay null and
		// setImageBitmap fails.
		image = (ImageView) findViewById(R.id.image_with_progress_img);
		progress = (ProgressBar) findViewById(R.id.image_with_progress_progress);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public ImageView getImageView(){
		return image;
	}
	
	public ProgressBar getProgress(){
		return progress;
	}
	
	public void setImageBitmap(Bitmap bitmap){
		image.setImageBitmap(bitmap);
	}
	
	public View getWrappedView(){
		return this;
	}
}
