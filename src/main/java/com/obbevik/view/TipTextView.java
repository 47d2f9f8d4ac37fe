/*
 * Draws a fixed text label inside a rectangular outline, turned 45 degrees about the view's
 * top-left corner. onMeasure sizes the view from the label's width at the same 40-pixel text size
 * that onDraw uses, so the two must change together.
 */
package com.obbevik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.umeng.common.message.Log;

public class TipTextView extends View{

	public TipTextView(Context context) {
		super(context);
	}
	public TipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private String tipText;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Logs the size that super computed before it is replaced.
		Log.e("TipTextView", "width"+getMeasuredWidth()+"height"+getMeasuredHeight());
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(40);
		float f = paint.measureText("卖掉了");
		// The width is twice the label width plus 20 and the height is a fixed 160, regardless of
		// the parent's specs.
		setMeasuredDimension((int)(2 * f)+20, 160);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// restore undoes this rotation and shift, so only the label and its box are drawn turned.
		canvas.rotate(45, 0, 0);
		canvas.translate(55, -35);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4);
		paint.setTextSize(40);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText("卖掉了", 10, baseLine2Top(paint, 10), paint);
		paint.setStyle(Paint.Style.STROKE);
		RectF rectF = new RectF(5f, 5f, getMeasuredWidth()/2+10, 55f);
		canvas.drawRect(rectF, paint);
		canvas.restore();
	}
	/**
	 * Gives the y value passed to drawText: one font height (bottom minus top) less the argument,
	 * so an argument of 10 yields fontHeight - 10.
	 */
	private float baseLine2Top(Paint mPaint, int baseline){
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;
		float tmpY = fontHeight - baseline;
		return tmpY;
	}
}
