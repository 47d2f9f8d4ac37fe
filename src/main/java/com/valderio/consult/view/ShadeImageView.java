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
	 * These initializers run after the super constructor returns, so getContext() is already set.
	 */
	private int maxHeight = MainUtils.dp2px(getContext(), 240);
	private int minHeight = MainUtils.dp2px(getContext(), 120);
	private int maxColor = 0xff888888;
	private int minColor = 0xff444444;
	/**
	 * This uses integer division. At density 2 the heights are 480 and 240 px: 0x444444 (4473924)
	 * / 240 = 18641. The two heights must differ. Every setter recomputes the scale.
	 */
	private int colorScale = (maxColor - minColor) / (maxHeight - minHeight);

	public void setScrollMaxHeight(int max) {
		maxHeight = max;
		colorScale = (maxColor - minColor) / (maxHeight - minHeight);
	}
	public void setScrollMinHeight(int max) {
		minHeight = max;
		colorScale = (maxColor - minColor) / (maxHeight - minHeight);
	}
	public void setMaxColor(int max) {
		maxColor = max;
		colorScale = (maxColor - minColor) / (maxHeight - minHeight);
	}
	public void setMinColor(int max) {
		minColor = max;
		colorScale = (maxColor - minColor) / (maxHeight - minHeight);
	}

	private void initView() {
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int currentHeight = b - t;
		// The colour grows linearly with height. It equals minColor at minHeight and comes close
		// to maxColor at maxHeight.
		int color = (currentHeight - minHeight) * colorScale + minColor;
		// With the alpha bit set, toHexString gives eight digits, which parseColor reads as
		// #AARRGGBB. MULTIPLY then darkens the image by that grey.
		setColorFilter(Color.parseColor("#"+Integer.toHexString(color)), PorterDuff.Mode.MULTIPLY);
	}
}
