/*
 * Builds a dark-text title bar: the constructor reads the title and an integer size from the
 * shared TitleRelativeLayout styleable, centers the title in #333333, and puts a delete-style icon
 * at the left edge. Afterward callers wire the left icon, replace the title, or add right-aligned
 * icons or a black text action whose text can later be changed through showView.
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

public class TitleRelativeLayoutNew extends RelativeLayout {
	private String mTitle = "样例时尚";
	private TextView showView;
	private int textSize = 20;
	private int mPadding = 10;
	private TextView textView = new TextView(getContext());
	/**
	 * Created in field initializers, which run after the super constructor, so getContext() is
	 * valid here.
	 */
	private ImageView backImage = new ImageView(getContext());

	public TitleRelativeLayoutNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView.setGravity(Gravity.CENTER);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleRelativeLayout);
		mTitle = typedArray.getString(R.styleable.TitleRelativeLayout_titleValue);
		// Missing attribute falls back to 22; setTextSize(float) reads it as sp.
		textSize = typedArray.getInt(R.styleable.TitleRelativeLayout_titleSize, 22);
		typedArray.recycle();
		textView.setText(mTitle);
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setTextSize(textSize);
		backImage.setImageResource(R.drawable.myrelease_delete);
		backImage.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		backImage.setAdjustViewBounds(true);
		// Pixel cap that only applies because adjustViewBounds is enabled just above.
		backImage.setMaxWidth(150);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Without a position rule the icon stays at the left edge, filling the bar's height.
		addView(backImage, layoutParams);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Added second, so the title draws on top of the left icon where the two overlap.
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
		// Null is skipped, so a listener already set cannot be removed through this method.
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
		// The float result is truncated: at density 2.0, 10dp gives 20; at 1.33 it gives 13.3,
		// stored as 13.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * 添加右上角按钮
	 */
	public void addImageView(int imageId, View.OnClickListener onClickListener) {
		ImageView imageView = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Every call adds a new view with this rule, so several right-side icons overlap at the
		// same spot.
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
		// Each call overwrites this reference, leaving older text views in the layout but out of
		// reach of setShowViewText.
		showView = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showView.setText(text);
		showView.setGravity(Gravity.CENTER_VERTICAL);
		showView.setTextColor(Color.BLACK);
		showView.setTextSize(17f);
		showView.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		showView.setOnClickListener(onClickListener);
		this.addView(showView, layoutParams);
	}

	/**
	 * 设置右上角Textview的值
	 */
	public void setShowViewText(String text) {
		// Does nothing until addTextView has run once.
		if (showView != null) {
			showView.setText(text);
		}
	}
}
