/*
 * Builds a title bar whose constructor reads the title and integer size from the
 * TitleRelativeLayout styleable, centers the title in #333333, and puts a left-arrow icon at the
 * left edge. Callers then wire that icon's listener, swap the title, or add right-aligned icons or
 * a white text action; only the latest text action is kept in showView for setShowViewText.
 */
package com.valderio.consult.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderio.consult.R;

public class TitleRelativeLayoutNewLeft extends RelativeLayout {
	private String mTitle = "样例时尚";
	private TextView showView;
	private int textSize = 20;
	private int mPadding = 10;
	private TextView textView = new TextView(getContext());
	/**
	 * These initializers run once super(context, attrs) has returned, so getContext() already
	 * returns the constructor's context.
	 */
	private ImageView backImage = new ImageView(getContext());

	public TitleRelativeLayoutNewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView.setGravity(Gravity.CENTER);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleRelativeLayout);
		mTitle = typedArray.getString(R.styleable.TitleRelativeLayout_titleValue);
		// Defaults to 22 when unset, and setTextSize(float) interprets the number as sp.
		textSize = typedArray.getInt(R.styleable.TitleRelativeLayout_titleSize, 22);
		typedArray.recycle();
		textView.setText(mTitle);
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setTextSize(textSize);
		backImage.setImageResource(R.drawable.myleft_back);
		backImage.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		backImage.setAdjustViewBounds(true);
		// This pixel limit works only because adjustViewBounds was set true on the previous line.
		backImage.setMaxWidth(150);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// No rule means the icon sits at the left edge, spanning the full bar height.
		addView(backImage, layoutParams);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Added after the icon, so the title draws over it if a long title reaches that far left.
		this.addView(textView, params);

		textView.setOnClickListener(null);
		setClickable(false);
		setOnClickListener(null);
	}

	public void setText(String title) {
		textView.setText(title);
	}

	/**
	 * 添加左上角按钮点击事件监听
	 *
	 * @param onClickListener
	 */
	public void setImageOnClickListener(View.OnClickListener onClickListener) {
		// Passing null leaves any earlier listener in place.
		if (onClickListener != null) {
			backImage.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 将dp转成像素
	 *
	 * @param px
	 * @return
	 */
	private int dp2px(int px) {
		// Converts dp to pixels and truncates: density 1.5 turns 10dp into 15, density 1.33 turns
		// it into 13.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * 添加右上角按钮
	 */
	public void addImageView(int imageId, View.OnClickListener onClickListener) {
		ImageView imageView = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Repeated calls give each new icon this same rule, so they stack over one another at the
		// right edge.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageView.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		imageView.setImageResource(imageId);
		imageView.setOnClickListener(onClickListener);
		this.addView(imageView, layoutParams);
	}

	/**
	 * 添加右上角TextView
	 */
	public void addTextView(String text, View.OnClickListener onClickListener) {
		// Overwritten on every call; earlier text views remain shown but setShowViewText only
		// updates this latest one.
		showView = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showView.setText(text);
		showView.setGravity(Gravity.CENTER_VERTICAL);
		showView.setTextColor(Color.WHITE);
		showView.setTextSize(17f);
		showView.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		showView.setOnClickListener(onClickListener);
		this.addView(showView, layoutParams);
	}

	/**
	 * 设置右上角Textview的值
	 */
	public void setShowViewText(String text) {
		// No effect before addTextView has been called.
		if (showView != null) {
			showView.setText(text);
		}
	}
}
