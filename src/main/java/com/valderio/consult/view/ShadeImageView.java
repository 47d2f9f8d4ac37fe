/*
 * An ImageView that tints itself by its laid-out height. On each layout it mixes minColor and
 * maxColor channel by channel, according to where the height falls between minHeight and
 * maxHeight, and applies the result as a multiply colour filter. The defaults are 120 dp and 240
 * dp. The setters take effect on the next layout.
 */
package com.valderio.consult.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valderio.consult.utils.MainUtils;

public class ShadeImageView extends ImageView {

	public ShadeImageView(Context context) {
		this(context, null);
	}

	public ShadeImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * These initialisers run after the super constructor, so getContext already returns the
	 * context.
	 */
	private int maxHeight = MainUtils.dp2px(getContext(), 240);
	private int minHeight = MainUtils.dp2px(getContext(), 120);
	private int maxColor = 0xff888888;
	private int minColor = 0xff444444;

	public void setScrollMaxHeight(int max) {
		maxHeight = max;
	}
	public void setScrollMinHeight(int max) {
		minHeight = max;
	}
	public void setMaxColor(int max) {
		maxColor = max;
	}
	public void setMinColor(int max) {
		minColor = max;
	}

	private void initView() {
		
	}

	/**
	 * Linear blend of one channel. For example, from 0x44 (68) to 0x88 (136) at fraction 0.5 gives
	 * 68 + round(34) = 102.
	 */
	private static int blend(int from, int to, float fraction) {
		return from + Math.round((to - from) * fraction);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// With the defaults, a height of 180 dp gives fraction 0.5 and the colour 0xff666666.
		// Heights outside the range give a fraction below 0 or above 1, which is not clamped.
		int currentHeight = b - t;
		// Each colour channel grows linearly with height. The colour equals minColor at minHeight
		// and maxColor at maxHeight.
		float fraction = (float) (currentHeight - minHeight) / (maxHeight - minHeight);
		int color = Color.argb(blend(Color.alpha(minColor), Color.alpha(maxColor), fraction),
				blend(Color.red(minColor), Color.red(maxColor), fraction),
				blend(Color.green(minColor), Color.green(maxColor), fraction),
				blend(Color.blue(minColor), Color.blue(maxColor), fraction));
		// The colour goes through a hex string such as "#ff666666" and is parsed back to the same
		// value before the filter multiplies the image by it.
		setColorFilter(Color.parseColor("#"+Integer.toHexString(color)), PorterDuff.Mode.MULTIPLY);
	}
}
