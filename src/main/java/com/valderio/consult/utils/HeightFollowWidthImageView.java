/*
 * An ImageView whose height follows its measured width through a width-to-height ratio. The ratio
 * comes from each bitmap set on it or from setWHRatio. onMeasure measures normally, then measures
 * again with the exact width and the derived height.
 */
package com.valderio.consult.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeightFollowWidthImageView extends ImageView {
	private float mWHRatio;

	public HeightFollowWidthImageView(Context context) {
		this(context, null);
	}

	public HeightFollowWidthImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeightFollowWidthImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// With no ratio set (still 0), the normal measurement stands.
		if (mWHRatio <= 0)
			return;
		int w = getMeasuredWidth();
		// For example, width 600 with ratio 1.5 gives height 400; the cast truncates any fraction.
		int h = (int) (w / mWHRatio);
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Null or zero-sized bitmaps are ignored, which keeps the previous image and ratio and
		// avoids a zero divisor.
		if (bm == null || bm.getWidth() == 0 || bm.getHeight() == 0)
			return;
		setWHRatio(1.0f * bm.getWidth() / bm.getHeight());
		super.setImageBitmap(bm);
	}

	public void setWHRatio(float ratio) {
		this.mWHRatio = ratio;
	}
}
