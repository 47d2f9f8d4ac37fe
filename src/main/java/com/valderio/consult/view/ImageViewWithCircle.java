/*
 * A FrameLayout that inflates image_progress_circle and adds it as its only child. It keeps the
 * ImageView and ProgressBar found inside, so callers can set the image and show or hide the
 * progress circle through the getters.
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

public class ImageViewWithCircle extends FrameLayout {
	private ImageView image;
	private ProgressBar progress;
	
	public ImageViewWithCircle(Context context) {
		this(context, null);
	}

	public ImageViewWithCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewWithCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With a null parent, the root's XML layout params are not applied, and addView gives it
		// the frame's default params instead.
		View pullView = LayoutInflater.from(context).inflate(R.layout.image_progress_circle, null);
		addView(pullView);
		// The lookups must come after addView, because findViewById searches only this frame's
		// children.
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
	
	/**
	 * Returns the frame itself, not the inner image, so callers can add or position the whole
	 * widget.
	 */
	public View getWrappedView(){
		return this;
	}
}
