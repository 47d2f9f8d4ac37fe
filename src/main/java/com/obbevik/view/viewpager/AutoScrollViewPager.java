/*
 * A ViewPager that moves forward one page every interval milliseconds through a Handler loop, and
 * goes back to the first page after the last one. Each handled message scrolls once and queues the
 * next. sendScrollMessage always clears pending messages first, so only one message is ever
 * queued. A touch pauses the loop and release resumes it. Detaching clears the queue, and
 * reattaching restarts the loop if it is still enabled.
 */
package com.obbevik.view.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager，到最后一页后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private boolean stopScrollWhenTouch = true;
	private boolean isAutoScroll = false;
	/**
	 * Marks a pause caused by a touch, so release resumes only a loop that the touch itself
	 * stopped.
	 */
	private boolean isStopByTouch = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	// 开始自动轮播
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	// 停止自动轮播
	private void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	private void scrollOnce() {
		if (getAdapter() == null || getAdapter().getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Moves forward with animation, but the jump from the last page back to 0 is not animated.
		// Example: with count 3 and current page 2, next is 3, so the pager goes to item 0 without
		// smooth scrolling.
		setCurrentItem(next < getAdapter().getCount() ? next : 0, next < getAdapter().getCount());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
					&& isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
