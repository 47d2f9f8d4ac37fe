/*
 * Hosts two swipeable tabs under a TabPageIndicator, together with a search button and an add
 * button. The pager's adapter builds a DynamicFragment for the first tab and a SameCityFragment
 * for the second, and gives each its tab title as "arg". onClick sends the search button to the
 * same-city search. It sends the add button through a one-time intro screen first, and after that
 * to publishing or login, depending on whether a user is signed in.
 */
package com.obbevik.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.obbevik.ui.LoginActivity;
import com.obbevik.ui.OneEjectActivity;
import com.obbevik.ui.publish.PublishActivity01;
import com.obbevik.ui.samecity.SearchSameCityActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.viewpagerindicator.TabPageIndicator;

public class TransactionFragment01 extends Fragment implements View.OnClickListener {
	private View rootView;
	private ImageView mImageSearch;
	private ImageView mMessageAdd;
	
	/**
	 * The order sets both the tab titles and which fragment each page gets; the array's length is
	 * the page count.
	 */
	private static final String[] TITLE = new String[] { "动漫", "精选" }; 

	Intent intent;
	private SharedPreferences sp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frgment_transaction01, null);
			initView(rootView);
		}
		return rootView;
	}

	private void initView(View rootView) {
		// The pages are managed by the activity's fragment manager, not by this fragment's child
		// manager.
		FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getActivity().getSupportFragmentManager());

		ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) rootView
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		mMessageAdd=(ImageView) rootView.findViewById(R.id.mMessageAdd);
		mMessageAdd.setOnClickListener(this);
		// The search button is looked up in the activity's layout, not in rootView, so the
		// activity's content must already contain it when this runs.
		mImageSearch=(ImageView) getActivity().findViewById(R.id.mImageSearch);
		mImageSearch.setOnClickListener(this);
	}

	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only position 0 yields DynamicFragment; every other position, which with two titles
			// means just 1, yields SameCityFragment.
			if (position==0) {
				DynamicFragment myListing = new DynamicFragment();
				Bundle msgbundle = new Bundle();
				msgbundle.putString("arg", TITLE[position]);
				myListing.setArguments(msgbundle);
				return  myListing;

			}else {
				SameCityFragment basketListing = new SameCityFragment();
				Bundle msgbundle = new Bundle();
				msgbundle.putString("arg", TITLE[position]);
				basketListing.setArguments(msgbundle);
				return basketListing;
			}
			
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mImageSearch://搜索
			intent=new Intent();
			intent.setClass(getActivity(), SearchSameCityActivity.class);
			startActivity(intent);
			break;
		case R.id.mMessageAdd:
			//动态信息
			sp = CommonMethod.getPreferences(getActivity());
			SharedPreferences.Editor editor=sp.edit();
			// The flag defaults to true, so the first tap shows OneEjectActivity. The false
			// written below, after either branch, sends every later tap to publishing or to login.
			if (sp.getBoolean("addcommit", true)) {
				intent=new Intent();
				intent.setClass(getActivity(), OneEjectActivity.class);
				intent.putExtra("display",false);
				startActivity(intent);
			}else {
				if(AVOSUtils.isUser()){
					intent=new Intent();
					intent.setClass(getActivity(), PublishActivity01.class);
					// Forwards the "index" extra from the host activity's intent, which must carry
					// extras; the result comes back under request code 222.
					intent.putExtra("index",getActivity().getIntent().getExtras().getInt("index"));
					startActivityForResult(intent, 222);
				}else{
					intent=new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
			editor.putBoolean("addcommit", false);
			editor.commit();
			break;
		default:
			break;
		}
	}
	
}
