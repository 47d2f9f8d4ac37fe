/*
 * A ListView that asks for more data when the user stops scrolling at the end of the list.
 * onScroll records the scroll position, and onScrollStateChanged checks it once scrolling goes
 * idle. It then shows a footer and calls OnLoadingListener.onLoad. Further requests stay blocked
 * until the caller calls loadComplete, which hides the footer again.
 */
package com.valderio.consult.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valderio.consult.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View footer;
	private int lastVisibleItem;
	private int totalItemCount;
	private OnLoadingListener listener;
	/**
	 * Keeps the request to one at a time; only loadComplete resets it.
	 */
	private boolean isLoading = false;

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(Context context) {
		setOnScrollListener(this);
		// The footer is added once and hidden until a load starts. It counts in totalItemCount, so
		// the end is reached only when it is the last visible row.
		footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, null);
		footer.setVisibility(View.GONE);
		addFooterView(footer);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// At the end, the index after the last visible row equals the total. For example, first
		// row 15 plus 5 visible gives 20 of 20.
		if (totalItemCount == lastVisibleItem //滑到底部
				&& scrollState == SCROLL_STATE_IDLE //停下时
				&& listener != null //已设好监听
				&& !isLoading // 没在加载
				) {
			isLoading = true;
			footer.setVisibility(View.VISIBLE);
			listener.onLoad();
		}
	}

	public void loadComplete() {
		isLoading = false;
		footer.setVisibility(View.GONE);
	}

	public void setOnLoadingListener(OnLoadingListener listener) {
		this.listener = listener;
	}

	public interface OnLoadingListener {
		public void onLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index one past the last visible row, so it can be compared directly with the total
		// count.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

}
