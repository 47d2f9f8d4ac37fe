// Replacement for the wheel picker library: a column of items with the current one in the middle; a tap or a drag picks another.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private int itemHeight;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		buildItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		if (currentItem >= viewAdapter.getItemsCount()) {
			currentItem = 0;
		}
		buildItems();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			buildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private void buildItems() {
		removeAllViews();
		for (int i = 0; i < visibleItems; i++) {
			final int index = currentItem - visibleItems / 2 + i;
			View item;
			if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
				item = viewAdapter.getItem(index, null, this);
				item.setSelected(index == currentItem);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentItem(index);
					}
				});
			} else {
				item = new View(getContext());
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		}
		return event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
		}
		return true;
	}
}
