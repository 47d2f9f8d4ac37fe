/*
 * Draws a square, round state indicator. When open it shows a colored disc with a white ring set
 * inside it; when closed it shows one pale disc. The band widths and the starting state come from
 * XML attributes, and setIsOpen redraws with the new state.
 */
package com.obbevik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obbevik.R;

public class PublishCircle extends View {
	private int outWidth = 5;
	private int centerWidth = 5;
	private Boolean isOpen = true;
	public PublishCircle(Context context){
		this(context, null);
	}
	public PublishCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PublishCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads the styleable by index: 1 is the outer band, 2 is the white band and 0 is the open
		// flag. Missing values default to 5 pixels, 5 pixels and open.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PublishCircle);
		outWidth = a.getDimensionPixelOffset(1, 5);
		centerWidth = a.getDimensionPixelOffset(2, 5);
		isOpen = a.getBoolean(0, true);
		a.recycle();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is forced to the measured width, so the view is square and the circles fit
		// its width.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		Paint paint = new Paint();
		// Draws three nested discs inset by 0, outWidth and outWidth+centerWidth. With a 100-pixel
		// view and both widths 5, they span colored 0-100, white 5-95 and colored 10-90, leaving a
		// 5-pixel colored rim, a 5-pixel white ring and a colored center.
		if(isOpen){
			paint.setAntiAlias(true);
			paint.setColor(Color.parseColor("#ff6d6d"));
			RectF rectFOut = new RectF(0, 0, getMeasuredWidth(), getMeasuredWidth());
			canvas.drawOval(rectFOut, paint);
			RectF rectFCenter = new RectF(0 + outWidth, 0 + outWidth, getMeasuredWidth() - outWidth, getMeasuredWidth() - outWidth);
			paint.setColor(Color.parseColor("#ffffff"));
			canvas.drawOval(rectFCenter, paint);
			RectF rectFIn = new RectF(0 + outWidth + centerWidth, 0 + outWidth + centerWidth, getMeasuredWidth() - outWidth - centerWidth, getMeasuredWidth() - outWidth - centerWidth);
			paint.setColor(Color.parseColor("#ff6d6d"));
			canvas.drawOval(rectFIn, paint);
		}else{
			// The closed state skips anti-aliasing and draws a single pale disc across the full
			// width.
			paint.setColor(Color.parseColor("#f3f3f3"));
			RectF rectFOut = new RectF(0, 0, getMeasuredWidth(), getMeasuredWidth());
			canvas.drawOval(rectFOut, paint);
		}
	}
	public void setIsOpen(Boolean isOpen){
		this.isOpen = isOpen;
		invalidate();
	}
}
