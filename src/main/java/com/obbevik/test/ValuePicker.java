/*
 * Horizontal two-pane picker. The left ListView lists the keys in summaries, and the right lists
 * the details entry for the key at index selected. Callers fill summaries and details, then call
 * initialize, which rebuilds both lists. Tapping a left row changes selected, repaints the left
 * highlight and swaps the right adapter. Tapping a right row reports the summary and detail pair
 * to the listener.
 */
package com.obbevik.test;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valderio.consult.adapter.TedoBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 两级选择列表：左边是大类，右边是所选大类的小类，点击小类时回调
 */
public class ValuePicker extends LinearLayout {
	/**
	 * The order of summaries sets the row order. A summary with no key in details shows an empty
	 * right pane.
	 */
	public List<String> summaries = new ArrayList<String>();
	public HashMap<String, ArrayList<String>> details = new HashMap<String, ArrayList<String>>();

	private ListView summaryList;
	private ListView detailList;
	/**
	 * Index into summaries shared by all the logic: TextAdapter highlights this row, and
	 * showDetails and the detail click both read the right list through it.
	 */
	private int selected = 0;
	private OnSelectedListener onSelectedListener;

	public ValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// summaries和details填好后调用
	public void initialize() {
		removeAllViews();
		setOrientation(HORIZONTAL);
		// Reset so that a rebuild with new data never points past the new summaries.
		selected = 0;
		summaryList = new ListView(getContext());
		summaryList.setBackgroundColor(Color.parseColor("#f2f2f2"));
		detailList = new ListView(getContext());
		detailList.setBackgroundColor(Color.WHITE);
		// Both panes get zero width and weight 1, so they split the width equally.
		addView(summaryList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(detailList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		summaryList.setAdapter(new TextAdapter(summaries, true));
		showDetails();
		summaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// notifyDataSetChanged afterwards makes the left list redraw, so the old row loses
				// its white highlight.
				selected = position;
				((BaseAdapter) summaryList.getAdapter()).notifyDataSetChanged();
				showDetails();
			}
		});
		detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onSelectedListener != null) {
					// The tapped position indexes the same list that showDetails gave the adapter,
					// because both look it up with summaries.get(selected).
					String summary = summaries.get(selected);
					onSelectedListener.performOnClick(summary, details.get(summary).get(position));
				}
			}
		});
	}

	private void showDetails() {
		List<String> list = new ArrayList<String>();
		// Falls back to an empty list when summaries is empty or the selected key has no details,
		// so the right pane shows nothing instead of failing.
		if (selected < summaries.size() && details.get(summaries.get(selected)) != null) {
			list = details.get(summaries.get(selected));
		}
		detailList.setAdapter(new TextAdapter(list, false));
	}

	public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
		this.onSelectedListener = onSelectedListener;
	}

	private class TextAdapter extends TedoBaseAdapter<String> {
		private boolean isSummary;

		TextAdapter(List<String> texts, boolean isSummary) {
			super(getContext(), texts);
			this.isSummary = isSummary;
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.parseColor("#333333"));
				// Row height is 40 dp converted to pixels; at density 2.0 that is 80 px.
				textView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
						(int) (40 * getResources().getDisplayMetrics().density)));
			}
			textView.setText(list.get(position));
			if (isSummary) {
				// Only summary rows are coloured. Setting transparent on unselected rows clears
				// any white left on a recycled view.
				textView.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
			}
			return textView;
		}
	}

	/**
	 * 选中回调：大类和小类
	 */
	public interface OnSelectedListener {
		void performOnClick(String componentId, String contentId);
	}
}
