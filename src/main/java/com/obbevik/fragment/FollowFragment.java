/*
 * Shows a fixed list of 21 placeholder rows, built once when the view is first created and reused
 * across view rebuilds.
 */
package com.obbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obbevik.R;
import com.valderio.consult.adapter.TedoBaseAdapter;

import java.util.ArrayList;

public class FollowFragment extends Fragment {
	private ListView listView;
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frgment_follow, null);
			listView=(ListView) rootView.findViewById(R.id.listView);
			if (getActivity() != null) {
				loadData();
			}
		} 
		return rootView;
	}

	/**
	 * Every entry is the same string, and the rows never read it; only the count decides how many
	 * rows appear.
	 */
	private void loadData() {
		ArrayList<String> strList=new ArrayList<String>();
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");
		strList.add("哈哈");

		listView.setAdapter(new TedoBaseAdapter<String>(getActivity(), strList) {
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				// Each time a row is built, the host activity's R.id.viewPager is resized to the
				// list's last measured width and height, so that view must exist in the activity.
				LinearLayout.LayoutParams pararms=new LinearLayout.LayoutParams(listView.getMeasuredWidth(), listView.getMeasuredHeight());
				getActivity().findViewById(R.id.viewPager).setLayoutParams(pararms);
				// convertView is never reused; every call inflates a fresh row.
				View view = mInflate.inflate(R.layout.item_follow, null);
				return view;
			}
		});

	}



	@Override
	public void onDestroyView() {
		// rootView is cached and returned again by onCreateView; it is detached here because a
		// view that still has a parent cannot be added to a new container.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

}
