/*
 * Builds a title bar in code: after the framework constructor runs, it reads a title string and an
 * integer size from the TitleRelativeLayout styleable, shows the title as white centered text, and
 * puts a back icon at the left edge. Callers then attach the icon's listener, change the title, or
 * add right-aligned icon or text actions. Only the most recently added right text view stays
 * reachable through showView for later reads and writes.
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

/**
 *	自定义标题栏view
 *
 */
public class TitleRelativeLayout extends RelativeLayout{
	private	String mTitle = "样例漫画";
	private TextView showView;
	private	int textSize = 20;
	private	int mPadding = 10;
	/**
	 * Field initializers run after super(context, attrs) returns, so getContext() is already set
	 * when these views are created.
	 */
	private TextView textView = new TextView(getContext());
	private	ImageView backImage = new ImageView(getContext());
	public TitleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView.setGravity(Gravity.CENTER);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleRelativeLayout);
		mTitle = typedArray.getString(R.styleable.TitleRelativeLayout_titleValue);
		// Read as a plain integer, with 22 when the attribute is absent; setTextSize(float) treats
		// it as sp, so 22 means 22sp.
		textSize = typedArray.getInt(R.styleable.TitleRelativeLayout_titleSize, 22);
		typedArray.recycle();
		textView.setText(mTitle);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(textSize);
		backImage.setImageResource(R.drawable.index_back);
		backImage.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		backImage.setAdjustViewBounds(true);
		// The 150 limit is in pixels and only takes effect because adjustViewBounds is turned on
		// in the line above.
		backImage.setMaxWidth(150);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// No position rule is added, so RelativeLayout keeps the icon at the left edge at full bar
		// height.
		addView(backImage, layoutParams );
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Added after the icon, so the centered title draws above it if a long title reaches the
		// left side.
		this.addView(textView, params);
		textView.setOnClickListener(null);
		setClickable(false);
		setOnClickListener(null);
	}
	public	void	setText(String	title){
		textView.setText(title);
	}
	/**
	 * 添加左上角按钮点击事件监听
	 * @param onClickListener
	 */
	public void	setImageOnClickListener(View.OnClickListener onClickListener){
		// A null listener is ignored, so this method cannot clear a listener already set.
		if(onClickListener != null){
			backImage.setOnClickListener(onClickListener);
		}
	}
	/**
	 * 将dp转成像素
	 * @param px
	 * @return
	 */
	private int dp2px(int px){  
        // Example: at density 1.5, dp2px(10) gives 15.0; at 1.33 the float 13.3 is truncated to
        // 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getContext().getResources().getDisplayMetrics());  
    }  
	/**
	 * 添加右上角按钮
	 */
	public	void addImageView(int imageId , View.OnClickListener onClickListener){
		ImageView imageView = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Each call adds another view under this same rule, so repeated calls pile up on the right
		// edge over one another.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageView.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		imageView.setImageResource(imageId);
		imageView.setOnClickListener(onClickListener);
		this.addView(imageView,layoutParams);
	}
	/**
	 * 添加右上角TextView
	 */
	public	void addTextView(String text ,View.OnClickListener onClickListener){
		// Replaces the reference; views from earlier calls stay in the layout, but setShowViewText
		// and getText reach only this newest one.
		showView = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showView.setText(text);
		showView.setGravity(Gravity.CENTER_VERTICAL);
		showView.setTextColor(Color.WHITE);
		showView.setTextSize(17f);
		showView.setPadding(dp2px(mPadding), dp2px(mPadding), dp2px(mPadding), dp2px(mPadding));
		showView.setOnClickListener(onClickListener);
		this.addView(showView,layoutParams);
	}
	
	/**
	 * 设置右上角Textview的值
	 */
	public void setShowViewText(String text){
		if(showView!= null){
			showView.setText(text);
		}
	}
	/**
	 * 获取右上角Textview的值
	 */
	public String getText(){
		if(showView!= null){
			return showView.getText().toString();
		}
		// Returned when addTextView has never been called.
		return null;
	}
}
