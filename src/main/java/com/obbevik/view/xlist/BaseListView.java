/*
 * A ListView that loads pages of 20 items from a DataFactory on a background AsyncTask and hands
 * them to its BaseListAdapter. init wires the factory and the adapter, then loads the first page.
 * Pulling down more than 100 pixels at the top reloads the first page. Scrolling to the last row
 * appends the next page while hasMore holds. Only one task is tracked at a time, and each new load
 * cancels the one before it.
 */
package com.obbevik.view.xlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbevik.adapter.BaseListAdapter;

import java.util.List;

/**
 * 下拉刷新、上拉加载更多的列表，数据由DataFactory在后台获取
 */
public class BaseListView<T> extends ListView {
	private static final int ONE_PAGE_SIZE = 20;
	private static final int PULL_DISTANCE = 100;

	private DataFactory<T> dataFactory;
	private BaseListAdapter<T> adapter;
	private ItemListener<T> itemListener;
	private boolean toastIfEmpty = true;
	private boolean pullLoadEnable = true;
	/**
	 * Blocks loads triggered by scrolling while a task runs; refresh ignores this flag.
	 */
	private boolean loading = false;
	/**
	 * Becomes false once a page returns fewer than 20 items. That stops further appends until a
	 * refresh returns a full page.
	 */
	private boolean hasMore = true;
	private float downY;
	private AsyncTask<Void, Void, List<T>> loadTask;

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemListener != null) {
					itemListener.onItemSelected(adapter.getItem(position));
				}
			}
		});
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底部时加载更多
				if (pullLoadEnable && hasMore && !loading && adapter != null && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadDatas(false);
				}
			}
		});
	}

	public void init(DataFactory<T> dataFactory, BaseListAdapter<T> adapter) {
		this.dataFactory = dataFactory;
		this.adapter = adapter;
		setAdapter(adapter);
		// Loading should not start before this call, because loadDatas reads both the factory and
		// the adapter.
		onRefresh();
	}

	public void setItemListener(ItemListener<T> itemListener) {
		this.itemListener = itemListener;
	}

	public void setToastIfEmpty(boolean toastIfEmpty) {
		this.toastIfEmpty = toastIfEmpty;
	}

	public void setPullLoadEnable(boolean pullLoadEnable) {
		this.pullLoadEnable = pullLoadEnable;
	}

	// 刷新：重新加载第一页
	public void onRefresh() {
		loadDatas(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 在顶部下拉时刷新
			boolean atTop = getFirstVisiblePosition() == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			// The pull is measured in raw pixels, from ACTION_DOWN to ACTION_UP, with no density
			// scaling.
			if (atTop && ev.getY() - downY > PULL_DISTANCE) {
				onRefresh();
			}
		}
		return super.onTouchEvent(ev);
	}

	private void loadDatas(final boolean refresh) {
		if (loadTask != null) {
			// cancel(false) lets a running doInBackground finish, but onPostExecute is then
			// skipped, so a stale page is never applied.
			loadTask.cancel(false);
		}
		loading = true;
		// An append skips the rows already shown. Example: with 40 rows the next call asks for
		// skip 40 and limit 20.
		final int skip = refresh ? 0 : adapter.getCount();
		loadTask = new AsyncTask<Void, Void, List<T>>() {
			Exception exception;

			@Override
			protected List<T> doInBackground(Void... params) {
				try {
					return dataFactory.getDatasInBackground(skip, ONE_PAGE_SIZE, adapter.getDatas());
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<T> datas) {
				loading = false;
				if (exception != null) {
					Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: a page of 20 keeps hasMore true, while a page of 7 sets it to false.
				hasMore = datas.size() >= ONE_PAGE_SIZE;
				if (refresh) {
					adapter.setDatas(datas);
					if (toastIfEmpty && datas.size() == 0) {
						Toast.makeText(getContext(), "暂无数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					adapter.addAll(datas);
				}
			}
		};
		loadTask.execute();
	}

	/**
	 * 在后台获取数据
	 */
	public interface DataFactory<T> {
		List<T> getDatasInBackground(int skip, int limit, List<T> currentDatas) throws Exception;
	}

	/**
	 * 点击某一项的回调
	 */
	public interface ItemListener<T> {
		void onItemSelected(T item);
	}
}
