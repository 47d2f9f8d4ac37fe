// Replacement for the sliding menu library: the activity's content above a menu panel that toggle() slides in and out.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_NONE = 2;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout behind;
	private FrameLayout above;
	private int behindWidth;
	private int mode = RIGHT;
	private boolean showing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, behind, true);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behind.getLayoutParams().width = width;
		behind.requestLayout();
	}

	public void setMode(int mode) {
		this.mode = mode;
		((LayoutParams) behind.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		behind.requestLayout();
	}

	public void toggle() {
		showing = !showing;
		behind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		above.setTranslationX(showing ? (mode == RIGHT ? -behindWidth : behindWidth) : 0);
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int res) {
	}

	public void setShadowDrawable(int res) {
	}

	public void setFadeDegree(float degree) {
	}
}
